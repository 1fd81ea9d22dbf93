package p.haeg.adapter

import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * The format of one ad and, for sized formats such as banners, its width and height.
 */
class AdFormatConfig @JvmOverloads constructor(
    val adFormat: AdFormat,
    val width: Int = 0,
    val height: Int = 0,
)
