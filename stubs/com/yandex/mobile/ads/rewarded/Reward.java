// Stand-in for the Yandex Mobile Ads SDK (not served here): the reward a user earned.
package com.yandex.mobile.ads.rewarded;

public interface Reward {
    int getAmount();

    String getType();
}
