/*
 * Does the same job as SimpleListRequestListener, but builds its own refresh layout around an
 * existing RecyclerView. The constructor swaps the RecyclerView out of its parent for an inflated
 * SmartRefreshLayout placed at the same slot with the same layout params. It then puts the
 * RecyclerView inside that layout. Refresh and load-more gestures call LoadData._reLoadData and
 * stop the spinner at once when no request starts. On completion, the adapter is read fresh from
 * the RecyclerView and filled by data shape, as in the list listener. Nothing is added to the
 * adapter unless it is a _BaseRecyclerAdapter.
 */
package com.belravex.store.network;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belravex.store.R;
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

@Deprecated
public class SimpleRecyclerViewRequestListener<T> implements OnHttpLoadingListener<Api, IHttpResult<T>> {
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;

    /**
     * The RecyclerView must already be attached to a parent ViewGroup, because getParent is cast
     * and used straight away.
     */
    public SimpleRecyclerViewRequestListener(final LoadData<T> loadData, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // wrap the RecyclerView in a refresh layout at its original position
        ViewGroup group= (ViewGroup) recyclerView.getParent();
        // The index is taken before any change so the refresh layout takes the RecyclerView's
        // exact place. For example, at index 2 the refresh layout goes in at 2 and the
        // RecyclerView shifts to 3 until it is removed.
        int index=group.indexOfChild(recyclerView);

        // The layout is inflated with no root, so its size comes from the RecyclerView's own
        // layout params passed to addView below.
        smartRefreshLayout= (SmartRefreshLayout) LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.layout_refresh_header,null,false);
        group.addView(smartRefreshLayout,index,recyclerView.getLayoutParams());
        // The RecyclerView must leave its old parent before it is added to the refresh layout,
        // since a view with a parent cannot be added to another.
        group.removeView(recyclerView);

        // Sizes of -1 mean MATCH_PARENT, so the list fills the refresh layout.
        smartRefreshLayout.addView(recyclerView,new ViewGroup.LayoutParams(-1,-1));
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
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
    public void onLoadStart(Api id, HttpRequest params) {

    }

    @Override
    public void onLoadError(Api id, HttpRequest params, IHttpResult<T> result, boolean isFatal, String message) {
        if (params.isRefresh) {
            smartRefreshLayout.finishRefresh();
        } else {
            smartRefreshLayout.finishLoadMore();
        }
        _Toast._show(message);
    }

    @Override
    public void onLoadComplete(Api id, HttpRequest params, IHttpResult<T> result) {
        if (params.isRefresh) {
            smartRefreshLayout.finishRefresh();
        } else {
            smartRefreshLayout.finishLoadMore();
        }
        // If the adapter is missing or of another type, only the indicators are stopped and no
        // items change.
        if (recyclerView.getAdapter() instanceof _BaseRecyclerAdapter){
           final  _BaseRecyclerAdapter adapter= (_BaseRecyclerAdapter)recyclerView.getAdapter();
            if (result.getData() instanceof IPageData) {
                final IPageData pageData = (IPageData) result.getData();
                if (params.isRefresh) {
                    adapter._setItemToUpdate(pageData.getListData());
                } else {
                    adapter._addItemToUpdate(pageData.getListData());
                }
                // Load-more stays on only while the page data reports a page after currentPage.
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
    }
}
