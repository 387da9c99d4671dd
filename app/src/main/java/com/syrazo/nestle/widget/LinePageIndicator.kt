package com.syrazo.nestle.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A row of short lines under a banner, one per page; the current page's line is opaque. With one
 * page or none nothing is drawn.
 */
class LinePageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val lineWidth = 12 * density
    private val gap = 4 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 2 * density
        strokeCap = Paint.Cap.ROUND
    }
    private var count = 0
    private var current = 0

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            current = if (count > 0) position % count else 0
            invalidate()
        }
    }

    fun setupWithViewPager(viewPager: ViewPager?) {
        viewPager ?: return
        viewPager.removeOnPageChangeListener(pageListener)
        viewPager.addOnPageChangeListener(pageListener)
        count = viewPager.adapter?.count ?: 0
        current = if (count > 0) viewPager.currentItem % count else 0
        requestLayout()
        invalidate()
    }

    /** As tall as one line (plus padding), as wide as the row of lines unless the layout says more. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val lines = if (count > 0) count * lineWidth + (count - 1) * gap else 0f
        setMeasuredDimension(
            resolveSize(lines.toInt() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(paint.strokeWidth.toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (count <= 1) return
        val total = count * lineWidth + (count - 1) * gap
        var x = (width - total) / 2
        val y = height / 2f
        for (i in 0 until count) {
            paint.color = if (i == current) Color.WHITE else 0x80FFFFFF.toInt()
            canvas.drawLine(x, y, x + lineWidth, y, paint)
            x += lineWidth + gap
        }
    }
}
