package com.elmemex.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/**
 * A bank card's outline (85.60 × 53.98 mm) that the user drags to the size of a real card laid on
 * the screen: the right edge in width mode, the bottom edge in height mode.
 */
class BankProofreadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val margin = 20 * resources.displayMetrics.density
    /** The card's width on screen, in pixels; it starts at the size the display reports. */
    private var cardWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, CARD_WIDTH_MM, resources.displayMetrics)
    private var byWidth = true
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
        color = Color.rgb(0xFF, 0x94, 0x36)
    }

    private val cardHeight get() = cardWidth * CARD_HEIGHT_MM / CARD_WIDTH_MM

    /** Pixels per centimetre along the chosen edge. */
    val unitCMLength: Float
        get() = if (byWidth) cardWidth / (CARD_WIDTH_MM / 10) else cardHeight / (CARD_HEIGHT_MM / 10)

    /** Whether the card's width (true) or its height is matched. */
    fun setWidth(width: Boolean) {
        byWidth = width
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_MOVE) {
            val size = if (byWidth) event.x - margin else (event.y - margin) * CARD_WIDTH_MM / CARD_HEIGHT_MM
            cardWidth = size.coerceAtLeast(margin)
            invalidate()
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRoundRect(margin, margin, margin + cardWidth, margin + cardHeight, margin / 2, margin / 2, paint)
    }

    private companion object {
        const val CARD_WIDTH_MM = 85.60f
        const val CARD_HEIGHT_MM = 53.98f
    }
}
