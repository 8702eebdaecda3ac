package com.elmemex.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/** Two marks one centimetre apart, stretched by dragging the right one over a real ruler's cm. */
class RulerProofreadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val left = 40 * resources.displayMetrics.density
    /** Pixels per centimetre: the gap between the marks; it starts at what the display reports. */
    var unitCMLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10f, resources.displayMetrics)
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 3 * resources.displayMetrics.density
        color = Color.rgb(0xFF, 0x94, 0x36)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_MOVE) {
            unitCMLength = (event.x - left).coerceAtLeast(1f)
            invalidate()
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawLine(left, 0f, left, height.toFloat(), paint)
        canvas.drawLine(left + unitCMLength, 0f, left + unitCMLength, height.toFloat(), paint)
    }
}
