/*
 * Rounds dp to pixels: 10 at density 2.625 is 26.75, giving 26.
 */
package com.elmemex.base.util

import android.content.Context

object DeviceUtils {
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
