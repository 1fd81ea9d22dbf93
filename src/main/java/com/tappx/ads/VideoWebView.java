package com.tappx.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Base web view whose chrome client always supplies a default video poster.
 */
public abstract class VideoWebView extends WebView {

    /**
     * Static, so the client holds no reference to an outer view and any web view can use it.
     */
    public static class VideoChromeClient extends WebChromeClient {

        @Override
        public Bitmap getDefaultVideoPoster() {
            final Bitmap bitmap = super.getDefaultVideoPoster();
            // The base implementation may return null when no poster is set. This method always
            // returns a non-null bitmap.
            if (bitmap != null) { return bitmap; }
            // Return a blank 64x64 bitmap in case video poster is not defined.
            return Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        }

    }

    public VideoWebView(Context context) {
        super(context);
        this.setup();
    }

    /**
     * Runs from the constructor, so every subclass gets this client unless it later calls
     * setWebChromeClient itself.
     */
    private void setup() {
        this.setWebChromeClient(new VideoChromeClient());
    }

}
