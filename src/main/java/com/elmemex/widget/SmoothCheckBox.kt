package com.elmemex.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A round check box: a filled circle with a tick when checked, a ring when not; a tap toggles it. */
class SmoothCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 3 * resources.displayMetrics.density }

    private var checked = false

    init {
        setOnClickListener { isChecked = !isChecked }
    }

    var isChecked: Boolean
        get() = checked
        set(value) {
            checked = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        val r = minOf(width, height) / 2f - paint.strokeWidth
        paint.color = if (checked) Color.rgb(0x2A, 0x7B, 0xF6) else Color.GRAY
        paint.style = if (checked) Paint.Style.FILL else Paint.Style.STROKE
        canvas.drawCircle(width / 2f, height / 2f, r, paint)
        if (checked) {
            paint.color = Color.WHITE
            paint.style = Paint.Style.STROKE
            canvas.drawLine(width * 0.3f, height * 0.5f, width * 0.45f, height * 0.65f, paint)
            canvas.drawLine(width * 0.45f, height * 0.65f, width * 0.72f, height * 0.36f, paint)
        }
    }
}
