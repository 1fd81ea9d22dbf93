/*
 * Describes the played media: its URI, its pixel size and its pixel width-to-height ratio.
 */
package com.zalrobex.weplansdk

interface VideoInfo {
    val mediaUri: String
    val width: Int
    val height: Int
    val pixelWidthHeightRatio: Float

    companion object {
        val default: VideoInfo = object : VideoInfo {
            override val mediaUri: String = ""
            override val width: Int = 0
            override val height: Int = 0
            // The default ratio is 1, a neutral factor, even though the width and height are 0.
            override val pixelWidthHeightRatio: Float = 1f
        }
    }
}
