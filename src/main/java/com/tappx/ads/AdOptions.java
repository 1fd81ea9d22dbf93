/*
 * Mutable, parcelable set of display settings for an ad: show mode, size, autoplay, fullscreen,
 * skippable, duration, orientation and a serializable extras object. Setters return this so calls
 * can be chained. The Parcelable implementation lets the options travel in an Intent or Bundle
 * between Android components. The private parcel constructor must read fields in exactly the order
 * writeToParcel writes them, so adding a field means adding it at the same position in both.
 */
package com.tappx.ads;

import android.os.Parcel;
import android.os.Parcelable;

public class AdOptions implements Parcelable {

    /**
     * Never null: it starts as NONE, and setShowMode maps null back to NONE.
     */
    private ShowMode showMode = ShowMode.NONE;
    private int width;
    private int height;
    private boolean autoPlay;
    private boolean fullscreen;
    private AdOrientation orientation;
    private AdConfig2 extras;
    private boolean skippable;
    private int duration;

    public ShowMode getShowMode() {
        return showMode;
    }

    public AdOptions setShowMode(ShowMode showMode) {
        this.showMode = showMode == null ? ShowMode.NONE : showMode;
        return this;
    }

    public AdOptions setSkippable(boolean skippable) {
        this.skippable = skippable;
        return this;
    }

    public AdOptions setHeight(int height) {
        this.height = height;
        return this;
    }

    public AdOptions setWidth(int width) {
        this.width = width;
        return this;
    }

    public AdOptions setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public AdOptions setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        return this;
    }

    public AdOptions setOrientation(AdOrientation orientation) {
        this.orientation = orientation;
        return this;
    }

    public AdOptions setExtras(AdConfig2 extras) {
        this.extras = extras;
        return this;
    }

    public AdOptions setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public AdOptions() {

    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public AdOrientation getOrientation() {
        return orientation;
    }

    public AdConfig2 getExtras() {
        return extras;
    }

    /**
     * Mirrors writeToParcel field by field; each boolean is one byte where any nonzero value means
     * true.
     */
    private AdOptions(Parcel parcel) {
        duration = parcel.readInt();
        skippable = parcel.readByte() != 0;
        // Enums travel as names through nameOf and fromName, not as ordinals, so reordering enum
        // constants does not change what gets read back.
        showMode = ShowMode.fromName(parcel.readString());
        width = parcel.readInt();
        height = parcel.readInt();
        autoPlay = parcel.readByte() != 0;
        fullscreen = parcel.readByte() != 0;
        orientation = AdOrientation.fromName(parcel.readString());
        // extras goes through Java serialization, so AdConfig2 and everything it references must
        // stay serializable for the round trip to work.
        extras = (AdConfig2) parcel.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(duration);
        parcel.writeByte((byte) (skippable ? 1 : 0));
        parcel.writeString(ShowMode.nameOf(showMode));
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeByte((byte) (autoPlay ? 1 : 0));
        parcel.writeByte((byte) (fullscreen ? 1 : 0));
        parcel.writeString(AdOrientation.nameOf(orientation));
        parcel.writeSerializable(extras);
    }

    /**
     * Android looks up this static CREATOR field to rebuild AdOptions from a Parcel; newArray lets
     * the framework allocate typed arrays.
     */
    public static final Creator<AdOptions> CREATOR
            = new Creator<AdOptions>() {
        @Override
        public AdOptions createFromParcel(Parcel parcel) {
            return new AdOptions(parcel);
        }

        @Override
        public AdOptions[] newArray(int size) {
            return new AdOptions[size];
        }

    };
}
