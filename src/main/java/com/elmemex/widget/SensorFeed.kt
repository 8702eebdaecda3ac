package com.elmemex.widget

import android.content.Context
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/** Feeds [listener] from the default sensors of [types] between [start] and [stop]. */
class SensorFeed(context: Context, private val listener: SensorEventListener, private vararg val types: Int) {

    private val manager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    fun start() = types.forEach { type ->
        manager.getDefaultSensor(type)?.let { manager.registerListener(listener, it, SensorManager.SENSOR_DELAY_UI) }
    }

    fun stop() = manager.unregisterListener(listener)
}
