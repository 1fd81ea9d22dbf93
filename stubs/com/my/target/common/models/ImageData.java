// Stand-in for myTarget's ImageData (the myTarget SDK is not served here): an image's URL.
package com.my.target.common.models;

import androidx.annotation.NonNull;

public class ImageData {
    @NonNull
    public String getUrl() {
        // A fixed value here; the real image data returns its URL.
        return "";
    }
}
