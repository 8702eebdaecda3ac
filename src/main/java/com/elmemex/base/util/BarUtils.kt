/*
 * Sets the status bar's colour and helps content that is drawn under it.
 */
package com.elmemex.base.util

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

object BarUtils {
    @JvmStatic
    fun setStatusBarColor(activity: Activity, color: Int) {
        activity.window.statusBarColor = color
    }

    /** A transparent status bar over the content, [alpha] (0-255) of black. */
    @JvmStatic
    fun setStatusBarAlpha(activity: Activity, alpha: Int) {
        // These flags let the content extend under the status bar, so a top view may need
        // addMarginTopEqualStatusBarHeight.
        activity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        activity.window.statusBarColor = Color.argb(alpha, 0, 0, 0)
    }

    @JvmStatic
    fun addMarginTopEqualStatusBarHeight(view: View) {
        val res = view.resources
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        // The system's status bar height, or 0 where that dimen is not found.
        val height = if (id > 0) res.getDimensionPixelSize(id) else 0
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            // Adds to the existing margin, so each call pushes the view down again; non-margin
            // params are left alone.
            it.topMargin += height
            view.layoutParams = it
        }
    }
}
