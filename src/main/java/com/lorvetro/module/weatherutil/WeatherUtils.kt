/*
 * Turns raw weather values into things the UI can show: a weekday number into a string resource
 * id, wind speed in km/h into a wind level, wind direction in degrees into a localized label, an
 * AQI number into a Chinese grade, and a sky condition code into a bean holding text and an icon.
 * Each method is a stateless lookup on one shared object. The methods that return text read
 * strings through the application's Resources, so the application instance must exist before they
 * are called.
 */
package com.lorvetro.module.weatherutil

import android.content.res.Resources

import com.elmemex.base.BaseApplication
import com.elmemex.base.bean.locate.WeatherUtilBean
import com.lorvetro.module.R

object WeatherUtils {

    /**
     * Days run 1 for Monday through 7 for Sunday; any other number, such as 0, 8 or a negative
     * value, falls back to Monday, so the result is always a valid resource id.
     */
    fun getWeek(week: Int): Int {
        return when (week) {
            1 -> R.string.monday
            2 -> R.string.tuesday
            3 -> R.string.wednesday
            4 -> R.string.thursday
            5 -> R.string.friday
            6 -> R.string.saturday
            7 -> R.string.sunday
            else -> R.string.monday
        }
    }

    /**
     * @param windSpeed 风速（km/h）
     * @return 风级
     */
    fun getWindSpeed(windSpeed: Double): Int {
        // Bounds are tested in ascending order and each one is exclusive, so the first match wins;
        // for example, 25.0 fails < 20, passes < 29 and returns 4. Values of 250 and above, and
        // NaN (every comparison is false), fall through to 18.
        when {
            windSpeed < 1 -> return 0
            windSpeed < 6 -> return 1
            windSpeed < 12 -> return 2
            windSpeed < 20 -> return 3
            windSpeed < 29 -> return 4
            windSpeed < 39 -> return 5
            windSpeed < 50 -> return 6
            windSpeed < 62 -> return 7
            windSpeed < 75 -> return 8
            windSpeed < 89 -> return 9
            windSpeed < 103 -> return 10
            windSpeed < 117 -> return 11
            windSpeed < 134 -> return 12
            windSpeed < 150 -> return 13
            windSpeed < 167 -> return 14
            windSpeed < 184 -> return 15
            windSpeed < 202 -> return 16
            windSpeed < 250 -> return 17
        }
        return 18
    }

    /**
     * @param windDirection 风向度数
     * @return 风向
     */
    fun getWindDirection(windDirection: Int): String {
        // Lower bounds are checked from the highest down and each one is exclusive; for example,
        // 200 passes > 195 and gives _225_0. Values of 15 or less, including negatives, and values
        // above 345 both map to _360_0.
        with(BaseApplication.application.resources) {
            return when {
                windDirection > 345 -> getString(R.string._360_0)
                windDirection > 285 -> getString(R.string._315_0)
                windDirection > 255 -> getString(R.string._270_0)
                windDirection > 195 -> getString(R.string._225_0)
                windDirection > 165 -> getString(R.string._180_0)
                windDirection > 105 -> getString(R.string._135_0)
                windDirection > 75 -> getString(R.string._90_0)
                windDirection > 15 -> getString(R.string._45_0)
                else -> getString(R.string._360_0)
            } ?: ""
        }
    }

    /**
     * Upper bounds are inclusive: 150 gives 轻度 and 151 gives 中度.
     */
    fun getAqi(aqi: Int): String {
        return when {
            aqi <= 50 -> "优"
            aqi <= 100 -> "良"
            aqi <= 150 -> "轻度"
            aqi <= 200 -> "中度"
            aqi <= 300 -> "重度"
            aqi > 300 -> "严重"
            else -> {
                ""
            }
        }
    }

    /**
     * skycon is stored as given even when it matches no case, and weather and iconRes then keep
     * the bean's defaults. The day and night variants share one string and one icon.
     */
    fun getWeatherStatus(skycon: String): WeatherUtilBean {
        val weatherBean = WeatherUtilBean()
        val resources: Resources = BaseApplication.application.resources
        weatherBean.skycon = skycon
        when (skycon) {
            "CLEAR_DAY", "CLEAR_NIGHT" -> {
                weatherBean.weather = resources.getString(R.string.CLEAR_DAY)
                weatherBean.iconRes = R.mipmap.icon_sunny
            }
            "PARTLY_CLOUDY_DAY", "PARTLY_CLOUDY_NIGHT" -> {
                weatherBean.weather = resources.getString(R.string.PARTLY_CLOUDY_DAY)
                weatherBean.iconRes = R.mipmap.icon_cloudy
            }
            "CLOUDY" -> {
                weatherBean.weather = resources.getString(R.string.CLOUDY)
                weatherBean.iconRes = R.mipmap.icon_overcast
            }
            "WIND" -> {
                weatherBean.weather = resources.getString(R.string.WIND)
                weatherBean.iconRes = R.mipmap.icon_wind
            }
            "SNOW" -> {
                weatherBean.weather = resources.getString(R.string.SNOW)
                weatherBean.iconRes = R.mipmap.icon_snow
            }
            "RAIN" -> {
                weatherBean.weather = resources.getString(R.string.RAIN)
                weatherBean.iconRes = R.mipmap.icon_light_rain
            }
            "HAZE" -> {
                weatherBean.weather = resources.getString(R.string.HAZE)
                weatherBean.iconRes = R.mipmap.heze
            }
        }
        return weatherBean
    }
}
