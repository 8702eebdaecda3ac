/*
 * Draws a millimetre ruler along the top and left edges, plus two draggable vertical lines and two
 * draggable horizontal lines that bound a gradient-filled rectangle, and reports the gap between
 * each pair in pixels. onSizeChanged builds the gradient and places the lines at one third and two
 * thirds of the view. onDraw paints the fill, the zero label, both scales and then the drag lines.
 * onTouchEvent picks which line a press grabs on ACTION_DOWN, moves and clamps it on ACTION_MOVE,
 * redraws, and passes the new gaps to the registered Callback; getPx returns the same gaps on
 * demand.
 */
package com.elmemex.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.elmemex.base.util.DeviceUtils

class CustomRulerView2 : View {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    var mContext: Context = context

    /**
     * Pixels in one physical millimetre, taken from the display metrics; every tick sits at mm *
     * xmm, so the scale is only as accurate as the density the device reports.
     */
    private var xmm: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1f, resources.displayMetrics)

    /**
     * Tick lengths: long every 10 mm (with a number), middle every 5 mm, short for all others.
     */
    private val lineLong = DeviceUtils.dp2px(context, 20f)
    private val lineMiddle = DeviceUtils.dp2px(context, 15f)
    private val lineMin = DeviceUtils.dp2px(context, 10f)

    /**
     * Used both as the drag handle radius and as the half-width of the touch band around each
     * line; paired lines are kept at least 2 * radius apart.
     */
    private val radius = DeviceUtils.dp2px(context, 15f).toFloat()


    /**
     * Set on ACTION_DOWN and read on ACTION_MOVE; when several are true, only the first in the
     * order StarX, EndX, StarY, EndY moves.
     */
    private var canMoveStarX = false
    private var canMoveEndX = false
    private var canMoveStarY = false
    private var canMoveEndY = false

    //x轴起始xy
    private var lastStarX = 100f
    /**
     * Placeholder positions until onSizeChanged replaces them with fractions of the real size.
     */
    private var lastEndX = 200f

    //y轴起始xy
    private var lastStarY = 100f
    private var lastEndY = 200f


    private val paintLines = Paint()
    private val paintText = Paint()
    private val paintDragLine = Paint()
    private val paintCircle = Paint()
    private val paintResult = Paint()
    private val paintBackground = Paint()

    private var widthPixels = 0

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val colors = intArrayOf(
                Color.parseColor("#3effffff"),
                Color.parseColor("#3eFEB68D")

        )
        // Vertical gradient over the view's height, mirrored beyond it, used only by
        // drawBackground.
        val paintShader = LinearGradient(0f, 0f, 0f, height.toFloat(), colors,
                null, Shader.TileMode.MIRROR)
        paintBackground.shader = paintShader
        // Resets the lines on every size change, so dragged positions are lost; e.g. width 900
        // gives lines at 297 and 594.
        lastStarX = 0.33f * w
        lastEndX = 0.66f * w

        lastStarY = 0.33f * h
        lastEndY = 0.66f * h
    }

    /**
     * Uses tight glyph bounds, not font metrics, so the height excludes ascent and descent
     * padding.
     */
    private fun getStringHeight(str: String, paint: Paint): Int {
        val r = Rect()
        paint.getTextBounds(str, 0, str.length, r)
        return r.height()
    }

    private fun getStringWidth(str: String, paint: Paint): Int {
        val r = Rect()
        paint.getTextBounds(str, 0, str.length, r)
        return r.width()
    }


    /**
     * Order matters: the fill goes first so ticks and drag lines are painted over it, and the drag
     * lines go last so nothing covers them.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawBackground(canvas)
        drawZero(canvas);//绘制刻度
        drawTopRuler(canvas);//绘制刻度
        drawLeftRuler(canvas);//绘制刻度
        drawDragLines(canvas)//绘制拖动辅助线
    }

    private fun drawZero(canvas: Canvas?) {
        val textWidth = getStringWidth("0", paintText)
        val textHeight = getStringHeight("0", paintText)
        // Centres "0" in the 5 mm corner square that both scales leave empty; e.g. xmm = 10 and
        // text width 6 gives x = 22.
        val x = (xmm * 5 - textWidth) / 2
        val y = (xmm * 5 + textHeight) / 2
        canvas?.drawText("0", x, y, paintText)
    }

    private fun drawTopRuler(canvas: Canvas?) {
        var position = 0f
        var mm = 0
        // position is computed from mm at the start of each pass, and ticks below 5 mm are skipped
        // to keep the corner free for the "0" label.
        while (position < width) {
            position = mm * xmm
            if (mm < 5) {
                mm++
                continue
            } else {
                val lineLength: Int

                // Every 10 mm is labelled with the centimetre count, e.g. mm = 30 prints "3".
                if (mm % 10 == 0) {
                    val text = "${mm / 10}"
                    val textWidth = getStringWidth(text, paintText)
                    val textHeight = getStringHeight(text, paintText)
                    // Centres the label on the tick horizontally and puts its baseline one text
                    // height below the long tick's end.
                    canvas?.drawText(text, position - textWidth / 2, (lineLong + textHeight).toFloat(), paintText)
                    lineLength = lineLong
                } else if (mm % 5 == 0) {
                    lineLength = lineMiddle
                } else {
                    lineLength = lineMin
                }
                canvas?.drawLine(position, 0f, position, lineLength.toFloat(), paintLines)
                mm++
            }
        }

    }

    /**
     * Mirrors drawTopRuler on the left edge, swapping x and y and looping until position reaches
     * the height.
     */
    private fun drawLeftRuler(canvas: Canvas?) {
        var position = 0f
        var mm = 0
        while (position < height) {
            position = mm * xmm
            if (mm < 5) {
                mm++
                continue
            } else {
                val lineLength: Int

                if (mm % 10 == 0) {
                    val text = "${mm / 10}"
                    val textHeight = getStringHeight(text, paintText)
                    // The label sits just right of the long tick, with the baseline shifted down
                    // by half the text height so it is vertically centred on the tick.
                    canvas?.drawText(text, lineLong.toFloat(), position + textHeight / 2, paintText)
                    lineLength = lineLong
                } else if (mm % 5 == 0) {
                    lineLength = lineMiddle
                } else {
                    lineLength = lineMin
                }
                canvas?.drawLine(0f, position, lineLength.toFloat(), position, paintLines)
                mm++
            }
        }

    }

    /**
     * Property initializers and init blocks run in declaration order, so the paints declared above
     * already exist here.
     */
    init {
        //刻度线
        val dm = DisplayMetrics()
        // Reads the real display metrics, which include system bars.
        val wm = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getRealMetrics(dm)
        widthPixels = dm.widthPixels
        paintLines.color = Color.GRAY
        paintLines.isAntiAlias = true
        paintLines.style = Paint.Style.STROKE
        paintLines.strokeWidth = 1f

        //文字paint
        paintText.color = Color.GRAY
        paintText.isAntiAlias = true
        paintText.style = Paint.Style.FILL
        paintText.strokeWidth = 1f
        paintText.textSize = DeviceUtils.dp2px(context, 10f).toFloat()

        //拖动辅助线paint
        paintDragLine.color = Color.parseColor("#FF9436")
        paintDragLine.isAntiAlias = true
        paintDragLine.style = Paint.Style.STROKE
        paintDragLine.strokeWidth = 2f

        //拖动圆点paint
        paintCircle.color = Color.RED
        paintCircle.isAntiAlias = true
        paintCircle.style = Paint.Style.FILL_AND_STROKE
        paintCircle.strokeWidth = 4f

        //结果paint
        paintResult.color = Color.WHITE
        paintResult.isAntiAlias = true
        paintResult.style = Paint.Style.FILL
        paintResult.strokeWidth = 2f
        paintResult.textSize = 55f
    }

    /**
     * Fills the rectangle bounded by the four drag lines.
     */
    private fun drawBackground(canvas: Canvas?) {
        canvas?.drawRect(lastStarX, lastStarY, lastEndX, lastEndY, paintBackground)
    }

    /**
     * Lines span the whole view. Handles are centred on the bottom edge for the vertical lines and
     * on the right edge for the horizontal ones, so half of each circle lies outside the view.
     */
    private fun drawDragLines(canvas: Canvas?) {
        //竖线
        canvas?.drawLine(lastStarX, 0f, lastStarX, height.toFloat(), paintDragLine)
        canvas?.drawLine(lastEndX, 0f, lastEndX, height.toFloat(), paintDragLine)

        //横线
        canvas?.drawLine(0f, lastStarY, width.toFloat(), lastStarY, paintDragLine)
        canvas?.drawLine(0f, lastEndY, width.toFloat(), lastEndY, paintDragLine)

        //开始拖动圆点
        canvas?.drawCircle(lastStarX, height.toFloat(), radius, paintCircle)

        //结束拖动圆点
        canvas?.drawCircle(lastEndX, height.toFloat(), radius, paintCircle)

        //开始拖动圆点y
        canvas?.drawCircle(width.toFloat(), lastStarY, radius, paintCircle)

        //结束拖动圆点y
        canvas?.drawCircle(width.toFloat(), lastEndY, radius, paintCircle)

    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                val starX = event.x
                val starY = event.y
                // Each flag tests only one axis, so a press anywhere within radius of a line grabs
                // it, not just a press on its handle.
                canMoveStarX = starX <= lastStarX + radius && starX >= lastStarX - radius
                canMoveEndX = starX <= lastEndX + radius && starX >= lastEndX - radius
                canMoveStarY = starY <= lastStarY + radius && starY >= lastStarY - radius
                canMoveEndY = starY <= lastEndY + radius && starY >= lastEndY - radius
            }
            MotionEvent.ACTION_MOVE -> {
                if (canMoveStarX) {
                    // Keeps the start line in [0, lastEndX - 2 * radius]; e.g. radius 45 and
                    // lastEndX 600 stop a drag to 580 at 510.
                    lastStarX = if (event.x <= 0) 0f else if (event.x >= lastEndX - 2 * radius) (lastEndX - 2 * radius) else event.x
                } else if (canMoveEndX) {
                    // Keeps the end line in [lastStarX + 2 * radius, width].
                    lastEndX = if (event.x >= width) width.toFloat() else if (event.x <= lastStarX + 2 * radius) (lastStarX + 2 * radius) else event.x
                } else if (canMoveStarY) {
                    lastStarY = if (event.y <= 0) 0f else if (event.y >= lastEndY - 2 * radius) {
                        (lastEndY - 2 * radius)

                    } else {
                        event.y
                    }
                } else if (canMoveEndY) {
                    lastEndY = if (event.y >= height) {
                        height.toFloat()

                    } else if (event.y <= lastStarY + 2 * radius) {
                        (lastStarY + 2 * radius)
                    } else {
                        event.y
                    }

                }
                // Redraw and callback run on every move, even when no line is grabbed; the
                // callback then gets unchanged gaps.
                invalidate()
                // Gaps are reported in pixels; any conversion to millimetres is up to the
                // receiver.
                callback?.result(Math.abs(lastEndX - lastStarX), Math.abs(lastEndY - lastStarY))
            }
            MotionEvent.ACTION_UP -> {
            }
        }
        // Returning true for every event keeps later events of the gesture coming to this view.
        return true
    }

    /**
     * Gives the same gaps the callback receives, without waiting for a drag.
     */
    fun getPx(): Pair<Float, Float> {
        return Pair(Math.abs(lastEndX - lastStarX), Math.abs(lastEndY - lastStarY))
    }

    /**
     * Holds a single listener; setCallback replaces any earlier one.
     */
    private var callback: Callback? = null
    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {
        fun result(countX: Float, countY: Float)
    }

}
