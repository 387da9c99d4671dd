/*
 * Shows a pull-to-refresh list of MessageListEntity items from Api.MessageList with type "2" and
 * lets the user narrow it by name through a search box. onCreate runs initView, which wires the
 * search controls and builds the adapter, and then initRequest. initRequest creates the loader,
 * attaches a SimpleListRequestListener tied to smartRefreshLayout and the adapter, and loads the
 * unfiltered list. Each search reuses the same loader, so its results reach the list through that
 * same listener. Tapping an item's title opens WebArticleByIdActivity with the item's name and id.
 */
package com.belravex.store.ui.goods

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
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
import kotlinx.android.synthetic.main.activity_train.*
import org.jetbrains.anko.startActivity

class TrainSearchActivity : BaseActivity() {
    private lateinit var loadData: LoadData<MessageListEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<MessageListEntity.Item>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train)
        initView()
        // Order matters because initRequest hands the adapter to the listener, so initView must
        // have assigned it first.
        initRequest()
    }

    fun initRequest() {
        loadData = LoadData(Api.MessageList, this)
        loadData._setOnLoadingListener(SimpleListRequestListener<MessageListEntity>(smartRefreshLayout, loadData, adapter))
        // The first load has no "name" filter, so it shows every item of type "2".
        loadData._refreshData("type" to "2")
    }

    private fun initView() {
        // The activity handles this click itself through its onClick override below.
        tv_search.setOnClickListener(this)
        edit_query.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        // The keyboard's search action is routed through the search button, so
                        // both paths share the blank check and the request in onClick.
                        tv_search.performClick()
                    }
                }
                // Returning false leaves the editor action unconsumed, so the default IME handling
                // still runs after the search.
                return false
            }
        })
        adapter = object : _BaseRecyclerAdapter<MessageListEntity.Item>(R.layout.item_list_train) {

            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, s: MessageListEntity.Item) {
                viewHolder.getView<TextView>(R.id.tv_title).text = s.name
                viewHolder.getView<ImageView>(R.id.iv_image).apply {
                    Glide.with(this).load(s.coverImageUrl).into(this)
                }
                viewHolder.getView<TextView>(R.id.tv_title).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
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

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_search -> {
                val query = edit_query.text.toString()
                // Empty or whitespace-only input shows a prompt and keeps the current list without
                // issuing a request.
                if (query.isBlank()) {
                    showToast("请输入搜索内容")
                    return
                }
                // The search sends only type and name, and the query text goes out untrimmed.
                loadData._refreshData("type" to "2", "name" to query)
            }
        }
    }
}
