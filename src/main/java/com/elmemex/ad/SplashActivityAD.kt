package com.elmemex.ad

import android.widget.FrameLayout
import com.elmemex.ad.manager.AdController
import com.elmemex.base.R

/** The splash shown when the app comes back to the foreground: its start_page ad, then back. */
class SplashActivityAD : SplashActivity() {

    private var adController: AdController? = null

    override fun initView() {
        adController = AdController.Builder(this, "start_page")
            .setContainer(findViewById<FrameLayout>(R.id.splash_container))
            .create()
            .apply { show() }
        super.initView()
    }

    /**
     * Only closes, never opens home: the screen this splash was started over is still beneath it
     * and comes back.
     */
    override fun next() {
        finish()
    }

    override fun onDestroy() {
        // Empties the ad containers before the views are torn down.
        adController?.destroy()
        super.onDestroy()
    }
}
