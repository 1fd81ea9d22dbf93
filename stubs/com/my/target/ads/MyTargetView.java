// Stand-in for the myTarget SDK (not served here): the banner view; it never loads an ad.
package com.my.target.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.my.target.common.models.IAdLoadingError;

public class MyTargetView extends FrameLayout {
    private MyTargetViewListener listener;

    public MyTargetView(Context context) {
        super(context);
    }

    public MyTargetViewListener getListener() {
        return listener;
    }

    /**
     * The listener is only kept and never called, unlike myTarget's banner view.
     */
    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public interface MyTargetViewListener {
        void onLoad(MyTargetView ad);

        void onNoAd(IAdLoadingError error, MyTargetView ad);

        void onShow(MyTargetView ad);

        void onClick(MyTargetView ad);
    }
}
