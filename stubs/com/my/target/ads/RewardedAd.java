// Stand-in for the myTarget SDK (not served here): a rewarded ad that never loads.
package com.my.target.ads;

import com.my.target.common.BaseAd;
import com.my.target.common.models.IAdLoadingError;

public class RewardedAd extends BaseAd {
    private RewardedAdListener listener;

    public RewardedAdListener getListener() {
        return listener;
    }

    /**
     * The listener is only kept and never called, unlike myTarget's rewarded ad.
     */
    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    public interface RewardedAdListener {
        void onLoad(RewardedAd ad);

        void onNoAd(IAdLoadingError error, RewardedAd ad);

        void onClick(RewardedAd ad);

        void onDismiss(RewardedAd ad);

        void onReward(Reward reward, RewardedAd ad);

        void onDisplay(RewardedAd ad);
    }
}
