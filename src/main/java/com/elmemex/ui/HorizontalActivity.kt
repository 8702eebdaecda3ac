/*
 * Each accelerometer event becomes two tilt angles, which are shown as text and passed to the
 * LevelView.
 */
package com.elmemex.ui

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.measure.R
import com.elmemex.widget.SensorFeed
import com.elmemex.widget.LevelView
import kotlin.math.atan2

/** A level: the tilt on both axes from the accelerometer, with a bubble. */
class HorizontalActivity : BaseActivity(), SensorEventListener {

    init {
        SensorFeed(this, this, Sensor.TYPE_ACCELEROMETER)
    }

    override fun getLayoutId() = R.layout.activity_horizontal

    override fun isActionBar() = true

    override fun initView() {
        setTitleText("水平仪")
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Only the first three values are used: x, y and z.
        val (x, y, z) = event.values
        // Measured against z, so lying flat gives 0°, and standing on an edge, with x 9.8 and z 0,
        // gives 90°.
        val tiltX = Math.toDegrees(atan2(x, z).toDouble()).toFloat()
        val tiltY = Math.toDegrees(atan2(y, z).toDouble()).toFloat()
        findViewById<TextView>(R.id.tv_x).text = String.format("X: %.1f°", tiltX)
        findViewById<TextView>(R.id.tv_y).text = String.format("Y: %.1f°", tiltY)
        findViewById<LevelView>(R.id.levelView).setTilt(tiltX, tiltY)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
