/*
 * Empty abstract class that declares no fields or methods.
 */
package com.bradania.android.sdk.location.helper;

public abstract class LocationHelperBase {

}
