// Stand-in for the Unity Ads SDK's banner error (not served here): only passed on to listeners.
package com.unity3d.services.banners;

/**
 * Empty here; Unity's error carries a code and a message.
 */
public class BannerErrorInfo {
}
