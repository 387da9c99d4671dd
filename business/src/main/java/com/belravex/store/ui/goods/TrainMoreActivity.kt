/*
 * Shows a pull-to-refresh list of MessageListEntity items fetched from Api.MessageList with type
 * "2" and the category code from the launching intent, under a title also taken from that intent.
 * onCreate reads the extras, then initView builds the adapter before initRequest creates the
 * loader. initRequest hands the loader, the adapter and smartRefreshLayout to a
 * SimpleListRequestListener. Tapping an item's title opens WebArticleByIdActivity for that item.
 */
package com.belravex.store.ui.goods

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.user.MessageListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.ui.common.WebArticleByIdActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import kotlinx.android.synthetic.main.activity_train_more.*
import org.jetbrains.anko.startActivity

class TrainMoreActivity : BaseActivity() {
    private lateinit var loadData: LoadData<MessageListEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<MessageListEntity.Item>
    /**
     * Category code read from the "EXTRA-ID" extra and sent as "categoryCode" on each refresh.
     */
    private lateinit var code: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_more)
        code = intent.getStringExtra("EXTRA-ID")
        tv_titleBar_title.text = intent.getStringExtra(Intent.EXTRA_TITLE)
        // initView must run first because initRequest passes the lateinit adapter to the listener,
        // and reading it before assignment would throw.
        initView()
        initRequest()
    }

    fun initRequest() {
        loadData = LoadData(Api.MessageList, this)
        loadData._setOnLoadingListener(SimpleListRequestListener<MessageListEntity>(smartRefreshLayout, loadData, adapter))
        // The request combines type "2" with the category code, and the listener attached above
        // receives the results for the list.
        loadData._refreshData("type" to "2", "categoryCode" to code)
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<MessageListEntity.Item>(R.layout.item_list_train) {

            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, s: MessageListEntity.Item) {
                viewHolder.getView<TextView>(R.id.tv_title).text = s.name
                viewHolder.getView<ImageView>(R.id.iv_image).apply {
                    Glide.with(this).load(s.coverImageUrl).into(this)
                }
                // Only the title reacts to taps, since the image gets no listener.
                viewHolder.getView<TextView>(R.id.tv_title).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Passes the item's name as the title extra and its id under the "data"
                        // key.
                        startActivity<WebArticleByIdActivity>(Intent.EXTRA_TITLE to s.name, "data" to s.id)
                    }
                })
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        recyclerView.adapter = adapter
    }
}
