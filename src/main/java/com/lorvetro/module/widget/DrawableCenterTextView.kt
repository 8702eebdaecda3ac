package com.lorvetro.module.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A TextView whose left drawable and text are centred together. */
class DrawableCenterTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    override fun onDraw(canvas: Canvas) {
        val drawable = compoundDrawables[0]
        if (drawable != null) {
            val content = paint.measureText(text.toString()) + compoundDrawablePadding + drawable.intrinsicWidth
            canvas.save()
            canvas.translate((width - content) / 2 - paddingLeft, 0f)
            super.onDraw(canvas)
            canvas.restore()
        } else {
            super.onDraw(canvas)
        }
    }
}
