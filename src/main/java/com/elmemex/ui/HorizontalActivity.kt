package com.elmemex.ui

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.measure.R
import com.elmemex.widget.LevelView
import kotlin.math.atan2

/** A level: the tilt on both axes from the accelerometer, with a bubble. */
class HorizontalActivity : BaseActivity(), SensorEventListener {

    private val sensorManager by lazy { getSystemService(Context.SENSOR_SERVICE) as SensorManager }

    override fun getLayoutId() = R.layout.activity_horizontal

    override fun isActionBar() = true

    override fun initView() {
        setTitleText("水平仪")
    }

    override fun onResume() {
        super.onResume()
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
    }

    override fun onPause() {
        sensorManager.unregisterListener(this)
        super.onPause()
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        val tiltX = Math.toDegrees(atan2(x, z).toDouble()).toFloat()
        val tiltY = Math.toDegrees(atan2(y, z).toDouble()).toFloat()
        findViewById<TextView>(R.id.tv_x).text = String.format("X: %.1f°", tiltX)
        findViewById<TextView>(R.id.tv_y).text = String.format("Y: %.1f°", tiltY)
        findViewById<LevelView>(R.id.levelView).setTilt(tiltX, tiltY)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
