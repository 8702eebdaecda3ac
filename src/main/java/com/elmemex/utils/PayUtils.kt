package com.elmemex.utils

import android.app.Activity
import android.net.Uri
import android.view.ViewGroup
import android.widget.LinearLayout
import com.elmemex.base.util.SPUtil
import com.elmemex.bean.PayBean
import com.just.agentweb.AgentWeb

object PayUtils {
    /**
     * Opens the pay page of [bean]'s order, paid by [type] ("ALI" or "WX"), in a web view inside
     * [parent], for the logged-in user.
     */
    @JvmStatic
    fun payByWXOrALI(activity: Activity, parent: ViewGroup, bean: PayBean, type: String): AgentWeb {
        val url = Uri.parse(SPUtil.getInstance().getString("pay_url", "https://www.backend.example/pay.php"))
            .buildUpon()
            .appendQueryParameter("type", type)
            .appendQueryParameter("goods", bean.id)
            .appendQueryParameter("money", bean.money.toString())
            .appendQueryParameter("subject", bean.subject)
            .appendQueryParameter("body", bean.body)
            .appendQueryParameter("mobile", SPUtil.getInstance().getString("username"))
            .appendQueryParameter("openId", SPUtil.getInstance().getString("openid"))
            .build().toString()
        return AgentWeb.with(activity)
            .setAgentWebParent(parent, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .createAgentWeb()
            .ready()
            .go(url)
    }
}
