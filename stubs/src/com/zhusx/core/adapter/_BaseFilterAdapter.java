// Stand-in for the com.zhusx framework (not served by any registry), written from this project's callers.
package com.zhusx.core.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A _BaseAdapter that shows only the items whose text (toString) contains what is typed into the
 * given EditText, ignoring case; the ListView goes back to its top on each change.
 */
public abstract class _BaseFilterAdapter<T> extends _BaseAdapter<T> {
    private final List<T> mSource = new ArrayList<>();
    private final ListView mListView;
    private final EditText mEditText;

    public _BaseFilterAdapter(int layoutId, ListView listView, EditText editText) {
        super(layoutId);
        this.mListView = listView;
        this.mEditText = editText;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                applyFilter();
                if (mListView != null) mListView.setSelection(0);
            }
        });
    }

    @Override
    public void _setItemToUpdate(List<T> list) {
        mSource.clear();
        if (list != null) mSource.addAll(list);
        applyFilter();
    }

    private void applyFilter() {
        String key = mEditText.getText() == null ? "" : mEditText.getText().toString().trim().toLowerCase();
        mList.clear();
        for (T item : mSource) {
            if (key.isEmpty() || String.valueOf(item).toLowerCase().contains(key)) mList.add(item);
        }
        notifyDataSetChanged();
    }
}
