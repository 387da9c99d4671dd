// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.adapter;

import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A RecyclerView adapter over a list of items, one layout per view type. When the list is empty
 * and an empty layout is given, that layout is shown as the only row.
 */
public abstract class _BaseRecyclerAdapter<T> extends RecyclerView.Adapter<_ViewHolder> {
    private static final int TYPE_EMPTY = -0x7EEE;

    private final List<T> mList = new ArrayList<>();
    private int mLayoutId;
    private int mEmptyLayoutId;
    // transient: Gson skips it where an entity holds an adapter (TaskInfoEntity), as it can't read views
    private final transient Map<EditText, TextWatcher> mTextWatchers = new WeakHashMap<>();

    public _BaseRecyclerAdapter() {
    }

    public _BaseRecyclerAdapter(int layoutId) {
        this.mLayoutId = layoutId;
    }

    public _BaseRecyclerAdapter(List<T> list) {
        if (list != null) mList.addAll(list);
    }

    public _BaseRecyclerAdapter(int layoutId, List<T> list) {
        this(list);
        this.mLayoutId = layoutId;
    }

    public abstract void bindViewHolder(_ViewHolder holder, int position, T item);

    /** The row layout for a view type; by default the one given to the constructor. */
    public int getLayoutResource(int viewType) {
        return mLayoutId;
    }

    public int __getItemViewType(int position) {
        return 0;
    }

    /** The layout shown while the list is empty; 0 shows nothing. */
    public int getEmptyLayoutResource() {
        return mEmptyLayoutId;
    }

    public void onBindEmptyViewHolder(_ViewHolder holder) {
    }

    /** Whether the row at position is a section header that _PinnedHeaderItemDecoration keeps on top. */
    public boolean isPinnedPosition(int position) {
        return false;
    }

    public void _setEmptyLayout(int layoutId) {
        this.mEmptyLayoutId = layoutId;
    }

    private boolean showsEmpty() {
        return mList.isEmpty() && getEmptyLayoutResource() != 0;
    }

    public List<T> getListData() {
        return mList;
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    public boolean _isEmpty() {
        return mList.isEmpty();
    }

    @Override
    public int getItemCount() {
        return showsEmpty() ? 1 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showsEmpty() ? TYPE_EMPTY : __getItemViewType(position);
    }

    @NonNull
    @Override
    public _ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_EMPTY ? getEmptyLayoutResource() : getLayoutResource(viewType);
        return new _ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull _ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_EMPTY) {
            onBindEmptyViewHolder(holder);
        } else {
            bindViewHolder(holder, position, getItem(position));
        }
    }

    /** Replaces the items (null clears them). */
    public void _setItemToUpdate(List<T> list) {
        mList.clear();
        if (list != null) mList.addAll(list);
        notifyDataSetChanged();
    }

    /** Replaces the items when isRefresh, else adds them at the end. */
    public void _setItemToUpdate(List<T> list, boolean isRefresh) {
        if (isRefresh) _setItemToUpdate(list);
        else _addItemToUpdate(list);
    }

    /** Binds watcher to a row's editText, removing the one bound to it before (rows are recycled). */
    public void _bindTextWatcher(EditText editText, TextWatcher watcher) {
        TextWatcher old = mTextWatchers.put(editText, watcher);
        if (old != null) editText.removeTextChangedListener(old);
        editText.addTextChangedListener(watcher);
    }

    public void _addItemToUpdate(List<T> list) {
        if (list != null) mList.addAll(list);
        notifyDataSetChanged();
    }

    public void _addItemToUpdate(T item) {
        mList.add(item);
        notifyDataSetChanged();
    }

    public void _addItemToUpdate(int position, T item) {
        mList.add(position, item);
        notifyDataSetChanged();
    }

    public void _removeItemToUpdate(T item) {
        mList.remove(item);
        notifyDataSetChanged();
    }

    public void _clearItemToUpdate() {
        mList.clear();
        notifyDataSetChanged();
    }
}
