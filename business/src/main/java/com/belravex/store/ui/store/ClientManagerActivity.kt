/*
 * Shows a customer summary (total count and today's additions) above a refreshable, filterable
 * customer list. initView must run before initRequest, because the list listener built in
 * initRequest takes the adapter, which stays unset until initView assigns it. Both loaders start
 * as soon as the screen opens. The search box reuses the same list loader and reloads it either
 * unfiltered or with a query.
 */
package com.belravex.store.ui.store

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.store.ClientCountEntity
import com.belravex.store.entity.store.ClientListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_client_manager.*

//客户管理
class ClientManagerActivity : BaseActivity() {

    // Binds one ClientListEntity.Item per row; SimpleListRequestListener receives it to fill in
    // results.
    private lateinit var adapter: _BaseRecyclerAdapter<ClientListEntity.Item>
    private lateinit var loadData: LoadData<ClientListEntity>
    private lateinit var infoData: LoadData<ClientCountEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_manager)
        initView()
        initRequest()
    }

    private fun initRequest() {
        // The count request runs once on open and is not repeated when the user searches.
        infoData = LoadData(Api.VUserCount, this)
        infoData._setOnLoadingListener(object : SimpleRequestListener<ClientCountEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<ClientCountEntity>) {
                tv_count.text = result.data.userCount
                tv_append.text = result.data.userDayUpCount
            }
        })
        infoData._refreshData()

        loadData = LoadData(Api.VUserList, this)
        // This listener links the refresh layout, the loader and the adapter, so pull-to-refresh
        // and search results go into the same list.
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        loadData._refreshData()
    }

    private fun initView() {
        adapter = object : BaseRecyclerAdapter<ClientListEntity.Item>(R.layout.item_list_client) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ClientListEntity.Item) {
                val header = holder.getView<ImageView>(R.id.iv_header)
                // Avatars are cropped to circles; a missing or failing URL shows the default
                // header.
                Glide.with(header).load(s.headUrl)
                        .apply(RequestOptions.bitmapTransform(CircleCrop())
                                .error(R.drawable.ic_default_header)
                                .placeholder(R.drawable.ic_default_header))
                        .into(header)
                holder.getView<TextView>(R.id.tv_name).text = s.userName
                holder.getView<TextView>(R.id.tv_phone).text = s.phone
                // Rows are recycled, so visibility is set in both branches; otherwise a hidden
                // phone row could stay hidden for a customer who has a number.
                if (s.phone.isNullOrBlank()) {
                    holder.getView<View>(R.id.layout_phone).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.layout_phone).visibility = View.VISIBLE
                }
            }
        }
        recyclerView.adapter = adapter

        edit_query.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action triggers a query; other editor actions fall
                // through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    edit_query.run {
                        // A blank or whitespace-only query reloads the full list without a filter
                        // rather than sending an empty queryObj.
                        if (text.toString().isBlank()) {
                            loadData._refreshData()
                            return false
                        }

                        // The raw typed text, including any surrounding spaces, is sent as
                        // queryObj.
                        loadData._refreshData("queryObj" to text.toString())
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false
            }
        })
    }

}
