package com.lorvetro.module.widget.background

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import com.lorvetro.module.R

/** The page's sky: its colour follows the weather (a sky name's string id). */
class SkyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    init {
        setBackgroundColor(Color.rgb(0x3A, 0x8D, 0xDE))
    }

    fun setWeather(weather: Int) {
        setBackgroundColor(
            when (weather) {
                R.string.CLEAR_DAY -> Color.rgb(0x3A, 0x8D, 0xDE)
                R.string.PARTLY_CLOUDY_DAY -> Color.rgb(0x5B, 0x8F, 0xC4)
                R.string.CLOUDY, R.string.WIND -> Color.rgb(0x6E, 0x80, 0x94)
                R.string.RAIN -> Color.rgb(0x4A, 0x5E, 0x75)
                R.string.SNOW -> Color.rgb(0x8E, 0xA4, 0xB8)
                else -> Color.rgb(0x8C, 0x84, 0x6E)
            }
        )
    }
}
