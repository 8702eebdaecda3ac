package com.lorvetro.module.weatherutil

import android.app.Activity
import android.content.Intent
import com.elmemex.base.BaseApplication

object ActivityUtils {
    /**
     * Goes back to the [cls] screen in the task, finishing every screen above it, and [cls]
     * itself too (for a new one) when [includeSelf].
     */
    fun finishToActivity(cls: Class<out Activity>, includeSelf: Boolean) {
        var flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        if (!includeSelf) flags = flags or Intent.FLAG_ACTIVITY_SINGLE_TOP
        BaseApplication.application.startActivity(Intent(BaseApplication.application, cls).addFlags(flags))
    }
}
