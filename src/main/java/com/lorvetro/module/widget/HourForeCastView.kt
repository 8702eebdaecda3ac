package com.lorvetro.module.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.lorvetro.module.bean.HourForeCast

/** The hourly temperatures as a line, each hour with its time and weather under it. */
class HourForeCastView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var hours = listOf<HourForeCast>()
    private val density = resources.displayMetrics.density
    private val step = 56 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = 2 * density
        textAlign = Paint.Align.CENTER
        textSize = 12 * density
    }

    fun setHourForeCasts(hours: List<HourForeCast>) {
        this.hours = hours
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension((step * hours.size.coerceAtLeast(1)).toInt(), (160 * density).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        if (hours.isEmpty()) return
        val min = hours.minOf { it.temp }
        val max = hours.maxOf { it.temp }
        val top = 30 * density
        val span = 70 * density
        fun y(temp: Int) = if (max == min) top + span / 2 else top + span * (max - temp) / (max - min)
        hours.forEachIndexed { i, hour ->
            val x = step * i + step / 2
            if (i > 0) canvas.drawLine(x - step, y(hours[i - 1].temp), x, y(hour.temp), paint)
            canvas.drawCircle(x, y(hour.temp), 3 * density, paint)
            canvas.drawText("${hour.temp}°", x, y(hour.temp) - 8 * density, paint)
            canvas.drawText(hour.weatherCondition, x, top + span + 24 * density, paint)
            canvas.drawText(hour.hour.trim(), x, top + span + 44 * density, paint)
        }
    }
}
