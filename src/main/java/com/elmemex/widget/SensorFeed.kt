package com.elmemex.widget

import android.content.Context
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Feeds [listener] from the default sensors of [types] while [activity] is in front. */
class SensorFeed(
    private val activity: ComponentActivity,
    private val listener: SensorEventListener,
    private vararg val types: Int
) : LifecycleEventObserver {

    init {
        activity.lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        val manager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        when (event) {
            Lifecycle.Event.ON_RESUME -> types.forEach { type ->
                manager.getDefaultSensor(type)?.let { manager.registerListener(listener, it, SensorManager.SENSOR_DELAY_UI) }
            }
            Lifecycle.Event.ON_PAUSE -> manager.unregisterListener(listener)
            else -> {}
        }
    }
}
