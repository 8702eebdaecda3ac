package com.lorvetro.module.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/** A windmill whose blades turn faster the stronger the wind (its level, 0 to 18). */
class WindmillView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var level = 0
    private var angle = 0f
    private var animator: ValueAnimator? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = 3 * resources.displayMetrics.density
    }

    fun setWindSpeedDegree(level: Int) {
        this.level = level
    }

    fun startAnim() {
        animator?.cancel()
        if (level <= 0) return
        animator = ValueAnimator.ofFloat(0f, 360f).apply {
            duration = (6000L / level).coerceAtLeast(300L)
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                angle = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val hub = height / 3f
        canvas.drawLine(cx, hub, cx, height.toFloat(), paint)
        canvas.save()
        canvas.rotate(angle, cx, hub)
        val blade = minOf(width / 2f, hub) * 0.9f
        for (i in 0 until 3) {
            canvas.drawLine(cx, hub, cx, hub - blade, paint)
            canvas.rotate(120f, cx, hub)
        }
        canvas.restore()
    }
}
