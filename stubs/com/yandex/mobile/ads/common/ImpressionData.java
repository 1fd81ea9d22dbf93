// Stand-in for the Yandex Mobile Ads SDK (not served here): data of a counted impression.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
