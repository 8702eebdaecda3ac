/*
 * Holds the Application that BaseApplication.onCreate sets; reading it earlier throws.
 */
package com.elmemex.base

import android.app.Application

object BaseConstant {
    @JvmStatic
    lateinit var application: Application
}
