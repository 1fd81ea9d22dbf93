/*
 * Each check compares Build.VERSION.SDK_INT with a version code inclusively, so on API 28
 * isGreaterOrEqualThanPie is true, while isGreaterOrEqualThanQ, which needs 29, is false.
 */
package com.zalrobex.sdk.core.repository.identity.device

import android.os.Build

/** Checks of the running Android version. */
object OSVersionUtils {
    fun isGreaterOrEqualThanLollipop(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    fun isGreaterOrEqualThanNougat(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    fun isGreaterOrEqualThanPie(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    fun isGreaterOrEqualThanQ(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    fun isGreaterOrEqualThanT(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
}
