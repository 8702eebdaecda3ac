package com.lorvetro.module.bean

import com.elmemex.base.bean.locate.WeatherUtilBean

/** One day of the forecast list. */
data class FutureDayWeather(
    val day: String,
    val date: String,
    val weather: WeatherUtilBean,
    val airCondition: String,
    val minTemp: Int,
    val maxTemp: Int
)

/** One hour of the hourly chart. */
class HourForeCast {
    var hour = ""
    var temp = 0
    var weatherCondition = ""
    var aqi = 0
    var visibility = 0.0
    var humidity = 0.0
    var precipitation = 0.0
}

data class AqiInfoBean(
    val aqiProgress: Int,
    val aqiMsg: String,
    val pm25: Int,
    val pm10: Int,
    val so2: Int,
    val no2: Int,
    val co: Double,
    val ultravioletIndex: Int,
    val ultravioletMsg: String
)

/** Wind direction text, wind level and humidity (a fraction). */
data class WindInfoBean(val dir: String, val speed: Int, val humidity: Double)

/** Sunrise and sunset, "HH:mm". */
data class SunInfo(val sunrise: String, val sunset: String)
