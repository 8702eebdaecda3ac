/*
 * Holds ad status settings whose getters substitute defaults; status reads false whenever
 * OtherUtils.isVip() returns true.
 */
package com.elmemex.base.bean.ad

import com.elmemex.base.util.OtherUtils

class StatusBean {
    var status = false
        get() = if (OtherUtils.isVip()) false else field //是否广告开启

    /**
     * Reads 5 when the stored value is zero or less, as times below does.
     */
    var change_times: Long = 0
        get() = if (field <= 0) 5 else field

    var times: Long = 5
        get() = if (field <= 0) 5 else field

    var ad_origin: String = ""

    var ad_percent: String = ""
}
