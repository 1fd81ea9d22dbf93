// Stand-in for the Mintegral SDK's rewarded video handler (not served here): it never loads an ad;
// only the listener set on it is kept.
package com.mbridge.msdk.out;

public class MBRewardVideoHandler {
    private RewardVideoListener listener;

    /**
     * The listener is only kept and never called, unlike the real handler.
     */
    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }
}
