package com.syrazo.nestle.ui.goods

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.syrazo.nestle.entity.GoodsCommentListEntity
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter

/** The goods' comments, paged in the screen's SmartRefreshLayout. */
class GoodsCommentListLoadingListener(
    activity: GoodsCommentListActivity, smartRefreshLayout: SmartRefreshLayout,
    loadData: LoadData<GoodsCommentListEntity>, adapter: _BaseRecyclerAdapter<*>
) : SimpleListRequestListener<GoodsCommentListEntity>(smartRefreshLayout, loadData, adapter)
