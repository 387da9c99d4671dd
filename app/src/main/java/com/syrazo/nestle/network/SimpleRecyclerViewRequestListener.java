/*
 * Wraps an existing RecyclerView in a SmartRefreshLayout when constructed, then runs refresh and
 * load-more through the given LoadData. The completion callback takes the adapter from the
 * RecyclerView at that moment, replaces its items on a refresh and appends them on a load-more.
 * For paged data it sets the no-more-data footer from the next page, and for plain lists it
 * disables load-more. A refresh begun from code, not from a pull, still shows the header animation
 * through onLoadStart. Errors end the animation and show a toast.
 */
package com.syrazo.nestle.network;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrazo.nestle.R;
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

public class SimpleRecyclerViewRequestListener<T> implements OnHttpLoadingListener<Api, IHttpResult<T>> {
    /**
     * Public, so callers can configure the refresh layout that the constructor creates.
     */
    public SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;

    public SimpleRecyclerViewRequestListener(final LoadData<T> loadData, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

        // wrap the RecyclerView in a SmartRefreshLayout at its original position
        ViewGroup viewParent = (ViewGroup) recyclerView.getParent();
        // The index is read before any change, so the wrapper takes exactly the RecyclerView's
        // slot and sibling order stays the same.
        final int indexInParent = viewParent.indexOfChild(recyclerView);
        // Inflated with no parent, so the wrapper takes the RecyclerView's existing layout params
        // on the next line instead of any set on the inflated root.
        smartRefreshLayout = (SmartRefreshLayout) LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.layout_refresh, null, false);
        viewParent.addView(smartRefreshLayout, indexInParent, recyclerView.getLayoutParams());
        // The RecyclerView must leave its old parent before it goes into the wrapper, because a
        // view with a parent cannot be added to another ViewGroup.
        viewParent.removeView(recyclerView);
        smartRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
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
        // For a refresh started from code this shows the header animation without calling
        // onRefresh again. The isRefreshing check skips it when the user pulled.
        if (httpRequest.isRefresh) {
            if (!smartRefreshLayout.isRefreshing()) {
                smartRefreshLayout.autoRefreshAnimationOnly();
            }
        }
    }

    @Override
    public void onLoadError(Api id, HttpRequest httpRequest, IHttpResult<T> iHttpResult, boolean isApiError, String errorMessage) {
        if (httpRequest.isRefresh) {
            smartRefreshLayout.finishRefresh();
        } else {
            smartRefreshLayout.finishLoadMore();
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
        // The adapter is read at each completion, so one set after construction is used. If it is
        // not a _BaseRecyclerAdapter the data is dropped, though the animation was still ended
        // above.
        if (recyclerView.getAdapter() instanceof _BaseRecyclerAdapter) {
            _BaseRecyclerAdapter adapter = (_BaseRecyclerAdapter) recyclerView.getAdapter();
            if (iHttpResult.getData() instanceof IPageData) {
                IPageData iPageData = (IPageData) iHttpResult.getData();
                if (httpRequest.isRefresh) {
                    adapter._setItemToUpdate(iPageData.getListData());
                } else {
                    adapter._addItemToUpdate(iPageData.getListData());
                }
                // Asks about the page after the one just loaded. After a refresh the footer stays
                // open, and only a load-more with no next page sets no more data.
                if (iPageData.hasNextPage(httpRequest.currentPage + 1)) {
                    smartRefreshLayout.setNoMoreData(false);
                } else {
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
                // IList results count as the whole list, so load-more is turned off and nothing
                // here turns it back on.
                smartRefreshLayout.setEnableLoadMore(false);
            } else if (iHttpResult.getData() instanceof List) {
                // A raw List replaces the items even on a load-more.
                adapter._setItemToUpdate((List) iHttpResult.getData());
                smartRefreshLayout.setEnableLoadMore(false);
            }
        }
    }


}
