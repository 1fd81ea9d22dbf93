/*
 * Tracks Vungle banner ads. The constructor builds a feature chain with no required classes and no
 * player, fetches the banner config and then initializes with the ad view. When a loaded ad is a
 * BannerAd and both banner classes are available, its WebView is attached to the blocking helper.
 * The WebView is taken straight from the banner view when HtmlUtils finds one; otherwise
 * AdObjectFactory searches for it with the config's md value and attaches it through a callback.
 * stopTracking fetches the config again.
 */
package p.haeg.adapter;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.vungle.ads.BannerAd;
import com.vungle.ads.BannerView;

import java.util.Collections;

import kotlin.Unit;

public class VungleBannerAdapter extends AdWrapperBase {

    public VungleBannerConfig bannerAdapter;

    @Override
    public void onAdDataBound(@Nullable Object ad, @NonNull MediatorExtraData adInfo) {
        // Each bound ad gets a new wrapper that carries a banner payload.
        this.adAdapter = new VungleAdWrapper(ad, adInfo, AdFormat.BANNER, new VungleAdPayload(AdFormat.BANNER));
    }

    /**
     * Returns Unit so it can serve as the Kotlin function callback for the search in onAdLoaded.
     */
    private Unit attachWebView(int md, WebView nullableWebView) {
        blockingHelper.attachWebView(nullableWebView);
        return Unit.INSTANCE;
    }

    @Override
    public void setAdObject(@Nullable Object adView) {
        super.setAdObject(adView);
    }

    public VungleBannerAdapter(@NonNull AdNetworkParams adInfo) {
        super(
                adInfo,
                new AdFeatureChain(new FeaturesParams(
                        adInfo.getEventBus(),
                        adInfo.getScope(),
                        AdSdk.VUNGLE,
                        Collections.emptyList(),
                        AdFormat.BANNER,
                        adInfo.getMediatorExtraData().getMediatorSdk(),
                        adInfo.getMediatorExtraData().getAdUnitId(),
                        null
                )),
                true
        );
        this.initProvider();
        this.initAd(adInfo.getAdView(), adInfo.getMediatorExtraData(), null, new DataEnricherImpl());
    }

    @Override
    public void stopTracking() {
        // Fetches the config again when tracking stops, so the next ad uses the current one.
        this.initProvider();
    }

    @Override
    public void onAdLoaded(@Nullable Object adView) {
        super.onAdLoaded(adView);
        // The classes are checked by name first, so BannerAd is never referenced when the library
        // is absent.
        if (ClassChecker.isClassAvailable("com.vungle.ads.BannerAd") && ClassChecker.isClassAvailable("com.vungle.ads.BannerView")) {
            if(adView instanceof BannerAd){
                BannerView vungleBannerView = ((BannerAd) adView).getBannerView();

                WebView nullableWebView = HtmlUtils.findWebView(vungleBannerView);
                if(nullableWebView != null){
                    blockingHelper.attachWebView(nullableWebView);
                }else {
                    // Reads bannerAdapter, so initProvider must have run; the value is passed both
                    // to the search and to the callback.
                    int md = bannerAdapter.getAdConfig().getMd();

                    AdObjectFactory.findObject(
                            AdCidType.VUNGLE_BANNER_WEBVIEW,
                            WebView.class,
                            vungleBannerView,
                            md,
                            webView->attachWebView(md, webView)
                    );
                }
            }
        }
    }

    public final void initProvider() {
        // Cast from the registry entry, so an entry of another type throws ClassCastException.
        this.bannerAdapter = (VungleBannerConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.VUNGLE, AdFormat.BANNER);
    }
}
