// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** A ViewPager adapter: one page per item, each inflated from the given layout. */
public abstract class _BasePagerAdapter<T> extends PagerAdapter {
    private final int mLayoutId;
    private final List<T> mList = new ArrayList<>();

    public _BasePagerAdapter(int layoutId, List<T> list) {
        this.mLayoutId = layoutId;
        if (list != null) mList.addAll(list);
    }

    public abstract void bindViewHolder(_ViewsHolder holder, int position, T item);

    @Override
    public int getCount() {
        return mList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(mLayoutId, container, false);
        bindViewHolder(new _ViewsHolder(view), position, mList.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public static class _ViewsHolder {
        public final View rootView;
        private final SparseArray<View> views = new SparseArray<>();

        public _ViewsHolder(View rootView) {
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
