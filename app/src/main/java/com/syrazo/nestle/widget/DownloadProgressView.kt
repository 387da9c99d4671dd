/*
 * Circular download indicator that draws a thin grey ring with a thicker gradient arc over it, the
 * arc's length following a progress value read as a percentage. The paints are built once in init.
 * onSizeChanged replaces the arc's gradient, because width and height are still zero at
 * construction. onDraw completes the arc bounds from the current size. setProgress stores the
 * value and invalidates the view, so the next draw sweeps the new angle.
 */
package com.syrazo.nestle.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.zhusx.kotlin.dp

class DownloadProgressView : View {
    private var mStrokeWidth: Float = 0.toFloat() // 画笔宽度
    private lateinit var mProgressPaint: Paint // 圆环进度画笔
    private lateinit var mProgressBgPaint: Paint // 圆环背景画笔
    private lateinit var mRectF: RectF // 圆环
    private var progress: Int = 0 // 进度

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context)
    }

    private fun init(context: Context) {
        mStrokeWidth = 5.dp().toFloat()
        //进度画笔
        mProgressPaint = Paint()
        mProgressPaint.isAntiAlias = true
        // The arc is twice as wide as the background ring, for example 10dp against 5dp.
        mProgressPaint.strokeWidth = mStrokeWidth * 2
        mProgressPaint.style = Paint.Style.STROKE
        mProgressPaint.color = Color.parseColor("#00B2F7")
        mProgressPaint.strokeCap = Paint.Cap.ROUND

        // The view has no size yet, so this gradient spans zero length; onSizeChanged installs the
        // real one.
        val gradient = LinearGradient(0f, 0f, this.width.toFloat(), this.height.toFloat(), Color.parseColor("#1D95FA"), Color.parseColor("#00B2F7"), Shader.TileMode.MIRROR)

        mProgressPaint.shader = gradient //线性渐变色颜色
        //背景画笔
        mProgressBgPaint = Paint()
        mProgressBgPaint.isAntiAlias = true
        mProgressBgPaint.style = Paint.Style.STROKE
        mProgressBgPaint.strokeWidth = mStrokeWidth
        mProgressBgPaint.color = Color.parseColor("#EFEFEF")
        mRectF = RectF()
        // The arc bounds are inset by the stroke width; right and bottom depend on the view size
        // and are set in onDraw.
        mRectF.left = mStrokeWidth
        mRectF.top = mStrokeWidth
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mProgressPaint.shader = LinearGradient(0f, 0f, w.toFloat(), h.toFloat(), Color.parseColor("#1D95FA"), Color.parseColor("#00B2F7"), Shader.TileMode.MIRROR)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        mRectF.right = (width - mStrokeWidth)
        mRectF.bottom = (height - mStrokeWidth)
        canvas.drawCircle(width / 2 - mStrokeWidth / 4, width / 2 - mStrokeWidth / 4, width / 2 - mStrokeWidth, mProgressBgPaint)
        // Progress is a share of a full turn starting at the top (-90 degrees), for example 25
        // gives 90 degrees, a clockwise quarter; values are not clamped.
        val sweepAngle = progress.toFloat() / 100 * 360
        canvas.drawArc(mRectF, -90f, sweepAngle, false, mProgressPaint)
    }

    fun setProgress(progress: Int) {
        // Invalidating schedules onDraw, which recomputes the sweep from this value.
        this.progress = progress
        invalidate()
    }
}
