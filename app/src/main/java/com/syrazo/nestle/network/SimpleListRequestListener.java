/*
 * Binds a SmartRefreshLayout and a recycler adapter to a list request. Pull-to-refresh reloads
 * with refresh true and load-more reloads with false. The completion and error callbacks end the
 * matching animation and push the data into the adapter: a refresh replaces the items and a
 * load-more appends them. For paged data the page count decides the no-more-data footer, while
 * plain lists turn load-more off. Errors are shown as a toast.
 */
package com.syrazo.nestle.network;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zhusx.core.adapter._BaseRecyclerAdapter;
import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.interfaces.IList;
import com.zhusx.core.interfaces.IPageData;
import com.zhusx.core.network.HttpRequest;
import com.zhusx.core.network.OnHttpLoadingListener;
import com.zhusx.core.utils._Toast;

import java.util.List;

public class SimpleListRequestListener<T> implements OnHttpLoadingListener<Api, IHttpResult<T>> {

    private SmartRefreshLayout smartRefreshLayout;
    private _BaseRecyclerAdapter adapter;

    public SimpleListRequestListener(final SmartRefreshLayout smartRefreshLayout, final LoadData<T> loadData, _BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
        this.smartRefreshLayout = smartRefreshLayout;
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // When _reLoadData returns false the header is closed here, because otherwise only
                // the load callbacks below close it.
                if (!loadData._reLoadData(true)) {
                    smartRefreshLayout.finishRefresh();
                }
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                if (!loadData._reLoadData(false)) {
                    smartRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Override
    public void onLoadStart(Api id, HttpRequest httpRequest) {


    }

    @Override
    public void onLoadError(Api id, HttpRequest httpRequest, IHttpResult<T> iHttpResult, boolean isApiError, String errorMessage) {
        if (httpRequest.isRefresh) {
            // A delay of 0 ends the animation at once on failure, unlike the default-delay finish
            // used on success.
            smartRefreshLayout.finishRefresh(0);
        } else {
            smartRefreshLayout.finishLoadMore(0);
        }
        _Toast._show(errorMessage);
    }

    @Override
    public void onLoadComplete(Api id, HttpRequest httpRequest, IHttpResult<T> iHttpResult) {
        if (httpRequest.isRefresh) {
            smartRefreshLayout.finishRefresh();
        } else {
            smartRefreshLayout.finishLoadMore();
        }
        if (iHttpResult.getData() instanceof IPageData) {
            IPageData iPageData = (IPageData) iHttpResult.getData();
            if (httpRequest.isRefresh) {
                adapter._setItemToUpdate(iPageData.getListData());
            } else {
                adapter._addItemToUpdate(iPageData.getListData());
            }
            // Checks the page after the one just loaded: with currentPage 2 it asks about page 3.
            if (iPageData.hasNextPage(httpRequest.currentPage + 1)) {
                smartRefreshLayout.setNoMoreData(false);
            } else {
                // After a refresh the footer is reset to allow more loading even if no next page
                // is reported. Only a load-more that reaches the end marks no more data.
                if (httpRequest.isRefresh) {
                    smartRefreshLayout.setNoMoreData(false);
                } else {
                    smartRefreshLayout.setNoMoreData(true);
                }
            }
        } else if (iHttpResult.getData() instanceof IList) {
            IList iList = (IList) iHttpResult.getData();
            if (httpRequest.isRefresh) {
                adapter._setItemToUpdate(iList.getListData());
            } else {
                adapter._addItemToUpdate(iList.getListData());
            }
            // IList data is treated as the complete list, so load-more is switched off. Nothing
            // here turns it back on for later results.
            smartRefreshLayout.setEnableLoadMore(false);
        } else if (iHttpResult.getData() instanceof List) {
            // A raw List always replaces the adapter items, even for a load-more request.
            adapter._setItemToUpdate((List) iHttpResult.getData());
            smartRefreshLayout.setEnableLoadMore(false);
        }

    }


}
