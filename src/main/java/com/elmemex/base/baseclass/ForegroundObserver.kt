package com.elmemex.base.baseclass

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.elmemex.ad.SplashActivity
import com.elmemex.ad.SplashActivityAD

/**
 * Shows the ad splash when the app comes back to the foreground, unless [hideAd] was set before
 * it left (for a permission prompt, the camera or the album); the flag is cleared once read.
 */
class ForegroundObserver : Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * Set just before leaving the app. It is cleared on the next return whether or not it was
         * used.
         */
        @JvmStatic
        var hideAd = false
    }

    /**
     * Activities between onStart and onStop. 0 means none is visible.
     */
    private var started = 0
    private var wasInBackground = false

    override fun onActivityStarted(activity: Activity) {
        // Only the first start after a trip to the background counts. The first launch never does,
        // as wasInBackground starts false.
        if (started++ == 0 && wasInBackground) {
            wasInBackground = false
            // Read and cleared together, so one flag never hides a later return's ad.
            val skip = hideAd
            hideAd = false
            // A splash coming to the front never starts another one.
            if (!skip && activity !is SplashActivity && activity !is SplashActivityAD) {
                activity.startActivity(Intent(activity, SplashActivityAD::class.java))
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // A rotation stops and restarts the activity, which is no trip to the background.
        if (--started == 0 && !activity.isChangingConfigurations) {
            wasInBackground = true
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
