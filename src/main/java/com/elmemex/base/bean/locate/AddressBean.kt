package com.elmemex.base.bean.locate

import java.io.Serializable

/** A weather page's city with what its header shows. */
class AddressBean : Serializable {
    /**
     * Both are Serializable too, so the whole bean can go in an Intent extra.
     */
    var city: City? = null
    var header: HeaderBean? = null
}
