package com.syrazo.nestle.network;

import android.view.View;

import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.network.HttpRequest;
import com.zhusx.core.network.OnHttpLoadingListener;

/**
 * Every callback does nothing, so subclasses override only the ones they need. Built with a view,
 * it shows the loading and error states on that view through a LoadingHelper. Written in Java like
 * OnHttpLoadingListener, so Kotlin subclasses may declare the callbacks' parameters nullable or not.
 */
public class SimpleRequestListener<T> implements OnHttpLoadingListener<Api, IHttpResult<T>> {

    private LoadingHelper<T> helper;

    public SimpleRequestListener() {
    }

    public SimpleRequestListener(View view, LoadData<T> loadData) {
        helper = new LoadingHelper<>(view, loadData);
    }

    @Override
    public void onLoadStart(Api api, HttpRequest request) {
        if (helper != null) helper.onLoadStart(api, request);
    }

    @Override
    public void onLoadError(Api api, HttpRequest request, IHttpResult<T> result, boolean isAPIError, String errorMessage) {
        if (helper != null) helper.onLoadError(api, request, result, isAPIError, errorMessage);
    }

    @Override
    public void onLoadComplete(Api api, HttpRequest request, IHttpResult<T> result) {
        if (helper != null) helper.onLoadComplete(api, request, result);
        onSuccess(result.getData());
    }

    /**
     * Called from onLoadComplete with the result's data.
     */
    public void onSuccess(T result) {
    }
}
