package com.elmemex.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A bubble level: the bubble moves off the centre with the tilt on each axis (±45° to the rim). */
class LevelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var tiltX = 0f
    private var tiltY = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setTilt(x: Float, y: Float) {
        tiltX = x
        tiltY = y
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val r = minOf(cx, cy)
        paint.color = Color.rgb(0x2E, 0x7D, 0x32)
        canvas.drawCircle(cx, cy, r, paint)
        val bubble = r / 5
        val reach = r - bubble
        paint.color = Color.rgb(0xC5, 0xE1, 0xA5)
        canvas.drawCircle(
            cx + reach * (tiltX / 45f).coerceIn(-1f, 1f),
            cy - reach * (tiltY / 45f).coerceIn(-1f, 1f),
            bubble, paint
        )
    }
}
