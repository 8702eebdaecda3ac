/*
 * Draws a two-handle ruler with ticks spaced in physical millimetres and reports the pixel
 * distance between the handles. Each constructor converts dp sizes, builds the paints and places
 * both handles. onSizeChanged fits the background gradient to the view height. onDraw paints the
 * shaded span between the handles, then ticks and labels along the top and bottom edges, then the
 * two handle lines. onTouchEvent picks the grabbed handle on ACTION_DOWN, moves and clamps it on
 * ACTION_MOVE, redraws, and passes the new gap to the registered Callback; lastX and lastX2 are
 * the state shared by drawing, touch handling and getPx.
 */
package com.elmemex.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.elmemex.base.util.DeviceUtils
import kotlin.math.abs

/**
 * 两点标记尺,只用作测量长度
 */
class CustomRulerView : View {
    private var callback: Callback? = null

    lateinit var mContext: Context
    /**
     * Pixels in one physical millimetre, taken from the display's horizontal density; every tick
     * is spaced by this amount, e.g. at 400 dpi it is 400 / 25.4 ≈ 15.7 px.
     */
    private val xmm = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_MM,
        1f,
        resources.displayMetrics
    )
    /**
     * Pixels in one tenth of an inch, e.g. 400 dpi gives 400 / 10 = 40 px.
     */
    private val xinch = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_IN,
        1f,
        resources.displayMetrics
    ) / 10

    /**
     * Placeholder values; every constructor replaces them with the number of millimetre or
     * tenth-inch steps that fit across the screen width minus both margins.
     */
    private var rulerLength = 100
    private var rulerInchLength = 100
    private val lineLong: Int
    private val lineMiddle: Int
    private val lineMin: Int
    /**
     * Half-width of the touch zone around each handle line; twice this value is the smallest gap
     * the two handles may close to.
     */
    private val radius: Float
    /**
     * Inset on each side: tick 0 sits here, and the right handle cannot pass width minus this
     * value.
     */
    private var leftRightMargin: Float
    /**
     * X positions in view pixels of the left and right handle lines; they start with lastX <
     * lastX2, and onTouchEvent keeps them at least 2 * radius apart.
     */
    private var lastX = 0f
    private var lastX2 = 0f
    /**
     * Which handle the current gesture grabbed; set on ACTION_DOWN and read on each ACTION_MOVE.
     */
    private var canMove = false
    private var canMove2 = false
    private val paintLines: Paint
    private val paintText: Paint
    private val paintDragLine: Paint
    private val paintCircle: Paint
    private val paintResult: Paint
    private val paintBackground: Paint
    private var widthPixels = 0

    /**
     * Line lengths, radius and margin come from dp, while tick spacing uses xmm so it stays
     * physical. The right handle starts at ten times the margin, e.g. a 30 dp margin puts it at
     * 300 dp, leaving a 270 dp initial gap.
     */
    constructor(context: Context) : super(context) {
        mContext = context
        lineLong = DeviceUtils.dp2px(context, 20f)
        lineMiddle = DeviceUtils.dp2px(context, 15f)
        lineMin = DeviceUtils.dp2px(context, 10f)
        radius = DeviceUtils.dp2px(context, 15f).toFloat()
        leftRightMargin = DeviceUtils.dp2px(context, 30f).toFloat()
        lastX = leftRightMargin
        lastX2 = leftRightMargin * 10
        paintLines = Paint()
        paintText = Paint()
        paintDragLine = Paint()
        paintCircle = Paint()
        paintResult = Paint()
        paintBackground = Paint()

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        widthPixels = displayMetrics.widthPixels
        // Uses the real display width, not the view's measured width, and truncates with toInt;
        // e.g. 1080 px with 80 px margins and xmm of 16 gives (1080 - 160) / 16 = 57.5, stored as
        // 57.
        rulerLength = ((widthPixels - leftRightMargin * 2) / xmm).toInt()
        rulerInchLength = ((widthPixels - leftRightMargin * 2) / xinch).toInt()
        Log.e("MyView", "rulerInchLength==$rulerInchLength")

        paintLines.color = Color.GRAY
        paintLines.isAntiAlias = true
        paintLines.style = Paint.Style.STROKE
        paintLines.strokeWidth = 1f

        paintText.color = Color.GRAY
        paintText.isAntiAlias = true
        paintText.style = Paint.Style.FILL
        paintText.strokeWidth = 1f
        paintText.textSize = DeviceUtils.dp2px(context, 10f).toFloat()

        paintDragLine.color = Color.parseColor("#FF9436")
        paintDragLine.isAntiAlias = true
        paintDragLine.style = Paint.Style.STROKE
        paintDragLine.strokeWidth = 2f

        paintCircle.color = Color.RED
        paintCircle.isAntiAlias = true
        paintCircle.style = Paint.Style.FILL_AND_STROKE
        paintCircle.strokeWidth = 4f

        paintResult.color = Color.WHITE
        paintResult.isAntiAlias = true
        paintResult.style = Paint.Style.FILL
        paintResult.strokeWidth = 2f
        paintResult.textSize = 55f
    }

    /**
     * Layout-inflation constructor; performs the same setup as the single-argument constructor and
     * reads nothing from attrs itself.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContext = context
        lineLong = DeviceUtils.dp2px(context, 20f)
        lineMiddle = DeviceUtils.dp2px(context, 15f)
        lineMin = DeviceUtils.dp2px(context, 10f)
        radius = DeviceUtils.dp2px(context, 15f).toFloat()
        leftRightMargin = DeviceUtils.dp2px(context, 30f).toFloat()
        lastX = leftRightMargin
        lastX2 = leftRightMargin * 10
        paintLines = Paint()
        paintText = Paint()
        paintDragLine = Paint()
        paintCircle = Paint()
        paintResult = Paint()
        paintBackground = Paint()

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        widthPixels = displayMetrics.widthPixels
        rulerLength = ((widthPixels - leftRightMargin * 2) / xmm).toInt()
        rulerInchLength = ((widthPixels - leftRightMargin * 2) / xinch).toInt()
        Log.e("MyView", "rulerInchLength==$rulerInchLength")

        paintLines.color = Color.GRAY
        paintLines.isAntiAlias = true
        paintLines.style = Paint.Style.STROKE
        paintLines.strokeWidth = 1f

        paintText.color = Color.GRAY
        paintText.isAntiAlias = true
        paintText.style = Paint.Style.FILL
        paintText.strokeWidth = 1f
        paintText.textSize = DeviceUtils.dp2px(context, 10f).toFloat()

        paintDragLine.color = Color.parseColor("#FF9436")
        paintDragLine.isAntiAlias = true
        paintDragLine.style = Paint.Style.STROKE
        paintDragLine.strokeWidth = 2f

        paintCircle.color = Color.RED
        paintCircle.isAntiAlias = true
        paintCircle.style = Paint.Style.FILL_AND_STROKE
        paintCircle.strokeWidth = 4f

        paintResult.color = Color.WHITE
        paintResult.isAntiAlias = true
        paintResult.style = Paint.Style.FILL
        paintResult.strokeWidth = 2f
        paintResult.textSize = 55f
    }

    /**
     * Same setup again, with defStyleAttr passed only to View.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        mContext = context
        lineLong = DeviceUtils.dp2px(context, 20f)
        lineMiddle = DeviceUtils.dp2px(context, 15f)
        lineMin = DeviceUtils.dp2px(context, 10f)
        radius = DeviceUtils.dp2px(context, 15f).toFloat()
        leftRightMargin = DeviceUtils.dp2px(context, 30f).toFloat()
        lastX = leftRightMargin
        lastX2 = leftRightMargin * 10
        paintLines = Paint()
        paintText = Paint()
        paintDragLine = Paint()
        paintCircle = Paint()
        paintResult = Paint()
        paintBackground = Paint()

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        widthPixels = displayMetrics.widthPixels
        rulerLength = ((widthPixels - leftRightMargin * 2) / xmm).toInt()
        rulerInchLength = ((widthPixels - leftRightMargin * 2) / xinch).toInt()
        Log.e("MyView", "rulerInchLength==$rulerInchLength")

        paintLines.color = Color.GRAY
        paintLines.isAntiAlias = true
        paintLines.style = Paint.Style.STROKE
        paintLines.strokeWidth = 1f

        paintText.color = Color.GRAY
        paintText.isAntiAlias = true
        paintText.style = Paint.Style.FILL
        paintText.strokeWidth = 1f
        paintText.textSize = DeviceUtils.dp2px(context, 10f).toFloat()

        paintDragLine.color = Color.parseColor("#FF9436")
        paintDragLine.isAntiAlias = true
        paintDragLine.style = Paint.Style.STROKE
        paintDragLine.strokeWidth = 2f

        paintCircle.color = Color.RED
        paintCircle.isAntiAlias = true
        paintCircle.style = Paint.Style.FILL_AND_STROKE
        paintCircle.strokeWidth = 4f

        paintResult.color = Color.WHITE
        paintResult.isAntiAlias = true
        paintResult.style = Paint.Style.FILL
        paintResult.strokeWidth = 2f
        paintResult.textSize = 55f
    }

    /**
     * The gradient runs from y = 0 to the current height, so it is rebuilt on every size change;
     * paintBackground has no shader until this runs.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val colors =
            intArrayOf(Color.parseColor("#3effffff"), Color.parseColor("#3eFEB68D"))
        val linearGradient = LinearGradient(
            0f,
            0f,
            0f,
            height.toFloat(),
            colors,
            null,
            Shader.TileMode.MIRROR
        )
        paintBackground.shader = linearGradient
    }

    /**
     * Order matters: the shaded span is painted first so ticks, labels and handle lines land on
     * top of it.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawOuter(canvas)
        drawTopLines(canvas)
        drawBottomLines(canvas)
        drawDragLines(canvas)
        drawResult(canvas)
    }

    private fun drawOuter(canvas: Canvas?) {
        // Shades only the area between the two handles, at full view height.
        canvas?.drawRect(lastX, 0f, lastX2, height.toFloat(), paintBackground)
    }

    /**
     * Walks i = 0, 1, 2 and so on, placing tick i at leftRightMargin + i * xmm; because the loop
     * tests the previous tick's x, drawing stops after the first tick at or past width -
     * leftRightMargin.
     */
    @SuppressLint("DrawAllocation")
    private fun drawTopLines(canvas: Canvas?) {
        var startX = 0f
        var i = 0
        while (startX < width - leftRightMargin) {
            var stopY = 0
            startX = leftRightMargin + xmm * i
            // Every tenth tick gets the long length and the label i / 10, e.g. i = 30 draws a long
            // tick labelled 3, i = 25 a middle tick and i = 27 a short one.
            if (i % 10 == 0) {
                stopY = lineLong
                // Subtracting half the text width centres the label on its tick; the baseline sits
                // 50 px below the long tick's end.
                val textWidth = paintText.measureText((i / 10).toString())
                canvas?.drawText(
                    (i / 10).toString(),
                    startX - textWidth / 2,
                    (lineLong + 50).toFloat(),
                    paintText
                )
            } else if (i % 5 == 0) {
                stopY = lineMiddle
            } else if (i % 5 != 0) {
                stopY = lineMin
            }
            canvas?.drawLine(startX, 0f, startX, stopY.toFloat(), paintLines)
            i++
        }
    }

    /**
     * Mirrors drawTopLines along the bottom edge, with each tick growing upward from height.
     */
    @SuppressLint("DrawAllocation")
    private fun drawBottomLines(canvas: Canvas?) {
        var startX = 0f
        var i = 0
        while (startX < width - leftRightMargin) {
            var startY = 0
            startX = leftRightMargin + xmm * i
            if (i % 10 == 0) {
                // save and restore confine the 180° turn to the label, so the label is drawn
                // upside down while the tick lines stay unrotated; the pivot is the tick's x, so
                // the centred label stays centred.
                canvas?.save()
                val textWidth = paintText.measureText((i / 10).toString())
                canvas?.rotate(
                    180f,
                    startX,
                    (height - lineLong - 50).toFloat()
                )
                canvas?.drawText(
                    (i / 10).toString(),
                    startX - textWidth / 2,
                    (height - lineLong - 50).toFloat(),
                    paintText
                )
                canvas?.restore()
                startY = height - lineLong
            } else if (i % 5 == 0) {
                startY = height - lineMiddle
            } else if (i % 5 != 0) {
                startY = height - lineMin
            }

            canvas?.drawLine(startX, startY.toFloat(), startX, height.toFloat(), paintLines)
            i++
        }
    }

    /**
     * Each handle is drawn as a full-height line at its x.
     */
    private fun drawDragLines(canvas: Canvas?) {
        //画
        canvas?.drawLine(lastX, 0f, lastX, height.toFloat(), paintDragLine)
        canvas?.drawLine(lastX2, 0f, lastX2, height.toFloat(), paintDragLine)
    }

    /**
     * Always returns true, so the view keeps receiving the rest of the gesture after ACTION_DOWN.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                val x1 = event.x

                // A handle is grabbed when the touch lands within radius of its line; if the touch
                // falls in both zones, both flags become true and ACTION_MOVE moves only the left
                // handle, because it tests canMove first.
                canMove = (x1 <= lastX + radius) && (x1 >= lastX - radius)
                canMove2 = (x1 <= lastX2 + radius) && (x1 >= lastX2 - radius)
            }
            MotionEvent.ACTION_MOVE -> {
                if (canMove) {
                    // Clamped between the left margin and 2 * radius short of the right handle;
                    // e.g. with radius 45 px and lastX2 = 500, a drag to 480 stops at 410.
                    lastX = when {
                        event.x <= leftRightMargin -> {
                            leftRightMargin
                        }
                        event.x >= lastX2 - radius * 2 -> {
                            lastX2 - radius * 2
                        }
                        else -> {
                            event.x
                        }
                    }

                    invalidate()
                } else if (canMove2) {
                    // Clamped between 2 * radius past the left handle and the right margin; the
                    // margin test comes first, so it wins if both bounds apply.
                    lastX2 = when {
                        event.x >= width - leftRightMargin -> {
                            width - leftRightMargin
                        }
                        event.x <= lastX + radius * 2 -> {
                            lastX + radius * 2
                        }
                        else -> {
                            event.x
                        }
                    }
                    invalidate()
                }
                // Runs on every move event, even when no handle was grabbed, and reports the gap
                // in pixels.
                callback?.result(abs(lastX2 - lastX))
            }
        }
        return true
    }

    /**
     * Returns the same pixel gap the callback receives; before any drag it equals 9 *
     * leftRightMargin.
     */
    fun getPx() = abs(lastX2 - lastX)

    /**
     * Only one listener is held, and a later call replaces it.
     */
    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    private fun drawResult(canvas: Canvas?) {
    }

    /**
     * Receives the gap between the handles in pixels after each ACTION_MOVE.
     */
    interface Callback {
        fun result(count: Float)
    }
}
