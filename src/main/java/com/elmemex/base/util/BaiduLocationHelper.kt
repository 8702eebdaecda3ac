/*
 * Wraps the Baidu location SDK so a caller gets only location results that carry an address. The
 * constructor builds and configures one LocationClient and registers an inner listener on it.
 * start() and stop() drive that client. Each callback result with an address is passed to the
 * supplied LocationListener. A companion flag shared by every instance controls the "switch off"
 * toast.
 */
package com.elmemex.base.util

import android.content.Context
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption

/**
 * The context is used both to build the client and to show the toast, and the listener is called
 * only from the inner callback.
 */
class BaiduLocationHelper(val context: Context, val listener: LocationListener){
    /**
     * 定位客户端
     */
    private var locationClient: LocationClient? = null

    interface LocationListener{
        fun receiveLocation(location: BDLocation)
    }

    companion object {
        /**
         * It starts as true and no code in this class changes it, so only outside callers can turn
         * the toast off.
         */
        var needTipLocationEnable: Boolean = true
    }

    init {
        // This runs on construction, so the client exists and is configured before start() or
        // stop() can be called.
        initLocationOption()
    }

    private fun initLocationOption() {
        this.locationClient = LocationClient(context)
        val option = LocationClientOption()
        // The listener is an inner class, so it can reach this helper's context and listener.
        locationClient?.registerLocationListener(MyLocationListener())

        // 设置定位模式
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy

        // 设置坐标系类型
        option.setCoorType("bd09ll")

        // 设置发起定位请求时间间隔【单位：毫秒】
        option.setScanSpan(1000)

        // 必须设置为true，表示需要返回地址信息
        option.setIsNeedAddress(true)

        // 设置是否需要返回位置语义化信息，可以在BDLocation.getLocationDescribe()中得到数据
        option.setIsNeedLocationDescribe(true)

        // 设置是否需要返回设备方向
        option.setNeedDeviceDirect(false)

        // 设置是否当GPS有效时按照1秒1次的频率输出GPS结果
        option.setLocationNotify(true)

        option.setIgnoreKillProcess(true)

        // 设置是否需要返回位置描述。
        // 可以在BDLocation.getLocationDescribe()中得到数据，做location的语义化描述。
        // 比如在某某餐厅在从故宫去往颐和园方向180米处。
        option.setIsNeedLocationDescribe(true)

        // 设置是否需要返回位置的POI信息,可以在BDLocation.getPoiList()中得到数据。
        option.setIsNeedLocationPoiList(true)

        // 设置是否收集Crash信息
        option.SetIgnoreCacheException(false)

        // 打开GPS
        option.setOpenGnss(true)

        // 设置是否需要返回高度信息
        option.setIsNeedAltitude(false)

        // The options are applied once here, so every later start() reuses this configuration.
        locationClient?.setLocOption(option)
    }

    fun start(){
        // A running client is stopped first, so calling start() again restarts requests instead of
        // leaving the old run in place.
        if(locationClient?.isStarted == true)
            locationClient?.stop()
        locationClient?.start()
    }

    fun stop(){
        // The check makes stop() on a client that was never started, or is already stopped, do
        // nothing.
        if(locationClient?.isStarted == true)
            locationClient?.stop()
    }

    /**
     * 定位SDK监听函数
     *
     */
    inner class MyLocationListener : BDAbstractLocationListener() {

        /**
         * 定位请求回调函数
         *
         * @param location 定位结果
         */
        override fun onReceiveLocation(location: BDLocation?) {
            // A null result is dropped without notifying anyone.
            if (location != null) {
                // Type 69 is shown as the location switch being off; the toast appears only while
                // the shared flag needTipLocationEnable is true, so setting it false mutes
                // this for every helper.
                if(location.locType == 69 && needTipLocationEnable){
                    ToastUtils.getInstance(context).showShortToast("定位开关未开启")
                }

                // Results without an address never reach the listener, including type 69 results,
                // which only raise the toast.
                if (location.hasAddr()) {
                    listener.receiveLocation(location)
                }
            }
        }
    }

}
