/*
 * Only the snapshot decoder is defined. decode turns the stored text into bytes with default
 * Base64 flags and hands the whole array to BitmapFactory. Bytes that are not an image give null,
 * while text that is not valid Base64 makes Base64.decode throw.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

/** The extended web analysis serializer's snapshot part: the page snapshot is stored as Base64 image text. */
internal class ExtendedWebAnalysisSerializer {

    /** Turns the stored snapshot text back into a bitmap; null when it is no image. */
    class SnapshotDecoder {
        fun decode(snapshot: String): Bitmap? =
            Base64.decode(snapshot, Base64.DEFAULT).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    }
}
