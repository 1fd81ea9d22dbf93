/*
 * Manages the on-screen controls layered over an ad inside an OverlayLayout: a countdown close
 * button, a replay button and a timed message banner, each placed in one of four corner
 * containers. showAd stores the config, passes it to the action tracker, applies each rule set to
 * its view and then restarts a shared CountdownTimer. Every tick asks each view to update its
 * visibility, and the timer is finished on the first tick where none changed. Button clicks go to
 * the tracker, which calls back through the ActionHandler to open a link or store page, or to
 * close via the overlay listener. setListener2 must be called before the tracker triggers a
 * click-permission or close callback, since both dereference the listener.
 */
package com.tappx.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class AdOverlay {

    /**
     * Layout that receives the four corner containers and the background ad view; its context is
     * used to build every child view.
     */
    private final OverlayLayout adContainer;
    private CloseButton replayButton;
    private CountdownButton closeButton;
    private MessageView messageView;
    private LinearLayout topLeftContainer;
    private LinearLayout topRightContainer;
    private LinearLayout bottomLeftContainer;
    private LinearLayout bottomRightContainer;

    private final AdActionController viewability;
    private OverlayLayout.OverlayListener listener;
    private final LinkOpener linkOpener;

    /**
     * Last config passed to showAd, possibly null; handleClick reads its link and store URL.
     */
    private AdConfig2 adData;
    /**
     * Current background ad view, kept so setAdView can remove it before adding a replacement.
     */
    private View layoutCorners;
    private final CountdownTimer timer = new CountdownTimer();

    /**
     * Receives each tick with the elapsed time and forwards it to handleTick, which drives the
     * show and hide delays of all three views.
     */
    private CountdownTimer.TickListener tickListener = new CountdownTimer.TickListener() {
        @Override
        public void onTick(long t) {
            boolean modified = handleTick(t);
            if(!modified) {
                // No updates, so this expired. Stop.
                timer.finish();
            }
        }
    };

    /**
     * A skip-button click asks the tracker to perform the primary action, which it does only if
     * its rules allow it.
     */
    private final CountdownButton.ClickListener skipListener = new CountdownButton.ClickListener() {
        @Override
        public void onClick() {
            viewability.showPrimaryIfAllowed();
        }
    };

    private final CloseButton.ClickListener replayListener = new CloseButton.ClickListener() {
        @Override
        public void onClick() {
            viewability.showSecondaryIfAllowed();
        }
    };

    /**
     * Callbacks from the action tracker: click permission and close are delegated to the overlay
     * listener, while showStore opens the ad's link or store page through handleClick.
     */
    private final AdActionController.ActionHandler viewListener = new AdActionController.ActionHandler() {

        @Override
        public boolean canPerformClick() {
            return listener.onBackPressed();
        }

        @Override
        public boolean showStore() {
            return handleClick();
        }

        @Override
        public void onClose() {
            listener.onClose();
        }

    };

    /**
     * The tracker gets its handler before setupViews runs. All views are built and attached to
     * their containers here, so the overlay is ready for showAd once constructed.
     */
    public AdOverlay(OverlayLayout overlayLayout) {
        this.adContainer = overlayLayout;

        ServiceLocator locator = ServiceLocator.getInstance(overlayLayout.getContext());
        this.viewability = locator.createAdTracker();
        viewability.setHandler(viewListener);

        setupViews();
        this.linkOpener = locator.createLinkOpener();
    }

    /**
     * Each container is added to adContainer as it is built.
     */
    private void layoutCorners() {
        topLeftContainer = createContainer(Side.LEFT, Side.TOP);
        bottomLeftContainer = createContainer(Side.LEFT, Side.BOTTOM);
        topRightContainer = createContainer(Side.RIGHT, Side.TOP);
        bottomRightContainer = createContainer(Side.RIGHT, Side.BOTTOM);
    }

    private Context getAppContext() {
        return adContainer.getContext();
    }

    private void setupViews() {
        timer.setTickListener(tickListener);

        closeButton = new CountdownButton(getAppContext());
        closeButton.setListener(skipListener);

        replayButton = new CloseButton(getAppContext());
        replayButton.setListener(replayListener);

        messageView = new MessageView(getAppContext());

        // Buttons are 32dp square with a 5dp margin on every side, both converted to pixels for
        // this context.
        int buttonSize = DisplayUtils.dpToPx(32f, getAppContext());
        int m = DisplayUtils.dpToPx(5f, getAppContext());

        // The containers must exist before the close button is added to the top-right one below.
        layoutCorners();

        // Layout views
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        params.setMargins(m, m, m, m);
        replayButton.setLayoutParams(params);
        // Both buttons start hidden; applyConfig, or showAd's fallback for the close button,
        // decides when they appear.
        replayButton.setVisible(false);

        params = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        params.setMargins(m, m, m, m);
        closeButton.setLayoutParams(params);
        closeButton.setVisible(false);

        // Only the close button gets a default home; the replay button and message are placed
        // later by addToContainer according to their config.
        topRightContainer.addView(closeButton);

        // The message is as tall as a button, and its width grows with the text but is never
        // narrower than one button.
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonSize);
        params.setMargins(m, m, m, m);
        messageView.setLayoutParams(params);
        messageView.setMinWidth(buttonSize);
    }

    /**
     * Builds a horizontal LinearLayout pinned to the given corner, with a 15dp margin on its two
     * outer edges only. For RIGHT, RTL direction stacks children from the right edge inward, so
     * the first view added sits in the corner. Example: RIGHT, BOTTOM gives 15dp right and bottom
     * margins, zero elsewhere, aligned to the parent's right and bottom.
     */
    private LinearLayout createContainer(Side horizontal, Side vertical) {
        LinearLayout container = new LinearLayout(getAppContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        if(horizontal == Side.RIGHT) {
            container.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        int m = DisplayUtils.dpToPx(15f, getAppContext());
        params.topMargin = (vertical == Side.TOP ? m : 0);
        params.bottomMargin = (vertical == Side.BOTTOM ? m : 0);
        params.leftMargin = (horizontal == Side.LEFT ? m : 0);
        params.rightMargin = (horizontal == Side.RIGHT ? m : 0);

        params.addRule(horizontal == Side.LEFT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(vertical == Side.TOP ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);

        container.setLayoutParams(params);
        adContainer.addView(container);
        return container;
    }


    /**
     * Gets the container at specified corner to contain our buttons/messages
     */
    private ViewGroup getContainer(Side side, Side top) {
        // Any side other than LEFT, including null, selects a right-hand container; likewise any
        // vertical value other than TOP selects a bottom one.
        if(side == Side.LEFT) {
            return top == Side.TOP ? topLeftContainer : bottomLeftContainer;
        } else {
            return top == Side.TOP ? topRightContainer : bottomRightContainer;
        }
    }

    /**
     * Non-short-circuit |= makes all three views update on every tick, even after one has already
     * reported a change.
     */
    private boolean handleTick(long time) {
        boolean modified = false;
        modified |= replayButton.updateVisibility(time);
        modified |= messageView.updateVisibility(time);
        modified |= closeButton.updateVisibility(time);
        return modified;
    }

    /**
     * Hides the message first, so a null config or a config without a banner leaves it hidden. The
     * banner's duration, hide time and show time are in seconds and converted to milliseconds; for
     * example, a show time of 3 becomes 3000.
     */
    private void showMessage(AdConfig2 data) {
        messageView.setVisible(false);
        if(data == null)
            return;

        BannerConfig b = data.getBannerConfig();
        if(b == null) {
            return;
        }

        messageView.setHexColor(b.getHexColor());
        messageView.setMessage(b.getMessage());
        messageView.startCountdown(b.getDuration() * 1000L, true);
        messageView.setTimeToHide(b.getHideTime() * 1000L);
        messageView.setTimeToShow(b.getShowTime() * 1000L);

        addToContainer(messageView, b.getHorizontal(), b.getVertical());
    }

    /**
     * Any pending show delay is cancelled first so an earlier delay cannot fire, and a null or
     * disabled rule hides the view. Delays are converted from seconds to milliseconds and only set
     * when positive; a zero or negative value makes no delay call.
     */
    private void applyConfig(RuleSet r, DelayedVisibilityView view) {
        view.cancelShowDelay(); // stop if currently running
        if( r == null) {
            view.setVisible(false);
            return;
        }

        view.setVisible(r.isEnabled());

        if(!r.isEnabled())
            return;

        if( r.getColor() != null ) {
            view.setHexColor(r.getColor());
        }

        addToContainer(view, r.getHorizontal(), r.getVertical());

        // Delays
        if(r.getShowDelay() > 0 ) {
            view.setShowDelayInMillis(r.getShowDelay() * 1000L);
        }
        if(r.getHideDelay() > 0) {
            view.setHideDelay(r.getHideDelay() * 1000L);
        }
    }

    /**
     * Detaches the view from its current parent first, because Android throws
     * IllegalStateException when a view that already has a parent is added to another ViewGroup.
     */
    private void addToContainer(View view, Side horizontal, Side vertical) {
        ViewGroup container = getContainer(horizontal, vertical);
        ViewUtils.detachFromParent(view);
        container.addView(view);
    }

    /**
     * Called only from showAd after data has been checked for null.
     */
    private void showCountdown(AdConfig2 data) {
        applyConfig(data.getCloseRuleSet(), closeButton);
    }

    private void showRewardView(AdConfig2 data) {
        applyConfig(data.getReplayRuleSet(), replayButton);
    }

    public void setListener2(OverlayLayout.OverlayListener listener) {
        this.listener = listener;
    }

    /**
     * Index 0 places the ad view beneath the corner containers so the controls draw on top; any
     * previous ad view is removed first, so only one background view exists.
     */
    public void setAdView(View view, RelativeLayout.LayoutParams params) {
        if( layoutCorners != null ) {
            adContainer.removeView(layoutCorners);
        }
        layoutCorners = view;
        adContainer.addView(view, 0 /* background */, params);
    }

    public void registerViews(ViewCollector collector) {
        collector.register(closeButton, ViewType.CLOSE_BUTTON);
        collector.register(replayButton, ViewType.CLOSE_BUTTON);
        collector.register(messageView, ViewType.CLOSE_BUTTON);
    }

    /**
     * With no config or no close rule set, only a plain close button is shown and the timer is not
     * started; the message and replay button keep their current state. Otherwise each view is
     * configured, then the timer is reset and started so the delays count from this call.
     */
    public void showAd(AdConfig2 data) {
        this.adData = data;
        viewability.setConfig(data);

        if(adData == null || adData.getCloseRuleSet() == null) {
            // No config, therefore, just show simple close button
            closeButton.setVisible(true);
            return;
        }

        showMessage(adData);
        showCountdown(adData);
        showRewardView(adData);

        timer.reset();
        timer.start();
    }

    /**
     * Prefers the ad's link, which is opened directly and always reported as handled. If it is
     * absent, the store URL is tried and its result returned. Returns false when there is no
     * config or neither value is set.
     */
    private boolean handleClick() {
        if(adData == null)
            return false;

        String link = adData.getLink();
        if(link != null) {
            return openLink(link);
        }

        String url = adData.getUrl();
        if(url != null) {
            // Open in store
            return openUrl(url);
        }

        return false;
    }

    private boolean openLink(String link) {
        linkOpener.openUrl(getAppContext(), link);
        return true;
    }

    private boolean openUrl(String url) {
        return linkOpener.openStore(getAppContext(), url);
    }

    /**
     * Skippable once the close button's countdown reports that it has finished.
     */
    public boolean isSkippable() {
        return closeButton.isFinished();
    }

    public void pauseTimer() {
        timer.pause();
    }

    public void resumeTimer() {
        timer.resume();
    }
}
