/*
 * Wraps a WzLocationClient for continuous location updates and passes each non-null fix to the
 * supplied LocationListener. The option and client are built once at construction. start registers
 * a new callback with the client, and stop halts it.
 */
package com.elmemex.base.util

import android.content.Context
import com.wayz.location.WzException
import com.wayz.location.WzLocation
import com.wayz.location.WzLocationClient
import com.wayz.location.WzLocationClientOption
import com.wayz.location.WzLocationListener

class WayZLocationHelper(val context: Context, val listener: LocationListener) {

    interface LocationListener {
        fun receiveLocation(location: WzLocation)
    }

    companion object {
        var needTipLocationEnable = true
    }

    /**
     * Both lateinit fields are assigned by init before any start or stop call can reach them.
     */
    private lateinit var client: WzLocationClient
    private lateinit var option: WzLocationClientOption

    init {
        initLocationOption()
    }

    private fun initLocationOption() {
        option = WzLocationClientOption().apply {
            //定位间隔时间
            setInterval(5000)
            //不开启快速定位
            setFastLocation(false)
            //持续定位，不只返回单次定位结果
            setOnceLocate(false)
        }
        client = WzLocationClient(context, option)
    }

    fun start() {
        // Each call passes a fresh MyLocationListener instance.
        client.startLocation(MyLocationListener())
    }

    fun stop() {
        client.stopLocation()
    }

    /**
     * It is inner so it can reach the outer helper's listener.
     */
    inner class MyLocationListener : WzLocationListener {
        override fun onLocationReceived(location: WzLocation?) {
            // Null fixes are dropped, so receiveLocation never gets null.
            if (location != null) {
                listener.receiveLocation(location)
            }
        }

        override fun onLocationError(exception: WzException?) {
            if (exception != null) {
                exception.errorMessage
            }
        }
    }
}
