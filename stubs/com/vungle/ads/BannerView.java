// Stand-in for the Vungle SDK's banner view (not served here): an empty layout that never shows
// an ad.
package com.vungle.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    public BannerView(Context context) {
        super(context);
    }
}
