/*
 * Serializable description of one ad: its type, playback defaults and optional parts such as
 * renderer, overlay, click and tracking rules, end card and call-to-action text. Volume starts at
 * 1.0, skippable and auto-play at true, and the constructor fixes the type; everything else is set
 * afterwards through setters with no validation. supportsVast derives VAST capability from the
 * type together with the markup field.
 */
package com.tappx.ads;

import java.io.Serializable;

public class AdSpec implements Serializable {

    private float volume = 1.0f;
    private boolean skippable = true;
    private boolean autoPlay = true;

    /**
     * Java serialization writes every non-transient field, so any non-null renderer, overlay, rule
     * or end card must itself be Serializable or writing fails with NotSerializableException.
     */
    private BannerConfig renderer = null;
    private Overlay overlay = null;
    private PrimaryRule clickHandler;
    private SecondaryRule tracking;
    private EndCard endCard;
    private String description = null;
    private AdType type = AdType.VIDEO;
    private String ctaText = null;
    private AdMarkup markup = null;

    public void setTracking(SecondaryRule tracking) {
        this.tracking = tracking;
    }

    public EndCard getEndCard() {
        return endCard;
    }

    public void setEndCard(EndCard endCard) {
        this.endCard = endCard;
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    public void setClickHandler(PrimaryRule clickHandler) {
        this.clickHandler = clickHandler;
    }

    public void setCtaText(String ctaText) {
        this.ctaText = ctaText;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setRenderer(BannerConfig renderer) {
        this.renderer = renderer;
    }

    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMarkup(AdMarkup markup) {
        this.markup = markup;
    }

    public enum AdType {
        VIDEO,
        DISPLAY,
        ENDCARD,
        STORE_LINK;
    }

    public enum AdMarkup {
        VAST;
    }

    public AdSpec(AdType type) {
        this.type = type;
    }

    public PrimaryRule getClickHandler() {
        return clickHandler;
    }

    public BannerConfig getRenderer() {
        return renderer;
    }

    public float getVolume() {
        return volume;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public SecondaryRule getTracking() {
        return tracking;
    }

    public String getCtaText() {
        return ctaText;
    }

    public AdType getType() {
        return type;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isSkippable() {
        return skippable;
    }

    /**
     * VIDEO always qualifies; DISPLAY only after setMarkup(AdMarkup.VAST); ENDCARD and STORE_LINK
     * never do, whatever the markup. markup has no getter and is read only here.
     */
    public boolean supportsVast() {
        return type == AdType.VIDEO || (type == AdType.DISPLAY && markup == AdMarkup.VAST);
    }
}
