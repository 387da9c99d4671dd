/*
 * Keeps one shared horizontal offset, offsetX, for the header and all rows. bind gives each
 * SwipeHorizontalScrollView the same onScrollXChanged lambda, so a scroll in any of them updates
 * offsetX and pushes it to the header and to every row attached at that moment. Rows bound later
 * are scrolled to the stored offset when they attach.
 */
package com.syrazo.nestle.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R

/**
 * A table: a vertical list whose rows each hold a SwipeHorizontalScrollView
 * (R.id.swipeHorizontalView). The head and all rows scroll sideways together; a row that comes
 * into view takes the current offset.
 */
class HorizontalRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.recyclerViewStyle) :
    RecyclerView(context, attrs, defStyleAttr) {

    private var headView: SwipeHorizontalScrollView? = null
    private var offsetX = 0

    init {
        addOnChildAttachStateChangeListener(object : OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                // Rows without a view of this id are skipped. Recycled rows are bound again on
                // each attach, so they pick up offsetX whatever offset they held before.
                view.findViewById<SwipeHorizontalScrollView>(R.id.swipeHorizontalView)?.let {
                    bind(it)
                    // The scroll is posted so it runs after the current attach pass rather than
                    // during it.
                    it.post { it.scrollTo(offsetX, 0) }
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {}
        })
    }

    /**
     * Call this for the header, which lives outside the list. It is the only view reached through
     * headView, because the loop in bind covers only attached children.
     */
    fun bindHeadScrollView(view: SwipeHorizontalScrollView) {
        headView = view
        bind(view)
    }

    private fun bind(view: SwipeHorizontalScrollView) {
        view.onScrollXChanged = { x ->
            if (x != offsetX) {
                offsetX = x
                headView?.scrollTo(offsetX, 0)
                // Only currently attached children are updated; rows that attach later are caught
                // by the attach listener instead.
                for (i in 0 until childCount) {
                    getChildAt(i).findViewById<SwipeHorizontalScrollView>(R.id.swipeHorizontalView)?.scrollTo(offsetX, 0)
                }
            }
        }
    }
}
