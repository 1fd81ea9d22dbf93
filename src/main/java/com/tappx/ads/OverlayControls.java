/*
 * The container, video controls, control button, close button and countdown timer must all be set
 * before layoutControls runs, since it reads the container's context and configures every view.
 * layoutControls adds four wrap-content LinearLayouts pinned to the container's corners.
 * applyState then moves each enabled view into the corner its RuleSet or BannerConfig names and
 * sets its color, visibility and show and hide delays. The countdown length comes from the
 * banner's own seconds or, failing that, the earliest enabled show delay of the click-handler and
 * tracking rules. updateTimers advances all four views by the same elapsed time.
 */
package com.tappx.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Lays out the overlay controls of an ad (video controls, close buttons and countdown timer)
 * in the corners of the container and applies their configuration.
 */
public class OverlayControls {

    private RelativeLayout container;
    private CountdownButton controlButton;
    private MessageView countdownTimer;
    private CloseButton closeButton;
    private VideoControlsView videoControls;

    /**
     * Created by layoutControls and null until then, so applyState, which places views through
     * them, must run after it.
     */
    private LinearLayout bottomLeftLayout;
    private LinearLayout bottomRightLayout;
    private LinearLayout topLeftLayout;
    private LinearLayout topRightLayout;

    private void addCornerLayouts(ViewRegistrar registrar) {
        topLeftLayout = createCorner(Side.LEFT, Side.TOP, registrar);
        bottomLeftLayout = createCorner(Side.LEFT, Side.BOTTOM, registrar);
        topRightLayout = createCorner(Side.RIGHT, Side.TOP, registrar);
        bottomRightLayout = createCorner(Side.RIGHT, Side.BOTTOM, registrar);
    }

    public void setContainer(RelativeLayout container) {
        this.container = container;
    }

    public void setVideoControls(VideoControlsView videoControls) {
        this.videoControls = videoControls;
    }

    public void setControlButton(CountdownButton controlButton) {
        this.controlButton = controlButton;
    }

    public void setCloseButton(CloseButton closeButton) {
        this.closeButton = closeButton;
    }

    public void layoutControls(ViewRegistrar viewRegistrar) {
        // 32 dp buttons with a 5 dp margin on every side, converted to pixels for this screen.
        int buttonSize = DisplayUtils.dpToPx(32, container.getContext());
        int buttonMargin = DisplayUtils.dpToPx(5, container.getContext());
        addCornerLayouts(viewRegistrar);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        layoutParams.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
        videoControls.setLayoutParams(layoutParams);
        viewRegistrar.register(videoControls, ViewType.VIDEO_CONTROLS);
        // Every control starts hidden; applyState decides later whether it shows.
        videoControls.setVisible(false);

        LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        closeButtonParams.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
        closeButton.setLayoutParams(closeButtonParams);
        viewRegistrar.register(closeButton, ViewType.CLOSE_BUTTON);
        closeButton.setVisible(false);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        buttonParams.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
        controlButton.setLayoutParams(buttonParams);
        viewRegistrar.register(controlButton, ViewType.CLOSE_BUTTON);
        controlButton.setVisible(false);
        // Only the control button gets a corner here (top right); the other views are attached
        // when applyState calls addToCorner.
        topRightLayout.addView(controlButton);

        // The timer's width wraps its text but is never narrower than a button, and its height
        // matches the 32 dp controls.
        LinearLayout.LayoutParams timerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonSize);
        timerLayoutParams.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
        countdownTimer.setLayoutParams(timerLayoutParams);
        countdownTimer.setMinWidth(buttonSize);
        viewRegistrar.register(countdownTimer, ViewType.COUNTDOWN_TIMER);
    }

    public void applyState(AdSpec adSpec, PlaybackQueue.Slot slot) {
        // A null adSpec hides everything, since each update turns its view off when the spec or
        // its rule is missing.
        updateCountdown(adSpec);
        updateControlButton(adSpec);
        updateCloseButton(adSpec);
        updateVisibility(adSpec, slot);
    }

    private void updateControlButton(AdSpec adSpec) {
        applyConfig(adSpec == null ? null : adSpec.getClickHandler(), controlButton);
    }

    /**
     * Example: click handler enabled with 5 s and tracking enabled with 3 s gives min 3, so 3 *
     * 1000 - 600 = 2400 ms; a rule that is disabled or has a delay of 0 is ignored.
     */
    private int computeDelay(AdSpec adSpec) {
        int delay = Integer.MAX_VALUE;

        RuleSet clickHandler = adSpec.getClickHandler();
        if (clickHandler != null && clickHandler.getShowDelay() > 0 && clickHandler.isEnabled()) {
            delay = clickHandler.getShowDelay();
        }

        RuleSet trackingRule = adSpec.getTracking();
        if (trackingRule != null && trackingRule.getShowDelay() > 0 && trackingRule.isEnabled()) {
            delay = Math.min(delay, trackingRule.getShowDelay());
        }

        // Earliest enabled show delay in milliseconds, 600 ms ahead; -1 when none applies
        return delay == Integer.MAX_VALUE ? -1 : (delay * 1000) - 600;
    }

    private void updateVisibility(AdSpec adSpec, PlaybackQueue.Slot slot) {
        // Video controls appear only for a VAST-capable spec whose current slot holds an ad, and
        // they follow the end-card rule.
        if (adSpec == null || slot == null || !adSpec.supportsVast() || slot.ad == null) {
            videoControls.resetTimers();
            videoControls.setVisible(false);
        } else {
            applyConfig(adSpec.getEndCard(), videoControls);
        }
    }

    private void applyConfig(RuleSet ruleSet, DelayedVisibilityView displayableView) {
        // Timers are reset on every call, including the path for a null rule.
        displayableView.resetTimers();
        if (ruleSet == null) {
            displayableView.setVisible(false);
            return;
        }

        // Visibility and delays are set even for a disabled rule, which hides the view; rule
        // seconds become milliseconds, so a showDelay of 3 gives 3000.
        displayableView.setVisible(ruleSet.isEnabled());
        displayableView.setHideDelay((long) ruleSet.getHideDelay() * 1000);
        displayableView.setShowDelayInMillis((long) ruleSet.getShowDelay() * 1000);
        // Disabled rules stop here, so their views are not moved to a new corner.
        if (!ruleSet.isEnabled()) return;

        if (ruleSet.getHexColor() != null) {
            displayableView.setHexColor(ruleSet.getHexColor());
        }

        addToCorner(displayableView, ruleSet.getHorizontalAnchor(), ruleSet.getVerticalAnchor());

        if (ruleSet.getShowDelay() > 0) {
            displayableView.setShowDelayInMillis((long) ruleSet.getShowDelay() * 1000);
        }
    }

    /**
     * Detaches the view from its current parent first, because Android throws when a view that
     * already has a parent is added to another group.
     */
    private void addToCorner(View view, Side horizontalAnchor, Side verticalAnchor) {
        ViewGroup corner = getCorner(horizontalAnchor, verticalAnchor);
        ViewUtils.removeFromParent(view);
        corner.addView(view);
    }

    private ViewGroup getCorner(Side horizontalAnchor, Side verticalAnchor) {
        // Any horizontal anchor other than LEFT, including null, selects a right-hand corner; any
        // vertical anchor other than TOP selects a bottom corner.
        if (horizontalAnchor == Side.LEFT) {
            return verticalAnchor == Side.TOP ? topLeftLayout : bottomLeftLayout;
        } else {
            return verticalAnchor == Side.TOP ? topRightLayout : bottomRightLayout;
        }
    }

    public void setCountdownTimer(MessageView countdownTimer) {
        this.countdownTimer = countdownTimer;
    }

    public boolean updateTimers(long elapsedTime) {
        // The non-short-circuit | makes all four views update even after one returns true; the
        // result is true if any of them returned true.
        return countdownTimer.updateTime(elapsedTime) | closeButton.updateTime(elapsedTime) | controlButton.updateTime(elapsedTime) | videoControls.updateTime(elapsedTime);
    }

    private void updateCountdown(AdSpec adSpec) {
        // Reset and hidden first, so a spec without an enabled renderer leaves the timer off.
        countdownTimer.reset();
        countdownTimer.setVisible(false);

        if (adSpec == null) return;

        BannerConfig bannerConfig = adSpec.getRenderer();
        if (bannerConfig == null || !bannerConfig.isEnabled()) {
            return;
        }

        countdownTimer.setHexColor(bannerConfig.getHexColor());
        countdownTimer.setTimeToShow(bannerConfig.getShowDelay());
        countdownTimer.setTimeToHide(bannerConfig.getHideDelay());

        if (!TextUtils.isEmpty(bannerConfig.getMessage())) {
            countdownTimer.setMessage(bannerConfig.getMessage());
        }

        addToCorner(countdownTimer, bannerConfig.getHorizontalAnchor(), bannerConfig.getVerticalAnchor());

        boolean supportsVast = adSpec.supportsVast();
        if (bannerConfig.isEnabled() && !supportsVast) {
            // Explicit countdownSeconds wins, so 10 gives 10000 ms; otherwise computeDelay is
            // used, and its -1 keeps the timer from starting.
            int timerDelay = bannerConfig.getCountdownSeconds() > 0 ? bannerConfig.getCountdownSeconds() * 1000 : computeDelay(adSpec);
            if (timerDelay > 0) {
                countdownTimer.start(timerDelay, false);
            }
        }
    }

    private void updateCloseButton(AdSpec adSpec) {
        // The close button follows the tracking rule.
        applyConfig(adSpec == null ? null : adSpec.getTracking(), closeButton);
    }

    private Context getContext() {
        return container.getContext();
    }

    private LinearLayout createCorner(Side horizontalAnchor, Side verticalAnchor, ViewRegistrar registrar) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);

        if (horizontalAnchor == Side.RIGHT) {
            // RTL direction makes right-hand corners fill from the right edge inward, so the first
            // view added sits in the corner itself.
            layout.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 15 dp margin goes only on the two edges the corner touches.
        int margin = DisplayUtils.dpToPx(15, getContext());

        layoutParams.topMargin = (verticalAnchor == Side.TOP) ? margin : 0;
        layoutParams.bottomMargin = (verticalAnchor == Side.BOTTOM) ? margin : 0;
        layoutParams.leftMargin = (horizontalAnchor == Side.LEFT) ? margin : 0;
        layoutParams.rightMargin = (horizontalAnchor == Side.RIGHT) ? margin : 0;

        layoutParams.addRule((horizontalAnchor == Side.LEFT) ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule((verticalAnchor == Side.TOP) ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);

        layout.setLayoutParams(layoutParams);
        // Each call adds a new layout, so calling layoutControls again adds another set of four
        // corners.
        container.addView(layout);
        return layout;
    }
}
