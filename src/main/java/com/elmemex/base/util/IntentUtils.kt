package com.elmemex.base.util

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.elmemex.base.BaseConstant
import java.io.Serializable

object IntentUtils {
    /** Opens the screen routed at [path]. */
    fun toActivity(path: String) {
        ARouter.getInstance().build(path).navigation(BaseConstant.application)
    }

    /** Opens [cls], with each entry of [extras] as an extra. */
    fun toActivity(context: Context?, cls: Class<*>, extras: Map<String, Any?> = emptyMap()) {
        val intent = Intent(context, cls)
        for ((key, value) in extras) {
            when (value) {
                is String -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
            }
        }
        context!!.startActivity(intent)
    }
}
