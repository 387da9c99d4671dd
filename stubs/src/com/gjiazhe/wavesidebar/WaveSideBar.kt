// Stand-in for WaveSideBar (com.gjiazhe.wavesidebar): a vertical index bar of A-Z and #; touching or dragging over
// it tells the listener which index item is under the finger (without the wave animation).
package com.gjiazhe.wavesidebar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class WaveSideBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    fun interface OnSelectIndexItemListener {
        fun onSelectIndexItem(index: String)
    }

    /**
     * The items are fixed to A to Z and #, while the library's WaveSideBar also lets them be set
     * with setIndexItems.
     */
    private val indexItems = ('A'..'Z').map { it.toString() } + "#"
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.scaledDensity
    }
    private var listener: OnSelectIndexItemListener? = null
    private var current = -1

    fun setOnSelectIndexItemListener(listener: OnSelectIndexItemListener?) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val itemHeight = (height - paddingTop - paddingBottom).toFloat() / indexItems.size
        val x = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        indexItems.forEachIndexed { i, item ->
            val baseline = paddingTop + itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2
            canvas.drawText(item, x, baseline, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val inner = height - paddingTop - paddingBottom
                if (inner > 0) {
                    val index = ((event.y - paddingTop) * indexItems.size / inner).toInt().coerceIn(0, indexItems.size - 1)
                    // The listener hears each new item as the finger moves; the library can also
                    // be set to answer only when the finger lifts.
                    if (index != current) {
                        current = index
                        listener?.onSelectIndexItem(indexItems[index])
                    }
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                current = -1
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
