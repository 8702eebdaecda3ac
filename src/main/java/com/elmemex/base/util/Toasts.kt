/*
 * Short toasts from a context or a fragment, by text or by string resource.
 */
package com.elmemex.base.util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

fun Context.toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

fun Context.toast(@StringRes id: Int) = toast(getString(id))

/**
 * requireContext throws when the fragment is not attached.
 */
fun Fragment.toast(msg: String) = requireContext().toast(msg)

fun Fragment.toast(@StringRes id: Int) = requireContext().toast(id)

class ToastUtils private constructor(private val context: Context) {
    companion object {
        @JvmStatic
        fun getInstance(context: Context?) = ToastUtils(context!!.applicationContext)
    }

    fun showShortToast(msg: String?) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
