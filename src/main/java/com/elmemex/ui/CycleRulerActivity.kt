/*
 * Shows the protractor's angle to one decimal while the camera preview runs behind it.
 */
package com.elmemex.ui

import android.widget.TextView
import com.elmemex.measure.R
import com.elmemex.widget.ProtractorView

/** A protractor over the camera's preview. */
class CycleRulerActivity : CameraToolActivity() {

    override fun getLayoutId() = R.layout.activity_cycle_ruler

    override fun isActionBar() = true

    override fun initView() {
        setTitleText("量角器")
        val protractor = findViewById<ProtractorView>(R.id.protractor)
        val text = findViewById<TextView>(R.id.tv_angle)
        protractor.onAngle = { text.text = String.format("%.1f°", it) }
        // Called once with the current angle so the text is filled before any change.
        protractor.onAngle?.invoke(protractor.angle)
    }
}
