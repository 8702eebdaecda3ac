package com.elmemex.base.bean.locate

import java.io.Serializable

/** What a weather page's header shows, and what its spoken report reads. */
class HeaderBean : Serializable {
    var address: String? = null
    var weather: WeatherUtilBean? = null
    /**
     * currTemp and aqi stay 0 until they are set.
     */
    var currTemp = 0
    var aqi = 0
    var aqiStr: String? = null
    var hourForecast: String? = null
}
