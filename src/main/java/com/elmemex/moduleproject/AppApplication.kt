/*
 * Application subclass that logs startup, runs the base onCreate, then stores RulerHomeTabActivity
 * as Jump's home activity class.
 */
package com.elmemex.moduleproject

import android.util.Log
import com.elmemex.base.BaseApplication
import com.elmemex.base.Jump
import com.elmemex.ui.activity.RulerHomeTabActivity

class AppApplication : BaseApplication() {
    override fun onCreate() {
        Log.e("AppApplication", "AppApplication")
        super.onCreate()
        Jump.homeActivityCls = RulerHomeTabActivity::class.java
    }
}
