package com.lorvetro.module.base

import com.elmemex.base.bean.locate.City
import com.lorvetro.module.R

object Constants {
    /** The weather service's sky codes and their names. */
    val map = mapOf(
        "CLEAR_DAY" to R.string.CLEAR_DAY,
        "CLEAR_NIGHT" to R.string.CLEAR_DAY,
        "PARTLY_CLOUDY_DAY" to R.string.PARTLY_CLOUDY_DAY,
        "PARTLY_CLOUDY_NIGHT" to R.string.PARTLY_CLOUDY_DAY,
        "CLOUDY" to R.string.CLOUDY,
        "WIND" to R.string.WIND,
        "HAZE" to R.string.HAZE,
        "RAIN" to R.string.RAIN,
        "SNOW" to R.string.SNOW
    )

    /** The hot cities of the search page, the locate entry first. */
    val hotCity: List<City> = listOf(City("定位", "", "定位").apply { isLocate = true }) +
        listOf("北京", "上海", "广州", "深圳", "杭州", "成都", "重庆", "武汉", "西安", "南京", "天津", "苏州")
            .map { City(it, "", it) }
}
