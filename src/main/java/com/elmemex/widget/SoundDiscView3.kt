package com.elmemex.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.sin

/** A dial from 0 to 120 dB over a 240° arc, whose needle points at the level it is given. */
class SoundDiscView3 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 6 * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
    }

    /** The needle's level in dB, kept within the dial. */
    private var degree = 0

    fun setDegree(db: Int) {
        degree = db.coerceIn(0, MAX_DB)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val r = minOf(cx, cy) - paint.strokeWidth
        paint.style = Paint.Style.STROKE
        paint.color = Color.LTGRAY
        val oval = RectF(cx - r, cy - r, cx + r, cy + r)
        canvas.drawArc(oval, START, SWEEP, false, paint)
        paint.color = Color.rgb(0x2A, 0x7B, 0xF6)
        val sweep = SWEEP * degree / MAX_DB
        canvas.drawArc(oval, START, sweep, false, paint)
        val angle = Math.toRadians((START + sweep).toDouble())
        paint.color = Color.rgb(0xE4, 0x39, 0x3C)
        canvas.drawLine(cx, cy, cx + (r * 0.8f * cos(angle)).toFloat(), cy + (r * 0.8f * sin(angle)).toFloat(), paint)
    }

    private companion object {
        const val MAX_DB = 120
        const val START = 150f
        const val SWEEP = 240f
    }
}
