package com.elmemex.base.util

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.elmemex.base.BaseConstant
import java.io.Serializable

object IntentUtils {
    /** Opens the screen routed at [path]. */
    fun toActivity(path: String) {
        // The route must lie in a group that BaseApplication registered before ARouter.init.
        ARouter.getInstance().build(path).navigation(BaseConstant.application)
    }

    /** Opens [cls], with each entry of [extras] (each Serializable) as an extra. */
    fun toActivity(context: Context?, cls: Class<*>, extras: Map<String, Any?> = emptyMap()) {
        val intent = Intent(context, cls)
        // A value that is not Serializable throws ClassCastException here. A null value goes in as
        // a null extra.
        for ((key, value) in extras) intent.putExtra(key, value as Serializable?)
        context!!.startActivity(intent)
    }
}
