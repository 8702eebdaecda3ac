/*
 * Turns forecast and real-time weather responses into display beans and hands them to the view.
 * Each request method asks module for data by latitude and longitude strings and passes an
 * anonymous callback. On success the callback builds beans from the response and calls one view
 * method; on a false success flag or a failure it calls view.onError instead. Day labels and
 * condition text are resolved through the application's resources, so BaseApplication.application
 * must be set before a response arrives. The two requests are independent and may run in any
 * order.
 */
package com.lorvetro.module.mvp

import com.elmemex.base.BaseApplication
import com.elmemex.base.util.LogUtils
import com.lorvetro.module.R
import com.lorvetro.module.base.Constants
import com.lorvetro.module.bean.AqiInfoBean
import com.lorvetro.module.bean.FutureDayWeather
import com.lorvetro.module.bean.HourForeCast
import com.lorvetro.module.bean.SunInfo
import com.lorvetro.module.bean.WindInfoBean
import com.lorvetro.module.bean.forecast.ForecastBeanResult
import com.lorvetro.module.bean.realtime.RealTimeResult
import com.lorvetro.module.net.callback.OnResultObjectCallBack
import com.lorvetro.module.other.WeatherBasePresenter
import com.lorvetro.module.weatherutil.DateUtils
import com.lorvetro.module.weatherutil.WeatherUtils
import java.util.ArrayList
import java.util.Calendar

class WeatherPresenter : WeatherBasePresenter<WeatherMainContract.Mode, WeatherMainContract.View>() {

    /**
     * Gives the base presenter its model; the nullable return type would allow none, but here a
     * new WeatherModule is returned on every call.
     */
    override fun createModule(): WeatherMainContract.Mode? {
        return WeatherModule()
    }

    /**
     * 未来天气预报
     */
    fun getWeatherForecast(latitude: String, longitude: String) {
        LogUtils.e("getWeatherForecast latitude==$latitude,longitude==$longitude")
        // The callback has two error paths: onSuccess with success false reports a fixed message,
        // while onFailure appends the exception message, which reads null when e is null.
        module.getWeatherForecast(latitude, longitude, object : OnResultObjectCallBack<ForecastBeanResult?>() {
            override fun onSuccess(success: Boolean, code: Int, msg: String?, tag: Any?, response: ForecastBeanResult?) {
                LogUtils.e("getWeatherForecast onSuccess response==$response")
                if (success) {
                    // On success the response must not be null, since the non-null assertion
                    // throws before any list is built; getRealTime instead skips a null response.
                    response!!.let {
                        val futureDayWeatherList = ArrayList<FutureDayWeather>()
                        val cal = DateUtils.getCalendar(response.server_time.toString())
                        // Starting one day back means that when index k picks its label, the
                        // calendar reads server day plus k minus one, because the single advance
                        // per index comes after the label.
                        cal.add(Calendar.DAY_OF_MONTH, -1)
                        // The day count comes from temperature; aqi and skycon are read at the
                        // same index, so each needs at least as many entries or an
                        // IndexOutOfBoundsException is thrown.
                        for (day in it.result.daily.temperature.indices) {
                            // Indices 0 and 1 get fixed today and tomorrow labels; every later
                            // index takes a weekday from getWeek, whose result is then used as a
                            // string resource id when FutureDayWeather is built.
                            val dayStr = when (day) {
                                0 -> R.string.today
                                1 -> R.string.tomorrow
                                else -> {
                                    WeatherUtils.getWeek(cal[Calendar.DAY_OF_WEEK])
                                }
                            }
                            val date = it.result.daily.aqi[day].date
                            val weather = WeatherUtils.getWeatherStatus(it.result.daily.skycon[day].value)
                            val aqi = WeatherUtils.getAqi(it.result.daily.aqi[day].avg.toInt())
                            val tempMin = it.result.daily.temperature[day].min
                            val tempMax = it.result.daily.temperature[day].max
                            // Advances after the label is chosen, so for day 2 the calendar reads
                            // server day plus one; getWeek names the day after a DAY_OF_WEEK
                            // (1, Sunday, gives Monday), so with server_time on a Monday, day 2
                            // shows Wednesday.
                            cal.add(Calendar.DAY_OF_MONTH, 1)
                            val info = FutureDayWeather(
                                    BaseApplication.application.resources.getString(dayStr),
                                    date, weather, aqi, tempMin.toInt(), tempMax.toInt())
                            LogUtils.e("天气预报请求接口 day==" + BaseApplication.application.resources.getString(dayStr) + "  weather==" + weather)
                            futureDayWeatherList.add(info)
                        }

                        //显示24小时天气
                        val hourForecastList = ArrayList<HourForeCast>()
                        // The hourly count comes from skycon; temperature, aqi, visibility,
                        // humidity and precipitation are read at the same index and must be at
                        // least as long.
                        for (each in it.result.hourly.skycon.indices) {
                            val hourForecast = HourForeCast()
                            // Keeps characters 10 through 15 of the datetime text; a string
                            // shorter than 16 characters throws StringIndexOutOfBoundsException.
                            hourForecast.hour = it.result.hourly.skycon[each].datetime.substring(10, 16)
                            hourForecast.temp = it.result.hourly.temperature[each].value.toInt()
                            // A skycon value missing from Constants.map leaves weatherCondition as
                            // an empty string instead of failing.
                            val weatherDesc = Constants.map[it.result.hourly.skycon[each].value]
                            var weather = ""
                            if (weatherDesc != null) {
                                weather = BaseApplication.application.resources.getString(weatherDesc)
                            }
                            hourForecast.weatherCondition = weather
                            hourForecast.aqi = it.result.hourly.aqi[each].value.toInt()
                            hourForecast.visibility = it.result.hourly.visibility[each].value
                            hourForecast.humidity = it.result.hourly.humidity[each].value
                            hourForecast.precipitation = it.result.hourly.precipitation[each].value
                            hourForecastList.add(hourForecast)
                        }
                        // Sunrise and sunset come from the first astro entry only, and the view
                        // receives both lists together with the raw response in this one call.
                        view.showFutureWeather(response, SunInfo(response.result.daily.astro[0].sunrise.time,
                                response.result.daily.astro[0].sunset.time), futureDayWeatherList, hourForecastList)
                    }
                } else {
                    view.onError("请求失败")
                }
            }

            override fun onCompleted() {}
            override fun onFailure(tag: Any?, e: Exception?) {
                view.onError("请求失败 e==${e?.message}")
            }
        })
    }

    /**
     * 实时天气
     */
    fun getRealTime(latitude: String, longitude: String) {
        module.getRealTime(latitude, longitude, object : OnResultObjectCallBack<RealTimeResult?>() {
            override fun onSuccess(success: Boolean, code: Int, msg: String?, tag: Any?, response: RealTimeResult?) {
                LogUtils.e("getRealTime onSuccess response==$response")
                if (success) {
                    // A null response with success true calls neither showRealTime nor onError.
                    response?.let {
                        // Every field is read through result, so a response without a result
                        // throws instead of reaching the view.
                        val wind = WindInfoBean(WeatherUtils.getWindDirection(response.result.wind.direction.toInt()),
                                WeatherUtils.getWindSpeed(response.result.wind.speed),
                                response.result.humidity)
                        val aqi = AqiInfoBean(response.result.aqi.toInt(), WeatherUtils.getAqi(response.result.aqi.toInt()),
                                response.result.pm25.toInt(), response.result.pm10.toInt(),
                                response.result.so2.toInt(), response.result.no2.toInt(), response.result.co,
                                response.result.ultraviolet.index.toInt(), response.result.ultraviolet.desc)

                        view.showRealTime(response, wind, aqi)
                    }
                } else {
                    view.onError("请求失败")
                }
            }

            override fun onCompleted() {}
            override fun onFailure(tag: Any?, e: Exception?) {
                view.onError("请求失败 e==${e?.message}")
            }
        })
    }

}
