package com.lorvetro.module.mvp

import com.lorvetro.module.bean.AqiInfoBean
import com.lorvetro.module.bean.FutureDayWeather
import com.lorvetro.module.bean.HourForeCast
import com.lorvetro.module.bean.SunInfo
import com.lorvetro.module.bean.WindInfoBean
import com.lorvetro.module.bean.forecast.ForecastBeanResult
import com.lorvetro.module.bean.forecast.ForecastResult
import com.lorvetro.module.bean.realtime.RealTimeResult
import com.lorvetro.module.net.callback.OnResultObjectCallBack

interface WeatherMainContract {
    interface Mode {
        fun getWeatherForecast(latitude: String, longitude: String, callBack: OnResultObjectCallBack<ForecastBeanResult?>)
        fun getRealTime(latitude: String, longitude: String, callBack: OnResultObjectCallBack<RealTimeResult?>)
    }

    interface View {
        fun showFutureWeather(bean: ForecastBeanResult, sunInfo: SunInfo, list: List<FutureDayWeather>, hours: List<HourForeCast>)
        fun showRealTime(realTime: RealTimeResult, windInfoBean: WindInfoBean, aqiInfoBean: AqiInfoBean)
        fun showForecast(bean: ForecastResult, sunInfo: SunInfo)
        fun onError(errorMsg: String)
    }
}
