/*
 * Places a ready interscroller ad into a host container and links it to the RecyclerView or
 * WebView that scrolls it. bindTo fetches the ad from the placement's ad request and stops unless
 * the ad is ready. Once the container is attached, now or later, it walks up the parents for a
 * RecyclerView, or else a WebView, and registers a scroll listener there. renderAdInto then sizes
 * the ad view and inserts it. The fields recyclerView, webView, position, adView and viewability
 * are shared across these steps, so the height and offset setters must run before bindTo.
 */
package com.calsavex.ads.containers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.ads.Controller;
import com.calsavex.ads.InterscrollerPlacement;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.components.ViewabilityMeasurer;
import com.calsavex.ads.ads.supers.InterscrollerAdInterface;
import com.calsavex.ads.device.DeviceDescriptor;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.listeners.InterScrollListener;
import com.calsavex.ads.listeners.InterScrollWebViewListener;

public class InterscrollerContainer {

    public final Context context;
    public final InterscrollerPlacement placement;
    public final String placementId;
    public View adView;
    public int interscrollerHeight;
    /**
     * Copied into the scroll listeners when they are created, so changing it after bindTo does not
     * reach listeners that already exist.
     */
    public int interscrollerOffset = 0;
    /**
     * Layout position of the RecyclerView row holding the ad; stays null when no RecyclerView is
     * found or the row has no position.
     */
    public Integer position;
    public WebView webView;
    public RecyclerView recyclerView;
    /**
     * Last viewability reported by the measurer, stored here so the separate fling listener can
     * read it.
     */
    public int viewability = 0;

    public InterscrollerAdInterface ad;

    public InterscrollerContainer(Context context,
                                  InterscrollerPlacement placement,
                                  String placementId) {
        this.context = context;
        this.placementId = placementId;
        this.placement = placement;
    }

    public void bindTo(final ViewGroup adContainer) {
        // A DioSdkException here is only logged, so ad keeps its earlier value (null on a first
        // call) and the check below ends the method.
        try {
            this.ad = (InterscrollerAdInterface) this.placement.getAdRequestById(this.placementId).getAdProvider().getAd();
        } catch (DioSdkException e) {
            Log.i("com.calsavex.ads.ads", e.getLocalizedMessage());
        }

        if (this.ad == null || !this.ad.isReadyToPlay(context)) {
            return;
        }

        if (ViewCompat.isAttachedToWindow(adContainer)) {
            attachToRecyclerView(adContainer);
            // The WebView search runs only when no RecyclerView was recorded, including one kept
            // from an earlier call.
            if (recyclerView == null) {
                attachToWebView(adContainer);
            }
            renderAdInto(adContainer);
        } else {
            // If the container is not yet attached, the same steps run on first attach, and the
            // listener removes itself so that a later re-attach does not register more scroll
            // listeners.
            adContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    attachToRecyclerView(adContainer);
                    if (recyclerView == null) {
                        attachToWebView(adContainer);
                    }
                    renderAdInto(adContainer);
                    adContainer.removeOnAttachStateChangeListener(this);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {

                }
            });
        }
    }

    // When 0, the ad height is taken from the RecyclerView, the WebView or the screen
    public void setInterscrollerHeight(int height) {
        interscrollerHeight = height;
    }

    /**
     * Read by attachToRecyclerView and attachToWebView, so it must be set before bindTo to take
     * effect.
     */
    public void setInterscrollerOffset(int offset) {
        interscrollerOffset = offset;
    }

    public final void renderAdInto(final ViewGroup container) {
        DeviceDescriptor deviceDescr = Controller.getInstance().deviceDescriptor;
        // An explicit height wins; otherwise the order is a laid-out RecyclerView, then a laid-out
        // WebView, then the screen, e.g. height 0 with a RecyclerView 1800 px tall gives 1800.
        int adHeight = interscrollerHeight;

        if (adHeight == 0) {
            if (this.recyclerView != null && this.recyclerView.getHeight() != 0) {
                adHeight = this.recyclerView.getHeight();
            } else if (this.webView != null && this.webView.getHeight() != 0) {
                adHeight = this.webView.getHeight();
            } else {
                adHeight = deviceDescr.getPxHeight();
            }
        }

        try {
            // Render and resize happen only once per ad, and later calls reuse the existing view
            // with its first height.
            if (!this.ad.hasBeenRendered()) {
                this.ad.render(this.context);
                this.ad.adjustLayoutSize(adHeight);
            }
            this.adView = this.ad.getView();

        } catch (AdViewException e) {
            Log.e(this.getClass().getSimpleName(), "Failed to create Ad View");
        } catch (DioSdkInternalException e) {
            e.printStackTrace();
        }

        if (this.adView == null) {
            return;
        }

        // Width is always the full device pixel width, whatever the container's size.
        int adWidth = deviceDescr.getPxWidth();
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(adWidth, adHeight);
        this.adView.setLayoutParams(params);

        // A View can have only one parent, and addView throws IllegalStateException otherwise, so
        // the ad is first taken out of any earlier container.
        ViewGroup existingAdView = (ViewGroup) this.adView.getParent();
        if (existingAdView != null) {
            existingAdView.removeView(this.adView);
        }

        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        // The container is emptied just above, so the ad becomes its only child.
        container.addView(this.adView, 0);

        if (this.recyclerView != null) {
            // Once the ad has been impressed, any fling listener is cleared so the list flings
            // normally again.
            if (((AdUnit) this.ad).isImpressed()) {
                this.recyclerView.setOnFlingListener(null);
            } else {
                setupAutoFling(this.recyclerView, this.ad.getMaxAcceleration());
            }
        }
    }

    public final void attachToRecyclerView(final ViewGroup adContainer) {
        // Walks up the parents; childView trails one step behind so it ends as the RecyclerView's
        // direct child, which getChildLayoutPosition needs.
        ViewGroup parentView = adContainer;
        // direct child of the RecyclerView that holds the ad container
        ViewGroup childView = adContainer;
        try {
            // A parent that is not a ViewGroup throws ClassCastException, which the catch below
            // turns into the same log and return.
            parentView = (ViewGroup) adContainer.getParent();

            while (!(parentView instanceof RecyclerView)) {
                if (parentView == null) {
                    Log.i("InterscrollerContainer", "Cannot get parent View, reveal option is not available for Interscroller ad.");
                    return;
                }
                childView = parentView;
                parentView = (ViewGroup) parentView.getParent();
            }

            this.recyclerView = (RecyclerView) parentView;
            int adPos = this.recyclerView.getChildLayoutPosition(childView);

            // When the position is -1, recyclerView is already set but no listener is added, so
            // bindTo skips the WebView search and renderAdInto still uses this RecyclerView's
            // height.
            if (adPos == -1) {
                Log.i("InterscrollerContainer", "Cannot get parent View, reveal option is not available for Interscroller ad.");
                return;
            } else {
                this.position = adPos;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("InterscrollerContainer", "Cannot get parent View, reveal option is not available for Interscroller ad.");
            return;
        }

        this.recyclerView.addOnScrollListener(new InterScrollListener(this.position, this.interscrollerOffset, this.ad));
    }

    public final void attachToWebView(final ViewGroup adContainer) {
        ViewGroup parentView = adContainer;
        // direct child of the WebView that holds the ad container
        ViewGroup childView = adContainer;
        try {
            parentView = (ViewGroup) adContainer.getParent();

            while (!(parentView instanceof WebView)) {
                if (parentView == null) {
                    Log.i("InterscrollerContainer", "Cannot get parent View, reveal option is not available for Interscroller ad.");
                    return;
                }
                childView = parentView;
                parentView = (ViewGroup) parentView.getParent();
            }

            this.webView = (WebView) parentView;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("InterscrollerContainer", "Cannot get parent View, reveal option is not available for Interscroller ad.");
            return;
        }

        // Fires on any scroll change in the view tree, and is handed the WebView's direct child
        // that holds the ad.
        this.webView.getViewTreeObserver().addOnScrollChangedListener(new InterScrollWebViewListener(childView, this.interscrollerOffset, this.ad));


        // If no explicit height is set and the WebView has not been laid out yet, the ad height is
        // set from the first non-zero layout height, and then the listener is removed.
        if (this.interscrollerHeight == 0 && this.webView.getHeight() == 0) {
            this.webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (view.getHeight() != 0) {
                        // adView is still null here if the ad has not yet been rendered; the
                        // listener is removed either way once a height appears.
                        if (adView != null) {
                            ViewGroup.LayoutParams adParams = adView.getLayoutParams();
                            adParams.height = view.getHeight();
                            adView.setLayoutParams(adParams);
                        }
                        webView.removeOnLayoutChangeListener(this);
                    }
                }
            });
        }
    }

    public final void setupAutoFling(final RecyclerView recyclerView, final int maxAcceleration) {
        // A cap of zero or less turns auto-fling off entirely.
        if (maxAcceleration <= 0) {
            return;
        }

        this.ad.getViewablityMeasurer().addOnViewabilityChangeListener(new ViewabilityMeasurer.OnViewabilityChangeListener() {
            // Per listener, so the automatic fling happens at most once per setupAutoFling call.
            private boolean flinged = false;

            @Override
            public void onViabilityChange(int viewability, ViewabilityMeasurer.POSISTION position) {

                setViewability(viewability);

                if (viewability > 0 && !this.flinged) {
                    recyclerView.stopScroll();
                    // Stops any user scroll and flings with a positive vertical velocity of 1000
                    // px/s, moving toward later content.
                    recyclerView.fling(0, 1000);
                    this.flinged = true;

                    recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
                        @Override
                        public boolean onFling(int velocityX, int velocityY) {
                            // Velocity is capped only while the ad is reported viewable and its
                            // view is visible; otherwise false lets RecyclerView fling as usual.
                            if (getViewability() > 0 && ViewabilityMeasurer.isVisible(adView)) {
                                if (Math.abs(velocityY) > maxAcceleration) {
                                    // Keeps the sign and clamps the size, e.g. a cap of 3000 and
                                    // velocityY -5000 give -3000, while 2000 passes unchanged.
                                    velocityY = Math.abs(maxAcceleration) * (int) Math.signum((double) velocityY);
                                    recyclerView.fling(velocityX, velocityY);
                                    // true consumes the original fling; the re-issued one reaches
                                    // this listener again with a magnitude equal to the cap, not
                                    // greater, so it returns false and runs normally.
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                }

            }

        });
    }

    private int getViewability() {return this.viewability;}
    /**
     * Returns the stored value, but callers use it only to store.
     */
    private int setViewability(int value) {return this.viewability = value;}

    /**
     * Builds an empty RelativeLayout, full parent width and wrapping its height, to be used as an
     * ad container.
     */
    public static RelativeLayout getAdView(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(params);
        return layout;
    }
}
