package com.lorvetro.module.weatherutil

import java.util.Calendar

object DateUtils {
    /** The calendar at [seconds] since the epoch, in the device's time zone. */
    fun getCalendar(seconds: String): Calendar =
        Calendar.getInstance().apply { timeInMillis = seconds.toLong() * 1000 }
}
