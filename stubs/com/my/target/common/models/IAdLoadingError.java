// Stand-in for the myTarget SDK (not served here): why a load failed.
package com.my.target.common.models;

/**
 * Declares nothing; myTarget's error gives a code and a message.
 */
public interface IAdLoadingError {
}
