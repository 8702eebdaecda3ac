package com.lorvetro.module.bean

import com.elmemex.base.bean.locate.City

/** A city to add to (or, with isDelete, remove from) the weather pages. */
class CityEvent(val city: City?) {
    var isDelete = false
}
