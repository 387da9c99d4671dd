/*
 * Ties a SmartRefreshLayout and a recycler adapter to a LoadData request. Pull-to-refresh reloads
 * with refresh set to true, and load-more reloads with it set to false. When a load finishes, the
 * matching indicator is stopped according to params.isRefresh, and the adapter's items are
 * replaced or extended based on what kind of data came back.
 */
package com.belravex.store.network;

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
    private _BaseRecyclerAdapter adapter;
    private SmartRefreshLayout smartRefreshLayout;

    public SimpleListRequestListener(final SmartRefreshLayout smartRefreshLayout, final LoadData<T> loadData, _BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
        this.smartRefreshLayout = smartRefreshLayout;
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // If _reLoadData returns false no request was started, so the spinner is stopped
                // here, because no load callback will arrive to stop it.
                if (!loadData._reLoadData(true))
                    smartRefreshLayout.finishRefresh();
            }
        });

        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (!loadData._reLoadData(false))
                    smartRefreshLayout.finishLoadMore();
            }
        });
    }


    @Override
    public void onLoadError(Api id, HttpRequest params, IHttpResult<T> result, boolean isFatal, String message) {
        if (params.isRefresh) {
            smartRefreshLayout.finishRefresh();
        } else {
            smartRefreshLayout.finishLoadMore();
        }
        // The message is whatever the loader passed to onLoadError, such as the text from
        // parseErrorMessage.
        _Toast._show(message);
    }

    @Override
    public void onLoadComplete(Api id, HttpRequest params, IHttpResult<T> result) {
        if (params.isRefresh) {
            smartRefreshLayout.finishRefresh();
        } else {
            smartRefreshLayout.finishLoadMore();
        }
        // Paged data replaces the items on refresh and appends them on load-more. Load-more stays
        // enabled only while hasNextPage(currentPage) is true, so a last page turns it off. IList
        // data is replaced or appended the same way, but load-more is always disabled. A plain
        // List always replaces the items. Any other data type leaves the adapter untouched.
        if (result.getData() instanceof IPageData) {
            IPageData pageData = (IPageData) result.getData();
            if (params.isRefresh) {
                adapter._setItemToUpdate(pageData.getListData());
            } else {
                adapter._addItemToUpdate(pageData.getListData());
            }
            if (pageData.hasNextPage(params.currentPage)) {
                smartRefreshLayout.setEnableLoadMore(true);
            } else {
                smartRefreshLayout.setEnableLoadMore(false);
            }
        } else if (result.getData() instanceof IList) {
            IList iList = (IList) result.getData();
            if (params.isRefresh) {
                adapter._setItemToUpdate(iList.getListData());
            } else {
                adapter._addItemToUpdate(iList.getListData());
            }
            smartRefreshLayout.setEnableLoadMore(false);
        } else if (result.getData() instanceof List) {
            adapter._setItemToUpdate((List<Object>) result.getData());
            smartRefreshLayout.setEnableLoadMore(false);
        }
    }

    /**
     * Nothing is done at start; the refresh layout already shows its own indicator.
     */
    @Override
    public void onLoadStart(Api id, HttpRequest params) {

    }
}
