/*
 * Base for format adapters that load ads of one type for one unit. The constructor takes the
 * shared loader from the ServiceRegistry. It also registers a listener that forwards results to
 * onAdResponse and failures to onLoadFailed, with errors translated by toTappxError. loadAd sends
 * whatever unit id was last set, which is null if none was set, and it never sends a placement.
 * After destroy, loads are ignored and late callbacks are dropped.
 */
package com.tappx.ads;

import android.content.Context;

import com.tappx.sdk.android.AdRequest;
import com.tappx.sdk.android.TappxAdError;

/**
 * Requests ads of one type for one ad unit and hands the subclass the response, or the failure
 * as the app's error.
 */
public abstract class BaseAdapter {
    private final Context context;
    private final AdType adType;
    private final AdLoader4 adLoader;
    private String adUnitId;
    private AdResult adResult;
    protected boolean destroyed;

    public BaseAdapter(Context context, AdType adType) {
        this.context = context;
        this.adType = adType;
        this.adLoader = ServiceRegistry.from(context).getAdLoader();
        adLoader.setListener(new AdLoader4.Listener() {
            @Override
            public void onError(AdError error) {
                // Results that arrive after destroy are dropped, so subclasses never see them once
                // torn down.
                if (!destroyed) {
                    onLoadFailed(toTappxError(error));
                }
            }

            @Override
            public void onLoaded(AdResult result) {
                if (!destroyed) {
                    onAdResponse(result);
                }
            }
        });
    }

    public Context getContext() {
        return context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        if (destroyed) {
            return;
        }
        adLoader.loadAd(adUnitId, null, adType, request);
    }

    public abstract void onAdResponse(AdResult response);

    public abstract void onLoadFailed(TappxAdError error);

    public void setAdResult(AdResult adResult) {
        this.adResult = adResult;
    }

    public void releaseResources() {
        // Only drops the stored result; subclasses can override this to free more.
        adResult = null;
    }

    public void destroy() {
        // Set first so that any callback fired while the loader is being destroyed is already
        // ignored.
        destroyed = true;
        adLoader.destroy();
        releaseResources();
    }

    public TappxAdError toTappxError(AdError error) {
        switch (error) {
            case NO_FILL:
                return TappxAdError.NO_FILL;
            case NETWORK_ERROR:
                return TappxAdError.NETWORK_ERROR;
            case SERVER_ERROR:
                return TappxAdError.SERVER_ERROR;
            case DEVELOPER_ERROR:
                return TappxAdError.DEVELOPER_ERROR;
            // UNSPECIFIED, the only other AdError, maps to INTERNAL_ERROR.
            default:
                return TappxAdError.INTERNAL_ERROR;
        }
    }
}
