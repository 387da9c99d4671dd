// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.widget.view;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Spacing between list or grid items, set per item view type: a horizontal gap between columns, a
 * vertical gap between rows, and whether the outer left/right and top/bottom edges get the gap too.
 * Items of a view type with no setting get no spacing.
 */
public class _ItemDecoration extends RecyclerView.ItemDecoration {
    private final SparseArray<int[]> props;

    private _ItemDecoration(SparseArray<int[]> props) {
        this.props = props;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || parent.getAdapter() == null) return;
        int[] p = props.get(parent.getAdapter().getItemViewType(position));
        if (p == null) return;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int spanCount = 1, column = 0, row = position;
        boolean vertical = true;
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) lm;
            spanCount = grid.getSpanCount();
            column = grid.getSpanSizeLookup().getSpanIndex(position, spanCount);
            row = grid.getSpanSizeLookup().getSpanGroupIndex(position, spanCount);
            vertical = grid.getOrientation() == RecyclerView.VERTICAL;
        } else if (lm instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) lm).getSpanCount();
            column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            row = position < spanCount ? 0 : 1;
            vertical = ((StaggeredGridLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL;
        } else if (lm instanceof LinearLayoutManager) {
            vertical = ((LinearLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL;
        }
        // across: the gap between columns (or rows of a horizontal list); along: between rows
        int across = vertical ? p[0] : p[1], along = vertical ? p[1] : p[0];
        boolean acrossEdge = vertical ? p[2] == 1 : p[3] == 1, alongEdge = vertical ? p[3] == 1 : p[2] == 1;
        int start, end;
        if (acrossEdge) {
            start = across - column * across / spanCount;
            end = (column + 1) * across / spanCount;
        } else {
            start = column * across / spanCount;
            end = across - (column + 1) * across / spanCount;
        }
        int before = alongEdge ? (row == 0 ? along : 0) : (row == 0 ? 0 : along);
        int after = alongEdge ? along : 0;
        if (vertical) {
            outRect.set(start, before, end, after);
        } else {
            outRect.set(before, start, after, end);
        }
    }

    public static class Builder {
        private final SparseArray<int[]> props = new SparseArray<>();

        public TypeBuilder type(int viewType) {
            return new TypeBuilder(this, viewType);
        }

        public _ItemDecoration build() {
            return new _ItemDecoration(props);
        }
    }

    public static class TypeBuilder {
        private final Builder parent;
        private final int viewType;
        private int[] prop = {0, 0, 0, 0};

        TypeBuilder(Builder parent, int viewType) {
            this.parent = parent;
            this.viewType = viewType;
        }

        /** Gaps in pixels; the flags add the gap on the left/right and top/bottom edges too. */
        public TypeBuilder prop(int horizontalSpace, int verticalSpace, boolean horizontalEdge, boolean verticalEdge) {
            prop = new int[]{horizontalSpace, verticalSpace, horizontalEdge ? 1 : 0, verticalEdge ? 1 : 0};
            return this;
        }

        public Builder buildType() {
            parent.props.put(viewType, prop);
            return parent;
        }
    }
}
