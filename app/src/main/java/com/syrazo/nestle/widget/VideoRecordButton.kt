/*
 * A circular record button that counts up once per second and shows the count as a sweep around a
 * ring. startRecord posts the `run` Runnable, which raises `progress`, schedules itself again one
 * second later and passes the new value to setProgress. setProgress redraws the view and reports
 * to the Callback, and endRecord cancels the pending Runnable and resets the state. onDraw reads
 * the shared `progress` and `isStart` fields to choose between an idle circle and a recording
 * square, and to size the arc.
 */
package com.syrazo.nestle.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.zhusx.kotlin.dp

class VideoRecordButton : View {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context)
    }

    companion object {
        /** 进度总值 */
        val MAX_PROGRESS = 60
    }

    private var mStrokeWidth: Float = dp(2).toFloat()
    private lateinit var mRecordPaint: Paint
    private lateinit var mBgPaint: Paint

    private lateinit var mRectF: RectF

    private var progress = 0
    private var isStart = false

    private fun init(context: Context) {
        mRecordPaint = Paint().apply {
            isAntiAlias = true
        }
        mRecordPaint.strokeWidth = mStrokeWidth
        mRecordPaint.style = Paint.Style.STROKE

        mBgPaint = Paint().apply {
            isAntiAlias = true
        }
        mBgPaint.style = Paint.Style.FILL
        mBgPaint.color = Color.parseColor("#00B2F8")

        mRectF = RectF()
        // Insetting by half the stroke width keeps the stroked ring inside the view; right and
        // bottom are set in onDraw, once the size is known.
        mRectF.left = mStrokeWidth / 2 + 0f
        mRectF.top = mStrokeWidth / 2 + 0f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        mRectF.right = width - mStrokeWidth * 2 / 2
        mRectF.bottom = height - mStrokeWidth * 2 / 2
        mRecordPaint.color = Color.WHITE
        canvas.drawArc(mRectF, -90f, 360f, false, mRecordPaint)

        if (!isStart) {
            // Both centre coordinates and the radius come from width. For example, a width of 200
            // and a stroke of 4 give a centre of 199 and a radius of 88.
            canvas.drawCircle(width / 2 - mStrokeWidth / 4, width / 2 - mStrokeWidth / 4, (width - 6 * mStrokeWidth) / 2, mBgPaint)
        } else {
            canvas.drawRoundRect(
                    width / 2 - dp(14).toFloat(), width / 2 - dp(14).toFloat(),
                    width / 2 + dp(14).toFloat(), width / 2 + dp(14).toFloat(),
                    dp(8).toFloat(), dp(8).toFloat(),
                    mBgPaint
            )
        }

        mRecordPaint.color = Color.parseColor("#00B2F8")
        // The arc starts at the top, at -90 degrees. For example, progress 15 gives 15/60 × 360 =
        // 90 degrees, a quarter ring.
        val sweepAngle: Float = (progress / MAX_PROGRESS.toFloat()) * 360
        canvas.drawArc(mRectF, -90f, sweepAngle, false, mRecordPaint)
    }

    private var callback: Callback? = null

    interface Callback {
        fun progress(isStart: Boolean, progress: Int)
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
        // The callback receives the current recording flag along with the value.
        callback?.progress(isStart, progress)
    }

    fun startRecord() {
        if (isStart)
            return
        isStart = true
        progress = 0
        // Removing first keeps a single tick chain running, even if an earlier post is still
        // pending.
        removeCallbacks(run)
        post(run)
    }

    fun endRecord() {
        if (!isStart)
            return
        isStart = false
        progress = 0
        removeCallbacks(run)
        invalidate()
    }

    private val run = object : Runnable {
        override fun run() {
            progress++
            if (progress <= MAX_PROGRESS) {
                // The next tick is scheduled before notifying, so tick 60 still schedules one more
                // run. That run raises progress to 61, then only resets it to 0, with no redraw or
                // callback.
                postDelayed(this, 1000)
                setProgress(progress)
            } else {
                progress = 0
            }
        }
    }
}
