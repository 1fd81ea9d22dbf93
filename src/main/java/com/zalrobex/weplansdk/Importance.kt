/*
 * Maps process importance codes. A larger code means less important, and a code between listed
 * ones, such as 150, gives UNKNOWN.
 */
package com.zalrobex.weplansdk

/** Process importance, by the value of ActivityManager.RunningAppProcessInfo.IMPORTANCE_*. */
enum class Importance(val value: Int) {
    UNKNOWN(-1), FOREGROUND(100), FOREGROUND_SERVICE(125), VISIBLE(200), PERCEPTIBLE(230),
    SERVICE(300), TOP_SLEEPING(325), CANT_SAVE_STATE(350), CACHED(400), GONE(1000);

    companion object {
        fun fromValue(value: Int): Importance = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
