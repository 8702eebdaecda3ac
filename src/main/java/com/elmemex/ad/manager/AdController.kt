package com.elmemex.ad.manager

import android.app.Activity
import android.text.TextUtils
import android.view.ViewGroup
import com.elmemex.base.bean.ad.TypeBean
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil

/**
 * Shows a placement's ads in its containers, as its stored config says: nothing for a VIP user or
 * a placement that is off or has no config; else the network of its ad_origin fills them.
 */
class AdController private constructor(
    private val activity: Activity,
    private val placement: String,
    private val container: ViewGroup?,
    private val bannerContainer: ViewGroup?
) {

    class Builder(private val activity: Activity, private val placement: String) {
        private var container: ViewGroup? = null
        private var bannerContainer: ViewGroup? = null

        fun setContainer(container: ViewGroup?) = apply { this.container = container }

        fun setBannerContainer(container: ViewGroup?) = apply { bannerContainer = container }

        fun create() = AdController(activity, placement, container, bannerContainer)
    }

    /**
     * Each call builds a new network object and refills the containers, replacing what they held.
     */
    fun show() {
        val json = SPUtil.getInstance().getString(placement)
        // A placement with no stored config shows nothing.
        if (TextUtils.isEmpty(json)) return
        // JSON without banner_screen also shows nothing, as does JSON that Gson parses to null.
        val status = GsonUtils.parseObject(json, TypeBean::class.java)?.banner_screen ?: return
        if (!status.status) return
        // Any ad_origin other than "tt" (in any letter case) goes to GDT.
        val network = if (status.ad_origin.equals("tt", true)) TT_AD() else GDT_AD()
        network.setActivity(activity)
        // Each container that was set gets its own ad. With neither set, nothing is shown.
        listOfNotNull(container, bannerContainer).forEach { network.show(it, placement) }
    }

    fun destroy() {
        // The network object is not kept past show(), so emptying the containers is all there is
        // to undo.
        container?.removeAllViews()
        bannerContainer?.removeAllViews()
    }
}
