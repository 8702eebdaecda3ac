package com.ixravo.module_decibel.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** Draws the recent readings as bars, 0 to 120 dB, the newest on the right. */
class DecibelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val readings = ArrayDeque<Float>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    fun addDecibel(decibel: Float) {
        readings.addLast(decibel)
        if (readings.size > MAX_READINGS) readings.removeFirst()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val bar = width.toFloat() / MAX_READINGS
        readings.forEachIndexed { i, db ->
            val left = width - (readings.size - i) * bar
            val top = height * (1 - db.coerceIn(0f, MAX_DB) / MAX_DB)
            canvas.drawRect(left + bar * 0.2f, top, left + bar * 0.8f, height.toFloat(), paint)
        }
    }

    private companion object {
        const val MAX_READINGS = 40
        const val MAX_DB = 120f
    }
}
