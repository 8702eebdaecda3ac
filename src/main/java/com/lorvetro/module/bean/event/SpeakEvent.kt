package com.lorvetro.module.bean.event

/** The spoken report of [cityName] has started elsewhere, or with [isFinish] has ended. */
data class SpeakEvent(val cityName: String?, val isFinish: Boolean)
