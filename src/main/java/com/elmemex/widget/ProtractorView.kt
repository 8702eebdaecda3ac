package com.elmemex.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * A protractor: two arms about the view's centre, each dragged to where the finger points; the
 * angle between them (0 to 180°) goes to [onAngle].
 */
class ProtractorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** The arms' directions in degrees, counter-clockwise from the right. */
    private val arms = floatArrayOf(0f, 60f)
    private var dragged = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 4 * resources.displayMetrics.density
        color = Color.rgb(0xFF, 0x94, 0x36)
    }

    var onAngle: ((Float) -> Unit)? = null

    val angle: Float
        get() {
            val d = abs(arms[0] - arms[1]) % 360
            return if (d > 180) 360 - d else d
        }

    private fun touchAngle(x: Float, y: Float): Float {
        val a = Math.toDegrees(atan2((height / 2f - y).toDouble(), (x - width / 2f).toDouble())).toFloat()
        return (a + 360) % 360
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val a = touchAngle(event.x, event.y)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val d0 = abs(a - arms[0]).let { minOf(it, 360 - it) }
                val d1 = abs(a - arms[1]).let { minOf(it, 360 - it) }
                dragged = if (d0 <= d1) 0 else 1
            }
            MotionEvent.ACTION_MOVE -> {
                arms[dragged] = a
                invalidate()
                onAngle?.invoke(angle)
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val r = minOf(cx, cy) * 0.9f
        for (arm in arms) {
            val rad = Math.toRadians(arm.toDouble())
            canvas.drawLine(cx, cy, cx + r * cos(rad).toFloat(), cy - r * sin(rad).toFloat(), paint)
        }
        canvas.drawCircle(cx, cy, paint.strokeWidth * 2, paint)
    }
}
