// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.widget.view;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zhusx.core.adapter._BaseRecyclerAdapter;

/**
 * Keeps the header row of the section at the top of the list drawn over the list; the next
 * header pushes it up. Header rows are those the _BaseRecyclerAdapter names in isPinnedPosition.
 */
public class _PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {
    private RecyclerView.ViewHolder holder;
    private int holderType = -1;

    @Override
    @SuppressWarnings("unchecked")
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!(parent.getAdapter() instanceof _BaseRecyclerAdapter) || parent.getChildCount() == 0) return;
        _BaseRecyclerAdapter adapter = (_BaseRecyclerAdapter) parent.getAdapter();
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (first == RecyclerView.NO_POSITION) return;
        int pinned = -1;
        for (int i = first; i >= 0; i--) {
            if (adapter.isPinnedPosition(i)) {
                pinned = i;
                break;
            }
        }
        if (pinned < 0) return;
        int type = adapter.getItemViewType(pinned);
        if (holder == null || holderType != type) {
            holder = adapter.createViewHolder(parent, type);
            holderType = type;
        }
        adapter.bindViewHolder(holder, pinned);
        View header = holder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

        int top = parent.getPaddingTop();
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && position > pinned && adapter.isPinnedPosition(position)) {
                top = Math.min(top, child.getTop() - header.getHeight());
                break;
            }
        }
        c.save();
        c.translate(parent.getPaddingLeft(), top);
        header.draw(c);
        c.restore();
    }
}
