package com.elmemex.ad

import android.content.Intent
import com.elmemex.base.BaseApplication
import com.elmemex.base.Jump
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.R

/** The launcher's splash: shown for a moment, then hands on to the app's home screen. */
open class SplashActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_splash

    override fun initView() {
        // The handler is the app-wide main-thread one, so next() still runs 1500 ms later even if
        // this screen was closed first.
        BaseApplication.handler.postDelayed({ next() }, 1500)
    }

    protected open fun next() {
        // A back press during the wait has already finished the screen; it must then not open home
        // too.
        if (isFinishing) return
        Jump.homeActivityCls?.let { startActivity(Intent(this, it)) }
        finish()
    }
}
