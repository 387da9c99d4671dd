/*
 * Lets the user pick goods from a searchable, filterable list and returns the picks to the calling
 * screen. Items already chosen arrive as a JSON array in the "data" extra and seed the selection
 * map, keyed by item id. Rows, the select-all toggle and the confirm button all read and write
 * that one map. Search and trade-mode choices update two filter fields and reload the list with
 * both. On confirm, the map's values go back as JSON in the result intent's "data" extra.
 */
package com.belravex.store.ui.active

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.StoreGoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.widget.dialog.TradeModePopupWindow
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.ICallBack
import kotlinx.android.synthetic.main.activity_goods_select.*

class GoodsSelectActivity : BaseActivity(), View.OnClickListener {

    private lateinit var loadData: LoadData<StoreGoodsEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<StoreGoodsEntity.Item>
    private lateinit var popup: TradeModePopupWindow
    private var searchKey: String? = null
    private var tradeMode: String? = null

    //已选中的
    var map = mutableMapOf<String, StoreGoodsEntity.Item>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_select)
        // Gson needs the full generic type to build Item objects rather than untyped maps, so an
        // ArrayList<Item> type is built by hand.
        val type = `$Gson$Types`.newParameterizedTypeWithOwner(
                null, ArrayList::class.java, StoreGoodsEntity.Item::class.java)
        val list = Gson().fromJson<MutableList<StoreGoodsEntity.Item>>(
                intent.getStringExtra("data"), type
        )
        // Gson returns null when the "data" extra is absent, so the safe call leaves the map empty
        // in that case.
        list?.forEach {
            map[it.id] = it
        }
        // initView must come first: it assigns the adapter that initRequest hands to the list
        // listener, and reading the lateinit field earlier would throw.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.GoodsListForVStore, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        loadData._setRequestParams()
        smartRefreshLayout.autoRefresh()
    }

    private fun initView() {
        tv_select.setOnClickListener(this)
        tv_return.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        layout_default.setOnClickListener(this)
        layout_mode.setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<StoreGoodsEntity.Item>
        (R.layout.item_list_goods_select) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: StoreGoodsEntity.Item) {
                holder.getView<ImageView>(R.id.iv_image).let {
                    Glide.with(it).load(s.goodsSalePictureUrl).into(it)
                }
                holder.getView<TextView>(R.id.tv_name).text = s.goodsNameSale
                holder.getView<TextView>(R.id.tv_price).text = "¥" + s.salePrice
                holder.getView<TextView>(R.id.tv_tax).text = "¥" + s.taxes
                holder.getView<TextView>(R.id.tv_earnings).text = "¥" + s.profit
                // The elvis binds tighter than in, so a null tradeType becomes "" and keeps the
                // tax row visible; only types "0" and "3" hide it.
                if (s.tradeType ?: "" in listOf("0", "3")) {
                    holder.getView<View>(R.id.layout_tax).visibility = View.INVISIBLE
                } else {
                    holder.getView<View>(R.id.layout_tax).visibility = View.VISIBLE
                }
                holder.getView<ImageView>(R.id.iv_check).let { selectView ->
                    selectView.isSelected = map.containsKey(s.id)
                    holder.getView<View>(R.id.iv_check).setOnClickListener {
                        if (selectView.isSelected) {
                            map.remove(s.id)
                            // Unchecking any single row also turns off the select-all toggle,
                            // since the list is no longer fully selected.
                            tv_select.isSelected = false
                        } else {
                            map[s.id] = s
                        }
                        selectView.isSelected = !selectView.isSelected
                    }
                }
            }
        }
        recyclerView.adapter = adapter
        edit_query.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                edit_query.text.toString().run {
                    // A blank query becomes null, so a search made of only spaces is sent the same
                    // as clearing the search.
                    if (isBlank()) searchKey = null else searchKey = this
                }
                refreshData()
            }
            false
        }
        popup = TradeModePopupWindow(this)
        // Positions 0 to 3 map to no filter, then trade types "0", "1" and "3"; each choice also
        // updates the label and reloads the list.
        popup._setOnCallBackListener(ICallBack { p1, p2 ->
            when (p1) {
                0 -> {
                    tradeMode = null
                    tv_mode.text = "全部"
                    refreshData()
                }
                1 -> {
                    tradeMode = "0"
                    tv_mode.text = "一般贸易"
                    refreshData()
                }
                2 -> {
                    tradeMode = "1"
                    tv_mode.text = "保税贸易"
                    refreshData()
                }
                3 -> {
                    tradeMode = "3"
                    tv_mode.text = "快件直邮"
                    refreshData()
                }
            }
        })
    }

    private fun refreshData() {
        // Every reload sends both filters together, so a new search keeps the current trade mode
        // and a new mode keeps the current search.
        loadData._refreshData("tradeType" to tradeMode, "search" to searchKey)

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_return -> {
                finish()
            }
            R.id.tv_confirm -> {
                val intent = Intent()
                val list = map.values.toList()
                // Uses the same "data" key and JSON list form as the incoming extra, so the caller
                // can pass the result straight back on a later visit.
                intent.putExtra("data", Gson().toJson(list))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            R.id.layout_default -> {
                tradeMode = null
                refreshData()
            }
            R.id.layout_mode -> {
                popup.showAsDropDown(layout_mode, 0, 0, Gravity.TOP)
            }
            R.id.tv_select -> {
                tv_select.isSelected = !tv_select.isSelected
                if (tv_select.isSelected) {
                    // Select-all only adds the rows loaded into the adapter so far, while clearing
                    // it empties the whole map, including items carried in from the caller.
                    adapter.listData.forEach {
                        map[it.id] = it
                    }
                } else {
                    map.clear()
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

}
