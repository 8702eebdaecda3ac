package com.elmemex.base.util

import java.text.DecimalFormat

object OtherUtils {
    /** The VIP flag that the last login stored. */
    @JvmStatic
    fun isVip() = SPUtil.getInstance().getBoolean("isvip", false)

    /** A price with two decimals, as 21.99 or 5.00. */
    @JvmStatic
    fun moneyFormat(money: Double): String = DecimalFormat("0.00").format(money)
}
