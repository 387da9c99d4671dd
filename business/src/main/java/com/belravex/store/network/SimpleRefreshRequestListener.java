/*
 * Ties a SmartRefreshLayout's pull-to-refresh to a LoadData and closes the refresh spinner when a
 * refresh request ends. The constructor registers the pull handler; the HTTP callbacks then finish
 * the refresh on error or completion when the request was a refresh, and completions go on to the
 * subclass's __onComplete.
 */
package com.belravex.store.network;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.network.HttpRequest;
import com.zhusx.core.network.OnHttpLoadingListener;

public abstract class SimpleRefreshRequestListener<T> implements OnHttpLoadingListener<Api, IHttpResult<T>> {

    private SmartRefreshLayout smartRefreshLayout;

    public SimpleRefreshRequestListener(final SmartRefreshLayout smartRefreshLayout, final LoadData<T> loadData) {
        this.smartRefreshLayout = smartRefreshLayout;
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A false from _reLoadData(true) finishes the refresh here; on true the spinner
                // stays until onLoadError or onLoadComplete sees a refresh request.
                if (!loadData._reLoadData(true)) {
                    smartRefreshLayout.finishRefresh();
                }
            }
        });
    }


    @Override
    public void onLoadStart(Api id, HttpRequest httpRequest) {


    }

    @Override
    public void onLoadError(Api id, HttpRequest httpRequest, IHttpResult<T> iHttpResult, boolean isApiError, String errorMessage) {
        // Only refresh requests close the spinner; finishRefresh(0) closes it with no delay.
        if (httpRequest.isRefresh) {
            smartRefreshLayout.finishRefresh(0);
        }
    }

    @Override
    public void onLoadComplete(Api id, HttpRequest httpRequest, IHttpResult<T> iHttpResult) {
        if (httpRequest.isRefresh) {
            smartRefreshLayout.finishRefresh(0);
        }
        // Runs after the spinner is closed, for refresh and other loads alike; errors never reach
        // __onComplete.
        __onComplete(httpRequest, iHttpResult);
    }


    public abstract void __onComplete(HttpRequest httpRequest, IHttpResult<T> iHttpResult);

}
