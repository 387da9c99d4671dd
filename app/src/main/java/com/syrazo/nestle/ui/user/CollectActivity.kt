/*
 * Shows the user's collected goods in a searchable list, with a manage mode for selecting and
 * deleting entries. onCreate builds the views and the adapter first, then initRequest wires two
 * LoadData requests: one fetches the list, whose results reach the adapter through
 * SimpleListRequestListener, and one deletes, whose completion reloads the list through
 * refreshData. The keyword field is set by the search action and cleared when the text empties,
 * and it decides whether refreshData sends a "key" parameter. The selected state of tv_toggle is
 * shared by onClick and the adapter: it picks the row layout, shows the check icons and switches
 * row taps from opening goods detail to toggling selection.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GoodsCollectEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.goods.GoodsDetailActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.startActivity

import kotlinx.android.synthetic.main.activity_collect.*

import org.json.JSONArray

class CollectActivity : BaseActivity() {

    /**
     * Fetches the collected-goods list; its results reach the adapter through the
     * SimpleListRequestListener set in initRequest.
     */
    private lateinit var loadData: LoadData<GoodsCollectEntity>
    /**
     * Sends the delete request; its result type is Void, and only its completion matters, because
     * completion triggers a reload.
     */
    private lateinit var delData: LoadData<Void>

    /**
     * Current search term; null or empty makes refreshData load the unfiltered list.
     */
    private var keyword: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initFullScreen()
        setContentView(R.layout.activity_collect)

        // initView must run before initRequest, because initRequest passes the lateinit adapter to
        // the list listener and would throw UninitializedPropertyAccessException otherwise.
        initView()
        initRequest()

    }

    private lateinit var adapter: _BaseRecyclerAdapter<GoodsCollectEntity.Item>

    private fun initRequest() {
        delData = LoadData(Api.GoodsCollectDel, this@CollectActivity)
        delData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@CollectActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // After a delete finishes, the list is fetched again with the current keyword, so
                // deleted rows drop out.
                refreshData()
            }
        })

        loadData = LoadData(Api.GoodsCollectList, this@CollectActivity)
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))


        // Initial load: keyword is still null here, so the first request has no key parameter.
        refreshData()
    }

    private fun initView() {

        tv_toggle.setOnClickListener(this)
        tv_check.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)

        edit_query.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Returning true consumes the search action; other actions return false so the
                // default IME handling still runs.
                keyword = edit_query.text.toString()
                refreshData()
                true
            } else false
        }

        edit_query.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Emptying the field, for example by deleting all text, resets the filter and
                // reloads at once; non-empty edits do not search until the search key is pressed.
                if (s != null && s.isEmpty()) {
                    keyword = null
                    refreshData()
                }
            }
        })

        Utils.checkEditCleanEye(edit_query, iv_clean, null)


        adapter = object : _BaseRecyclerAdapter<GoodsCollectEntity.Item>() {
            override fun __getItemViewType(position: Int): Int {
                // Every row uses the same view type, chosen by the manage toggle: 1
                // (item_list_goods_collect2) while managing, 0 otherwise; onClick calls
                // notifyDataSetChanged after flipping it, so rows rebind with the other layout.
                return if (tv_toggle.isSelected) 1 else 0
            }

            override fun getLayoutResource(viewType: Int): Int {
                return if (viewType == 0) R.layout.item_list_goods_collect else R.layout.item_list_goods_collect2
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsCollectEntity.Item) {

                holder.getView<ImageView>(com.melvozo.business.R.id.iv_image).let {
                    Glide.with(it).load(s.frontCoverImage?.refererUrl()).into(it)
                }

                // Trade mode "1" items get a span with the ic_goods_trade_tag image ahead of the
                // name; other items show the plain name.
                if (s.tradeModeCode == "1") {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_name)
                            .setText(_Span.newSpan("模式")
                                    .setImage(R.drawable.ic_goods_trade_tag)
                                    .append(" ${s.goodsName}").build())
                } else holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.goodsName

                // Status "1" with nonBatch "1" shows the same restocking text in the status badge
                // and the price slot; status "1" otherwise hides the badge and shows the price;
                // any other status shows the invalid badge and blanks the price. Each branch sets
                // visibility and text explicitly because holders are recycled.
                if (s.status == "1") {
                    // 有效商品
                    if (s.nonBatch == "1") {
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_status).visibility = View.VISIBLE
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_status).text = "补货中"
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_price).text = "补货中"

                    } else {
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_status).visibility = View.GONE

                        holder.getView<TextView>(com.melvozo.business.R.id.tv_price).text = "¥${s.price}"
                    }
                } else {
                    // 失效商品
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_status).visibility = View.VISIBLE
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_status).text = "已失效"
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_price).text = ""
                }

                val iconCheck = holder.getView<ImageView>(com.melvozo.business.R.id.iv_check)

                if (tv_toggle.isSelected) {
                    iconCheck.visibility = View.VISIBLE
                    iconCheck.isSelected = s.isSelect

                    // 选择相关数据
                    holder.rootView.setOnClickListener {
                        s.isSelect = !s.isSelect
                        iconCheck.isSelected = s.isSelect
                        if (s.isSelect) {
                            // Selecting the last unselected item turns on select-all; for example,
                            // with 3 items and 2 already selected, selecting the third leaves
                            // result empty.
                            val result = adapter.listData.filter { !it.isSelect }
                            if (result.isEmpty()) {
                                tv_check.isSelected = true
                            }
                        } else {
                            // Any deselection turns select-all off.
                            if (tv_check.isSelected) tv_check.isSelected = false
                        }
                    }
                } else {
                    iconCheck.visibility = View.GONE
                    holder.rootView.setOnClickListener {
                        // 跳转
                        if (s.tradeModeCode == "0") {
                            startActivity<GoodsDetailActivity>("EXTRA-ID" to s.goodsId, "SOURCE" to "1")
                        } else if (s.tradeModeCode == "1") {
                            startActivity<GoodsDetailActivity>("EXTRA-ID" to s.goodsId, "SOURCE" to "3")
                        } else startActivity<GoodsDetailActivity>("EXTRA-ID" to s.goodsId)
                    }
                }

            }


            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }


        recyclerView.adapter = adapter
    }

    internal fun refreshData() {
        val k = keyword
        // An empty string is treated like null, so clearing the search never sends an empty key.
        if (k == null || k.isEmpty()) loadData._refreshData() else loadData._refreshData("key" to k)
    }


    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_toggle -> {
                // The toggle's selected state is the only record of manage mode; the adapter reads
                // it on every bind.
                tv_toggle.isSelected = !tv_toggle.isSelected
                if (tv_toggle.isSelected) {
                    tv_toggle.text = "完成"
                    layout_bottom.visibility = View.VISIBLE

                } else {
                    tv_toggle.text = "管理"

                    layout_bottom.visibility = View.GONE
                }

                // Forces every row to rebind so view type, check icons and click behaviour follow
                // the new mode.
                adapter.notifyDataSetChanged()
            }
            com.melvozo.business.R.id.tv_check -> {
                // 全选
                tv_check.isSelected = !tv_check.isSelected // 修改全选布尔值

                // Applies the new select-all state to every loaded item; the rebind below then
                // updates the check icons.
                adapter.listData.forEach {
                    it.isSelect = tv_check.isSelected
                }

                adapter.notifyDataSetChanged()
            }

            com.melvozo.business.R.id.tv_confirm -> {
                // Collects the selected items; with none selected a toast is shown and onClick
                // returns without sending a request.
                adapter.listData.filter {
                    it.isSelect
                }.let {
                    if (it.isEmpty()) {
                        showToast("请选择商品")
                        return
                    }

                    // Ids are sent as a JSON array under idList, so two selected items with ids 5
                    // and 9 give [5,9]; refreshData runs when this request completes.
                    delData._refreshData("idList" to JSONArray().apply {
                        it.forEach {
                            put(it.id)
                        }
                    })
                }
            }
        }
    }
}
