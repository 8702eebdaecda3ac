package com.elmemex.custom

/** The sound meter's last level in dB. */
object Decibel {
    /**
     * One value for the whole process, 0 before any reading.
     */
    var dbCount = 0f
}
