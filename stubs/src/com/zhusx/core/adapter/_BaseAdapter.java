// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A ListView adapter over a list of items, one layout per view type, rows reused by holder. */
public abstract class _BaseAdapter<T> extends BaseAdapter {
    protected final List<T> mList = new ArrayList<>();
    private final int mLayoutId;

    public _BaseAdapter(int layoutId) {
        this.mLayoutId = layoutId;
    }

    public _BaseAdapter(int layoutId, List<T> list) {
        this(layoutId);
        if (list != null) mList.addAll(list);
    }

    public abstract void bindViewHolder(ViewHolder holder, int position, T item);

    protected int getLayoutResource(int viewType) {
        return mLayoutId;
    }

    public void _setItemToUpdate(List<T> list) {
        mList.clear();
        if (list != null) mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutResource(getItemViewType(position)), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindViewHolder(holder, position, getItem(position));
        return convertView;
    }

    public static class ViewHolder {
        public final View rootView;
        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View rootView) {
            this.rootView = rootView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = rootView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }
    }
}
