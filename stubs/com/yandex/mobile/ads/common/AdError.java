// Stand-in for the Yandex Mobile Ads SDK (not served here): why a show failed.
package com.yandex.mobile.ads.common;

public class AdError {
}
