/*
 * Lets the user pick goods from a searchable, refreshable list and hands the picks back to the
 * caller as JSON. Earlier picks arrive as a JSON array in the "SFSAFAFS" extra and are loaded into
 * selectGoods. That map, not the adapter items, decides what is selected: each row bind recomputes
 * the item's isSelect from it. The row checkbox and the tv_check select-all toggle both edit the
 * map and keep tv_check's state in step. On confirm the map's values go back under the same extra
 * key.
 */
package com.syrazo.nestle.ui.goods

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.doubleValue
import com.zhusx.kotlin.toJsonString
import kotlinx.android.synthetic.main.activity_goods_select.*

class GoodsSelectActivity : BaseActivity() {
    // The key is goodsId followed directly by goodsBatchId with no separator, so one goods in two
    // batches gets two entries. For example, id "12" with batch "3" gives "123", the same key as
    // id "1" with batch "23".
    private val selectGoods = HashMap<String, GoodsListEntity.Item>()

    private lateinit var loadData: LoadData<GoodsListEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsListEntity.Item>
    // Null means no search filter; the value is sent as "key" on every refresh.
    private var keyword: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_select)

        // A missing or blank extra leaves the map empty; decoded items that share a key keep only
        // the last one.
        intent?.getStringExtra("SFSAFAFS")?.let {
            if (!it.isBlank()) {
                // Building an ArrayList-of-Item type lets Gson produce Item objects instead of
                // generic maps.
                val items: List<GoodsListEntity.Item>? = Gson().fromJson(it, `$Gson$Types`.newParameterizedTypeWithOwner(null, ArrayList::class.java,
                        GoodsListEntity.Item::class.java))
                items?.let {
                    it.forEach {
                        selectGoods["${it.goodsId}${it.goodsBatchId}"] = it
                    }
                }
            }
        }

        // initRequest reads adapter, which initView assigns, so swapping these calls would touch
        // an uninitialized lateinit.
        initView()
        initRequest()

    }

    private fun initRequest() {
        loadData = LoadData(Api.GoodsList, this)
        // The listener links loaded pages to the refresh layout and the adapter.
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        refreshData()
    }

    private fun initView() {
        tv_search.setOnClickListener(this)
        tv_check.setOnClickListener(this)
        tv_return.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        // The keyboard search action commits the typed text as the keyword and reloads.
        edit_query.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    keyword = edit_query.text.toString()
                    refreshData()
                    true
                }
                else -> false
            }
        }
        edit_query.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Clearing the field drops the filter and reloads at once; other edits wait for the
            // search action or button.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    if (it.isEmpty()) {
                        keyword = null
                        refreshData()
                    }
                }
            }
        })
        Utils.checkEditCleanEye(edit_query, iv_clean, null)

        adapter = object : _BaseRecyclerAdapter<GoodsListEntity.Item>(R.layout.item_list_goods_select) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, data: GoodsListEntity.Item) {
                Glide.with(holder.getView<ImageView>(R.id.iv_image))
                        .load(data.frontCoverImage?.refererUrl())
                        .into(holder.getView(R.id.iv_image))

                // Items with goodsType "2" get a tag image span in front of the name.
                if (data.goodsType == "2") {
                    holder.getView<TextView>(R.id.tv_name).text = _Span.newSpan("模式")
                            .setImage(R.drawable.ic_goods_trade_tag)
                            .append(" ${data.goodsName}")
                            .build()
                } else {
                    holder.getView<TextView>(R.id.tv_name).text = data.goodsName
                }

                val iv_check = holder.getView<View>(R.id.iv_check)
                // Items with nonBatch "1" show as out of stock, hide the price and disable the
                // checkbox. Select-all and the all-selected check below also skip them.
                if (data.nonBatch == "1") {
                    holder.getView<TextView>(R.id.tv_noStock).visibility = View.VISIBLE
                    holder.getView<View>(R.id.tv_status).visibility = View.VISIBLE
                    holder.getView<View>(R.id.layout_price).visibility = View.GONE
                    iv_check.isEnabled = false
                } else {
                    holder.getView<TextView>(R.id.tv_noStock).visibility = View.GONE
                    holder.getView<View>(R.id.tv_status).visibility = View.GONE
                    holder.getView<View>(R.id.layout_price).visibility = View.VISIBLE

                    // The earnings row appears only when profit is strictly positive.
                    if (data.profit.doubleValue() > 0.toDouble()) {
                        holder.getView<View>(R.id.layout_earnings).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_earnings).text = "¥${data.profit}"
                    } else {
                        holder.getView<View>(R.id.layout_earnings).visibility = View.GONE
                    }

                    // The shown price is price plus taxes with two decimals; price 10.5 and taxes
                    // 1.2 are formatted from 11.7.
                    holder.getView<TextView>(R.id.tv_price).text = "¥${_Doubles.format(data.price.doubleValue() + data.taxes.doubleValue(), 2, true)}"
                    holder.getView<TextView>(R.id.tv_tax).text = "税金:¥${data.taxes}起"
                    holder.getView<TextView>(R.id.tv_tax2).text = "税前:¥${data.price}起"
                    iv_check.isEnabled = true
                }

                // Selection is recomputed on every bind because holders are recycled and the map
                // may have changed since the last bind.
                val key = "${data.goodsId}${data.goodsBatchId}"
                data.isSelect = selectGoods.containsKey(key)
                iv_check.isSelected = data.isSelect
                // The listener captures this bind's key and data; a later bind of the holder
                // replaces it.
                iv_check.setOnClickListener {
                    if (selectGoods.containsKey(key)) {
                        selectGoods.remove(key)
                        data.isSelect = false
                    } else {
                        selectGoods[key] = data
                        data.isSelect = true
                    }
                    iv_check.isSelected = data.isSelect

                    if (data.isSelect) {
                        // After a selection, tv_check turns on only when every loaded selectable
                        // item is in the map; only pages already in listData count.
                        val empty = adapter.listData.filter { !selectGoods.containsKey("${it.goodsId}${it.goodsBatchId}") && it.nonBatch != "1" }.isEmpty()
                        if (empty) {
                            findViewById<TextView>(R.id.tv_check).isSelected = true
                        }
                    } else {
                        // Any deselection turns off the select-all state.
                        if (findViewById<TextView>(R.id.tv_check).isSelected) {
                            findViewById<TextView>(R.id.tv_check).isSelected = false
                        }
                    }
                }
            }
        }

        recyclerView.adapter = adapter
    }

    private fun refreshData() {
        // goodsType and source are fixed at "2"; only the keyword changes between requests.
        loadData._refreshData("key" to keyword, "goodsType" to "2", "source" to "2")
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_search -> {
                keyword = edit_query.text.toString()
                refreshData()
            }
            R.id.tv_check -> {
                // When toggled on, every loaded selectable item is added. When toggled off, the
                // whole map is cleared, including earlier picks passed in that are not in the
                // current list.
                tv_check.isSelected = !tv_check.isSelected
                val selected = tv_check.isSelected
                if (selected) {
                    adapter.listData.forEach { item ->
                        if (item.nonBatch != "1") {
                            "${item.goodsId}${item.goodsBatchId}".let {
                                selectGoods[it] = item
                            }
                        }
                    }
                } else {
                    selectGoods.clear()
                }

                // Rebinding every row makes each checkbox follow the updated map.
                adapter.notifyDataSetChanged()
            }
            R.id.tv_return -> {
                finish()
            }
            R.id.tv_confirm -> {
                // With nothing selected, a toast is shown and no result is set.
                if (selectGoods.isEmpty()) {
                    showToast("请选择商品")
                    return
                }

                setResult(Activity.RESULT_OK, Intent().apply {
                    // The values are serialized as a JSON list under the same extra key used for
                    // input, in the format onCreate reads.
                    putExtra("SFSAFAFS", selectGoods.values.toList().toJsonString())
                })
                finish()
            }
        }
    }
}
