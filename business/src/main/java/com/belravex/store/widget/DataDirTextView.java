/*
 * A tap on this view requests dictionary entries, sending the view's tag as the parentCode
 * parameter. When the result arrives, the entry names fill a list dialog, and picking one calls
 * setData with that entry's name and code. name and code stay null until setData runs, either from
 * the dialog or from a caller that sets a value directly.
 */
package com.belravex.store.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.belravex.store.entity.user.DataEntity;
import com.belravex.store.network.Api;
import com.belravex.store.network.LoadData;
import com.belravex.store.network.SimpleProgressRequestListener;
import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.network.HttpRequest;

import java.util.List;

import kotlin.Pair;

/**
 * A field whose value is chosen from a data dictionary: a tap loads the entries of the dictionary
 * named by the view's android:tag (Api.KeyToValue) and lets the user pick one; it shows the name
 * and keeps the code.
 */
public class DataDirTextView extends AppCompatTextView implements View.OnClickListener {
    private String name;
    private String code;

    public DataDirTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setData(String name, String code) {
        this.name = name;
        this.code = code;
        setText(name);
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public void onClick(View v) {
        // Without a tag or an Activity context the tap does nothing, since the request and the
        // progress listener are both built with the Activity.
        if (getTag() == null || !(getContext() instanceof Activity)) return;
        LoadData<List<DataEntity>> loadData = new LoadData<>(Api.KeyToValue, (Activity) getContext());
        loadData._setOnLoadingListener(new SimpleProgressRequestListener<List<DataEntity>>((Activity) getContext()) {
            @Override
            public void __onComplete(HttpRequest request, IHttpResult<List<DataEntity>> result) {
                final List<DataEntity> list = result.getData();
                // A null or empty result opens no dialog and keeps the current value.
                if (list == null || list.isEmpty()) return;
                String[] names = new String[list.size()];
                for (int i = 0; i < names.length; i++) names[i] = list.get(i).getName();
                // which is the tapped row index, and names was filled in list order, so the same
                // index picks the matching code.
                new AlertDialog.Builder(getContext()).setItems(names, (dialog, which) ->
                        setData(list.get(which).getName(), list.get(which).getCode())).show();
            }
        });
        loadData._refreshData(new Pair<>("parentCode", getTag().toString()));
    }
}
