/*
 * Accelerometer and magnetometer events update the latest readings. Once both exist, the rotation
 * matrix gives the heading, the direction name and the dial's turn. The last known position is
 * read again on each resume.
 */
package com.elmemex.ui

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.LocationManager
import android.widget.ImageView
import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.measure.R
import com.elmemex.widget.SensorFeed

/** The heading from the accelerometer and magnetometer, a turning dial and the last position. */
class CompassActivity : BaseActivity(), SensorEventListener {

    init {
        SensorFeed(this, this, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD)
    }
    /**
     * The latest readings of each sensor, null until that sensor has reported.
     */
    private var gravity: FloatArray? = null
    private var geomagnetic: FloatArray? = null
    private val directions = arrayOf("北", "东北", "东", "东南", "南", "西南", "西", "西北")

    override fun getLayoutId() = R.layout.activity_compass

    override fun isActionBar() = true

    override fun initView() {
        setTitleText("指南针")
    }

    override fun onResume() {
        super.onResume()
        showLocation()
    }

    private fun showLocation() {
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS comes first, then the network provider; a missing permission throws
        // SecurityException, which is treated as no location.
        val location = try {
            manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        } catch (e: SecurityException) {
            null
        }
        findViewById<TextView>(R.id.tv_location).text = if (location == null) "未获取到位置" else
            String.format("纬度: %.4f  经度: %.4f", location.latitude, location.longitude)
    }

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            // Copies are kept because the framework may reuse an event's values array.
            Sensor.TYPE_ACCELEROMETER -> gravity = event.values.clone()
            Sensor.TYPE_MAGNETIC_FIELD -> geomagnetic = event.values.clone()
        }
        val rotation = FloatArray(9)
        // Nothing updates until both readings exist, or when the matrix cannot be computed.
        if (!SensorManager.getRotationMatrix(rotation, null, gravity ?: return, geomagnetic ?: return)) return
        val orientation = SensorManager.getOrientation(rotation, FloatArray(3))
        // The azimuth in -180..180 becomes 0..360, so -90 turns into 270.
        val heading = ((Math.toDegrees(orientation[0].toDouble()) + 360) % 360).toFloat()
        findViewById<TextView>(R.id.tv_heading).text = String.format("%.0f°", heading)
        // Each name covers 45° centred on its direction: 350° gives index 0, and 100° gives index
        // 2.
        findViewById<TextView>(R.id.tv_direction).text = directions[((heading + 22.5f) / 45).toInt() % 8]
        // Turning the dial against the heading keeps its north pointing north.
        findViewById<ImageView>(R.id.iv_dial).rotation = -heading
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
