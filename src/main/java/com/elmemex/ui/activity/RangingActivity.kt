package com.elmemex.ui.activity

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elmemex.measure.R
import com.elmemex.widget.SensorFeed
import com.elmemex.ui.CameraToolActivity
import com.elmemex.ui.dialog.RangingErrorDialog
import com.elmemex.ui.dialog.RangingHelpDialog
import kotlin.math.acos
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * Distance to the point the camera aims at on the ground, from the phone's height above it and
 * the camera's tilt from straight down: distance = height × tan(tilt).
 */
class RangingActivity : CameraToolActivity(), SensorEventListener {

    init {
        SensorFeed(this, this, Sensor.TYPE_ACCELEROMETER)
    }
    /** The camera's tilt from straight down, in degrees. */
    private var tilt = 0f

    override fun getLayoutId() = R.layout.activity_ranging

    override fun isActionBar() = true

    override fun initView() {
        setTitleText("测距仪")
        findViewById<View>(R.id.help).setOnClickListener { RangingHelpDialog(this).show() }
        findViewById<View>(R.id.measure).setOnClickListener { measure() }
    }

    private fun measure() {
        if (tilt >= 90f) {
            RangingErrorDialog(this, { RangingHelpDialog(this).show() }, {}).show()
            return
        }
        val height = findViewById<EditText>(R.id.et_height).text.toString().toFloatOrNull() ?: DEFAULT_HEIGHT
        val distance = height * tan(Math.toRadians(tilt.toDouble())).toFloat()
        findViewById<TextView>(R.id.tv_distance).text = String.format("距离: %.2f 米", distance)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        val g = sqrt(x * x + y * y + z * z)
        if (g == 0f) return
        // The camera looks along the back of the phone (-z); flat on a table it looks straight down.
        tilt = Math.toDegrees(acos((z / g).coerceIn(-1f, 1f).toDouble())).toFloat()
        findViewById<TextView>(R.id.tv_tilt).text = String.format("倾角: %.1f°", tilt)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private companion object {
        const val DEFAULT_HEIGHT = 1.5f
    }
}
