/*
 * Logs at error level under one tag, with the arguments joined by spaces.
 */
package com.elmemex.base.util

import android.util.Log

object LogUtils {
    private const val TAG = "measure"

    fun e(vararg msg: Any?) {
        Log.e(TAG, msg.joinToString(" "))
    }
}

fun lg(msg: Any?) = LogUtils.e(msg)
