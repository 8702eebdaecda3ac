package com.elmemex.base.bean.locate

import java.io.Serializable

/** A sky code with its text and icon. */
class WeatherUtilBean : Serializable {
    var skycon: String? = null
    var weather: String? = null
    /**
     * A drawable resource id. 0, its start, names no resource.
     */
    var iconRes = 0
}
