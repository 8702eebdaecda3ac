package com.elmemex.base.bean.locate

import java.io.Serializable

/**
 * A city for the weather pages: its name, province and the city it belongs to, with its
 * coordinates; the located city has isLocate set.
 */
class City(
    var name: String,
    var province: String,
    var affiliation: String,
    /** The city's code in the data it came from. */
    val code: String = "",
    /** Its level in that data: 0 for a city. */
    val level: String = "0"
) : Serializable {
    /**
     * Not in the constructor. They start false and 0.0, and are set afterwards.
     */
    var isLocate = false
    var isChecked = false
    var latitude = 0.0
    var longitude = 0.0
}
