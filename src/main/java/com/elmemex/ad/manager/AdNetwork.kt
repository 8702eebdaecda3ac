/*
 * Subclasses differ only in the network name that each PlaceholderAd view is built with.
 */
package com.elmemex.ad.manager

import android.app.Activity
import android.view.ViewGroup
import com.adsdk.PlaceholderAd

/** One ad network, filling a container through its SDK. */
open class AdNetwork(private val network: String) {
    private var activity: Activity? = null

    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    fun show(container: ViewGroup, placement: String) {
        // Clearing first keeps one ad view per container when show is called again.
        container.removeAllViews()
        // Uses the container's context when setActivity was never called.
        container.addView(PlaceholderAd.create(activity ?: container.context, network, placement))
    }
}

class GDT_AD : AdNetwork("GDT")

class TT_AD : AdNetwork("TT")
