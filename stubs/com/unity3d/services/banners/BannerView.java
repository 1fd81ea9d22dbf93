// Stand-in for the Unity Ads SDK's banner (not served here): it never loads an ad; it keeps its
// placement id and the listener set on it.
package com.unity3d.services.banners;

public class BannerView {
    private final String placementId;
    private IListener listener;

    /**
     * Built from the placement id alone and not a view, unlike Unity's banner, which takes an
     * activity and a size.
     */
    public BannerView(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public IListener getListener() {
        return listener;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerShown(BannerView bannerView);

        void onBannerClick(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }
}
