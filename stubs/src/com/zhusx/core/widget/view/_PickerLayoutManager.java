// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.widget.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A wheel picker: shows {@code itemCount} rows, snaps a row to the middle, shrinks and fades the
 * others (down to {@code scale} and {@code alpha} at the edge), and reports the row that settles
 * in the middle.
 */
public class _PickerLayoutManager extends LinearLayoutManager {
    public interface OnSelectedViewListener {
        void onSelectedView(View view, int position);
    }

    private final int itemCount;
    private final float scale;
    private final float alpha;
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private RecyclerView recyclerView;
    private OnSelectedViewListener listener;
    private int selected = RecyclerView.NO_POSITION;

    public _PickerLayoutManager(Context context, int orientation, boolean reverseLayout, int itemCount, float scale, float alpha) {
        super(context, orientation, reverseLayout);
        this.itemCount = itemCount;
        this.scale = scale;
        this.alpha = alpha;
    }

    public void _setOnSelectedViewListener(OnSelectedViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        view.setClipToPadding(false);
        snapHelper.attachToRecyclerView(view);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        if (recyclerView != null && getItemCount() > 0 && itemCount > 0) {
            // the view is itemCount rows tall (or wide), measured from the first row
            View first = recycler.getViewForPosition(0);
            measureChildWithMargins(first, 0, 0);
            int size = (getOrientation() == VERTICAL ? first.getMeasuredHeight() : first.getMeasuredWidth()) * itemCount;
            int pad = size / 2 - (getOrientation() == VERTICAL ? first.getMeasuredHeight() : first.getMeasuredWidth()) / 2;
            recycler.recycleView(first);
            if (getOrientation() == VERTICAL) {
                recyclerView.setPadding(0, pad, 0, pad);
                heightSpec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
            } else {
                recyclerView.setPadding(pad, 0, pad, 0);
                widthSpec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(recycler, state, widthSpec, heightSpec);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        transformChildren();
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (selected == RecyclerView.NO_POSITION) notifySelected();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) notifySelected();
    }

    private void notifySelected() {
        View view = snapHelper.findSnapView(this);
        if (view == null) return;
        selected = getPosition(view);
        if (listener != null) listener.onSelectedView(view, selected);
    }

    private void transformChildren() {
        boolean vertical = getOrientation() == VERTICAL;
        float center = (vertical ? getHeight() : getWidth()) / 2f;
        if (center <= 0) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCenter = vertical ? (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f
                    : (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            float fraction = Math.min(1f, Math.abs(childCenter - center) / center);
            float s = 1f - (1f - scale) * fraction;
            child.setScaleX(s);
            child.setScaleY(s);
            child.setAlpha(1f - (1f - alpha) * fraction);
        }
    }
}
