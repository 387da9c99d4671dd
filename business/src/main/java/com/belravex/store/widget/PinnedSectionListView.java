/*
 * Each scroll event calls updatePinnedView, which walks back from the first visible position to
 * the nearest title row. It builds a separate copy of that row through the adapter and works out
 * how far the next title has pushed it up. dispatchDraw then draws the copy over the list's
 * children. pinnedView, pinnedPosition and pinnedOffset carry this state from the scroll step to
 * the draw step.
 */
package com.belravex.store.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the title row of the section being scrolled through pinned at its top;
 * the next title pushes it out. The adapter tells which view types are titles.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    /**
     * -1 means no title is pinned; setAdapter resets to it so a row built by a previous adapter is
     * dropped.
     */
    private int pinnedPosition = -1;
    private int pinnedOffset;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updatePinnedView(firstVisibleItem);
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    private void updatePinnedView(int firstVisibleItem) {
        ListAdapter listAdapter = getAdapter();
        // Before the first layout the width is 0, so nothing can be measured; no title is pinned
        // until a later scroll.
        if (!(listAdapter instanceof PinnedSectionListAdapter) || listAdapter.getCount() == 0 || getWidth() == 0) {
            pinnedView = null;
            return;
        }
        PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) listAdapter;
        int section = -1;
        // The start is clamped to the last index so getItemViewType is never asked for a position
        // past the data.
        for (int i = Math.min(firstVisibleItem, adapter.getCount() - 1); i >= 0; i--) {
            if (adapter.isItemViewTypePinned(adapter.getItemViewType(i))) {
                section = i;
                break;
            }
        }
        if (section < 0) {
            pinnedView = null;
            pinnedPosition = -1;
            invalidate();
            return;
        }
        // The copy is rebuilt only when the section changes, so getView is not called on every
        // scroll event.
        if (section != pinnedPosition || pinnedView == null) {
            pinnedView = adapter.getView(section, null, this);
            // The width matches the list's content area inside the padding; the height is left
            // unconstrained so the row takes its natural height.
            pinnedView.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        // the next title row, once it reaches the pinned one, pushes it up
        pinnedOffset = 0;
        // Child i shows position firstVisibleItem + i. For example, a pinned height of 40 and a
        // next title top of 25 give pinnedOffset -15, so the pinned row is drawn 15 px higher.
        for (int i = 1; i < getChildCount(); i++) {
            int position = firstVisibleItem + i;
            if (position < adapter.getCount() && adapter.isItemViewTypePinned(adapter.getItemViewType(position))) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                if (top < pinnedView.getHeight()) pinnedOffset = top - pinnedView.getHeight();
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            canvas.save();
            // The clip keeps the pinned row, when it is pushed up, from drawing into the top
            // padding.
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            drawChild(canvas, pinnedView, getDrawingTime());
            canvas.restore();
        }
    }
}
