package com.syrazo.nestle.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper

/**
 * A frame layout whose top child (when it has more than one, e.g. a floating button over a list)
 * the user can drag anywhere inside it; the child stays where it is dropped, and a tap still
 * clicks it.
 */
class DragFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private var dragged: View? = null
    private var dragLeft = 0
    private var dragTop = 0

    private val dragHelper = ViewDragHelper.create(this, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int) = childCount > 1 && child == getChildAt(childCount - 1)

        override fun getViewHorizontalDragRange(child: View) = width - child.width

        override fun getViewVerticalDragRange(child: View) = height - child.height

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) =
            left.coerceIn(paddingLeft, maxOf(paddingLeft, width - paddingRight - child.width))

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int) =
            top.coerceIn(paddingTop, maxOf(paddingTop, height - paddingBottom - child.height))

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            dragged = releasedChild
            dragLeft = releasedChild.left
            dragTop = releasedChild.top
        }
    })

    override fun onInterceptTouchEvent(ev: MotionEvent) = dragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        return true
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // A relayout keeps the dragged child where it was dropped.
        dragged?.takeIf { it.parent == this }?.let { it.layout(dragLeft, dragTop, dragLeft + it.measuredWidth, dragTop + it.measuredHeight) }
    }
}
