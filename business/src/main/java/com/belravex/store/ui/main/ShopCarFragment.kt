/*
 * Shows the shopping cart as a list of warehouse seats, each holding a nested list of goods, and
 * lets the user change quantities, select goods, delete them or send them to order confirmation.
 * Three LoadData requests drive it: loadData fetches the cart and rebinds the outer adapter,
 * updateData sends a new quantity, and delData removes the selected goods and then reloads the
 * cart. Selection lives in the isSelect flags of seats and goods, while tv_edit.isSelected marks
 * edit mode and tv_select.isSelected marks select-all. calc() retotals the selected goods after
 * each change. The list reloads on show, after the attribute dialog calls back, and after the
 * order or detail screens return RESULT_OK.
 */
package com.belravex.store.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseFragment
import com.belravex.store.entity.home.ShopCarEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.network.SimpleRefreshRequestListener
import com.belravex.store.ui.goods.GoodsDetailForPlatformActivity
import com.belravex.store.ui.order.ConfirmOrderActivity
import com.belravex.store.utils.refreshDataForExtra
import com.belravex.store.widget.dialog.GoodsAttrDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.ICallBack
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.widget.view._TextView

import kotlinx.android.synthetic.main.fragment_shopcar.view.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.support.v4.startActivityForResult
import org.json.JSONArray

/**
 * Implements the click handling for the bottom bar, the edit toggle and the back control through
 * onClick, registered with setOnClickListener(this).
 */
class ShopCarFragment : BaseFragment() {

    /**
     * Outer adapter with one row per warehouse seat; its listData is the single source that calc,
     * the selection handlers, delete and submit all walk.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<ShopCarEntity.GoodsListVO>
    /**
     * Fetches the cart; it is created in initRequest, so any code reaching it must run after
     * onViewCreated.
     */
    private lateinit var loadData: LoadData<ShopCarEntity>
    /**
     * Sends the selected goods codes for deletion; its completion reloads the whole cart through
     * loadData.
     */
    private lateinit var delData: LoadData<Void>
    /**
     * Carries single quantity changes; the row itself is only updated in the block passed to
     * refreshDataForExtra.
     */
    private lateinit var updateData: LoadData<Void>
    /**
     * Attribute dialog for one goods item; its callback refreshes the whole cart.
     */
    private lateinit var updateDialog: GoodsAttrDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_shopcar, container, false)

    /**
     * initView runs first because initRequest's completion writes into the adapter and views that
     * initView sets up. autoRefresh comes last, once loadData and the adapter both exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
        view.smartRefreshLayout.autoRefresh()
    }

    private fun initRequest() {
        // The completion handler here is empty; quantity edits change the local model and text in
        // the blocks handed to refreshDataForExtra.
        updateData = LoadData(Api.ShopCarUpdate, this)
        updateData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
            }
        })
        delData = LoadData(Api.ShopCarDel, this)
        // After a delete succeeds the cart is reloaded rather than edited locally, so selections
        // and totals come fresh from the server.
        delData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                loadData._reLoadData(true)
            }
        })
        loadData = LoadData<ShopCarEntity>(Api.ShopCarList, this)
        // loadData is passed into its own listener; it was assigned just above, so the lateinit is
        // already set.
        loadData._setOnLoadingListener(object : SimpleRefreshRequestListener<ShopCarEntity>(view!!.smartRefreshLayout, loadData) {
            override fun __onComplete(request: HttpRequest?, data: IHttpResult<ShopCarEntity>) {
                adapter._setItemToUpdate(data.data.goodsListVOList)

                // An empty cart hides the edit toggle and both bottom bars, leaving only the
                // adapter's empty layout.
                if (adapter._isEmpty()) {
                    view!!.tv_edit.visibility = GONE
                    view!!.layout_pay.visibility = GONE
                    view!!.layout_edit.visibility = GONE
                } else {
                    // The select-all mark is cleared on each load, but the edit-mode flag survives
                    // reloads and decides which bottom bar is shown.
                    view!!.tv_select.isSelected = false
                    view!!.tv_edit.visibility = VISIBLE
                    if (view!!.tv_edit.isSelected) { // 编辑状态
                        view!!.layout_pay.visibility = GONE
                        view!!.layout_edit.visibility = VISIBLE
                    } else {
                        view!!.layout_pay.visibility = VISIBLE
                        view!!.layout_edit.visibility = GONE
                    }
                    // The total is recomputed from the freshly loaded isSelect flags rather than
                    // carried over.
                    calc()
                }
            }
        })
        loadData._setRequestParams()
    }

    private fun initView() {
        updateDialog = GoodsAttrDialog(activity as BaseActivity)
        updateDialog._setOnCallBackListener(object : ICallBack {
            override fun callBack(tag: Int, data: Any?) {
                view!!.smartRefreshLayout.autoRefresh()
            }
        })

        // When the fragment is hosted outside MainActivity, it shows a back control that finishes
        // the host activity.
        if (this.activity !is MainActivity) {
            view!!.layout_back.setOnClickListener(this)
            view!!.iv_return.visibility = VISIBLE
        }

        view!!.tv_delete.setOnClickListener(this)
        view!!.tv_edit.setOnClickListener(this)
        view!!.tv_select.setOnClickListener(this)
        view!!.tv_submit.setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<ShopCarEntity.GoodsListVO>(R.layout.item_list_shoppingcar) {
            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty_shop

            // The empty layout's button reopens MainActivity with FLAG_ACTIVITY_SINGLE_TOP and an
            // extra.
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<View>(R.id.tv_goShop).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        startActivity(Intent(activity, MainActivity::class.java).putExtra("FDSAF", 0).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                    }
                })
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ShopCarEntity.GoodsListVO) {
                // A new inner adapter is built over the seat's goodsDetailVOList on every bind of
                // a seat row, so inner listeners always capture the current seat s.
                holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<ShopCarEntity.GoodsDetailVO>(R.layout.item_list_shoppingcar_goods, s.goodsDetailVOList) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, detail: ShopCarEntity.GoodsDetailVO) {
                        holder.getView<ImageView>(R.id.iv_goodsImg).run {
                            Glide.with(this).load(detail.goodsSalePictureUrl)
                                .apply(RequestOptions.bitmapTransform(RoundedCorners(context.dip(8))))
                                .into(this)
                        }
                        holder.getView<TextView>(R.id.tv_name).run {
                            text = detail.goodsNameSale
                        }
                        holder.getView<TextView>(R.id.tv_attr).run {
                            text = "${detail.expireDate} | ${detail.spec}${detail.basicUnit}"
                        }
                        holder.getView<TextView>(R.id.tv_price).run {
                            text = detail.showSaleTaxesPrice.toString()
                        }
                        holder.getView<TextView>(R.id.tv_count).run {
                            text = detail.specQty.toString()
                        }
                        holder.getView<View>(R.id.iv_del).run {
                            // Marks the minus control when the quantity is exactly 1, the lowest
                            // value a decrement will accept.
                            isSelected = detail.specQty == 1
                        }
                        holder.getView<TextView>(R.id.tv_name).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // Request code 22 returns here through onActivityResult, which
                                // refreshes the cart on RESULT_OK.
                                startActivityForResult<GoodsDetailForPlatformActivity>(22, Pair("EXTRA-ID", detail.goodsCodeSale))
                            }
                        })
                        // A null status becomes "" and falls into the else branch, like any other
                        // unknown code.
                        when (detail.status ?: "") {
                            "1" -> { // 正常
                                holder.getView<View>(R.id.layout_data).visibility = VISIBLE
                                holder.getView<View>(R.id.tv_control).visibility = GONE
                                holder.getView<View>(R.id.tv_hint).visibility = GONE
                                holder.getView<ImageView>(R.id.iv_status).visibility = GONE
                                holder.getView<TextView>(R.id.tv_name).textColorResource = R.color.font_default
                                // Every branch restores the selection mark; only status "1" rows
                                // set the quantity listeners.
                                holder.getView<View>(R.id.iv_select).isSelected = detail.isSelect
                                // Minus only works on status "1" rows because the listener is
                                // attached only in this branch.
                                holder.getView<View>(R.id.iv_del).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        // A decrement to zero is dropped silently. With
                                        // startQuantity 5 and specQty 5, the target 4 is below 5,
                                        // so a toast shows the start quantity and nothing is sent;
                                        // startQuantity 0 turns that check off.
                                        if (detail.specQty - 1 <= 0) return
                                        if (detail.startQuantity > 0 && detail.specQty - 1 < detail.startQuantity) {
                                            showToast("起购数：${detail.startQuantity}")
                                            return
                                        }
                                        // Sends the target quantity together with the goods code,
                                        // spec and batch number. The local specQty, both views and
                                        // the total only change inside the trailing block.
                                        refreshDataForExtra(updateData, Pair("goodsCodeSale", detail.goodsCodeSale), Pair("spec", detail.spec), Pair("specQty", detail.specQty - 1), Pair("saleBatchNo", detail.saleBatchNo)) {
                                            detail.specQty--
                                            holder.getView<View>(R.id.iv_del).run {
                                                isSelected = detail.specQty == 1
                                            }
                                            holder.getView<TextView>(R.id.tv_count).run {
                                                text = detail.specQty.toString()
                                            }
                                            calc()
                                        }
                                    }
                                })
                                holder.getView<View>(R.id.iv_add).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        // A limitQuantity of 0 means no cap. With limit 10 and
                                        // specQty 10, the target 11 exceeds 10, so the limit is
                                        // shown in a toast and no request is made.
                                        if (detail.limitQuantity > 0 && detail.limitQuantity < detail.specQty + 1) {
                                            showToast("限购数：${detail.limitQuantity}")
                                            return
                                        }
                                        refreshDataForExtra(updateData, Pair("goodsCodeSale", detail.goodsCodeSale), Pair("spec", detail.spec), Pair("specQty", detail.specQty + 1), Pair("saleBatchNo", detail.saleBatchNo)) {
                                            detail.specQty++
                                            holder.getView<View>(R.id.iv_del).run {
                                                // The minus mark is cleared outright rather than
                                                // tested against 1.
                                                isSelected = false
                                            }
                                            holder.getView<TextView>(R.id.tv_count).run {
                                                text = detail.specQty.toString()
                                            }
                                            calc()
                                        }
                                    }
                                })
                                holder.getView<View>(R.id.tv_attr).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        // Opens the attribute dialog for this goods code; when the
                                        // dialog calls back, the whole cart reloads through the
                                        // listener set in initView.
                                        updateDialog.showDialog2(detail.goodsCodeSale)
                                    }
                                })
                            }
                            "2" -> { // 补货
                                holder.getView<View>(R.id.iv_select).isSelected = detail.isSelect
                                holder.getView<View>(R.id.layout_data).visibility = GONE
                                holder.getView<View>(R.id.tv_control).visibility = GONE
                                holder.getView<View>(R.id.tv_hint).visibility = VISIBLE
                                holder.getView<TextView>(R.id.tv_hint).text = "商品正在补货中"
                                holder.getView<ImageView>(R.id.iv_status).run {
                                    visibility = VISIBLE
                                    imageResource = R.drawable.ic_goods_list_no_stock
                                }
                                holder.getView<TextView>(R.id.tv_name).textColorResource = R.color.font_gray
                            }
                            "3" -> {// 禁用
                                holder.getView<View>(R.id.iv_select).isSelected = detail.isSelect
                                holder.getView<View>(R.id.layout_data).visibility = GONE
                                holder.getView<View>(R.id.tv_control).visibility = GONE
                                holder.getView<View>(R.id.tv_hint).visibility = VISIBLE
                                holder.getView<TextView>(R.id.tv_hint).text = "商品已下架/停用"
                                holder.getView<ImageView>(R.id.iv_status).run {
                                    visibility = VISIBLE
                                    imageResource = R.drawable.ic_goods_list_diss
                                }
                                holder.getView<TextView>(R.id.tv_name).textColorResource = R.color.font_gray
                            }
                            "5" -> {
                                holder.getView<View>(R.id.iv_select).isSelected = detail.isSelect
                                holder.getView<View>(R.id.layout_data).visibility = GONE
                                holder.getView<View>(R.id.tv_control).visibility = VISIBLE
                                holder.getView<TextView>(R.id.tv_control).text = detail.controlName
                                holder.getView<View>(R.id.tv_hint).visibility = GONE
                                holder.getView<ImageView>(R.id.iv_status).run {
                                    visibility = GONE
                                    imageResource = R.drawable.ic_goods_list_no_stock
                                }
                                holder.getView<TextView>(R.id.tv_name).textColorResource = R.color.font_default
                            }
                            else -> {// 不支持加入购物车
                                holder.getView<View>(R.id.iv_select).isSelected = detail.isSelect
                                holder.getView<View>(R.id.layout_data).visibility = GONE
                                holder.getView<View>(R.id.tv_control).visibility = GONE
                                holder.getView<View>(R.id.tv_hint).visibility = VISIBLE
                                holder.getView<TextView>(R.id.tv_hint).text = "不支持加入购物车"
                                holder.getView<ImageView>(R.id.iv_status).run {
                                    visibility = GONE
                                }
                                holder.getView<TextView>(R.id.tv_name).textColorResource = R.color.font_default
                            }
                        }
                        // Attached to every row, but the body only toggles when edit mode is on or
                        // the status is "1". In edit mode, unavailable goods can therefore be
                        // picked for deletion, never outside it.
                        holder.getView<View>(R.id.iv_select).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // Set when seats other than this row change, forcing a full outer
                                // rebind instead of refreshing one inner row.
                                var isChangeOther = false
                                if (view!!.tv_edit.isSelected || detail.status == "1") {
                                    detail.isSelect = !detail.isSelect
                                    if (detail.isSelect) {
                                        // Outside edit mode, selecting goods clears every other
                                        // seat and its goods, so the selection never spans more
                                        // than one wareSeatCode.
                                        if (!view!!.tv_edit.isSelected) {
                                            adapter.listData.forEach { g ->
                                                if (g.wareSeatCode != s.wareSeatCode) {
                                                    g.isSelect = false
                                                    g.goodsDetailVOList.forEach { d ->
                                                        if (d.isSelect) {
                                                            isChangeOther = true
                                                        }
                                                        d.isSelect = false
                                                    }
                                                }
                                            }
                                        }
                                        // The seat flag rises only when every item in the seat,
                                        // whatever its status, is selected. If every seat is then
                                        // selected, the select-all mark turns on too.
                                        if (s.goodsDetailVOList.all { it.isSelect } && !s.isSelect) {
                                            isChangeOther = true
                                            s.isSelect = true
                                            if (adapter.listData.all { it.isSelect }) {
                                                view!!.tv_select.isSelected = true
                                            }
                                        }
                                    } else {
                                        // Deselecting any item clears its seat flag and the
                                        // select-all mark.
                                        if (s.isSelect) {
                                            isChangeOther = true
                                            s.isSelect = false
                                            view!!.tv_select.isSelected = false
                                        }
                                    }
                                    calc()
                                    if (isChangeOther) {
                                        adapter.notifyDataSetChanged()
                                    } else {
                                        // Here this is the inner adapter, so position is the goods
                                        // row inside the seat.
                                        notifyItemChanged(position)
                                    }
                                }
                            }
                        })
                    }
                }

                // The seat header text doubles as the seat's select toggle, with its selected
                // state mirroring s.isSelect.
                val titleTv = holder.getView<TextView>(R.id.tv_name)
                titleTv.text = s.wareSeatName
                titleTv.isSelected = s.isSelect
                titleTv.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        var isChangeOther = false
                        // Toggling a seat copies the new flag only to status "1" goods; goods in
                        // other states keep their selection, in edit mode as well.
                        s.isSelect = !s.isSelect
                        s.goodsDetailVOList.forEach { d ->
                            if (d.status == "1") {
                                d.isSelect = s.isSelect
                            }
                        }
                        titleTv.isSelected = s.isSelect
                        if (s.isSelect) {
                            // Select-all turns on only when every seat flag is set; deselecting a
                            // seat always clears it.
                            if (adapter.listData.all { it.isSelect }) {
                                view!!.tv_select.isSelected = true
                            }
                        } else {
                            view!!.tv_select.isSelected = false
                        }

                        // Applies the same one-seat rule as the item toggle, clearing other seats
                        // outside edit mode.
                        if (!view!!.tv_edit.isSelected) {
                            adapter.listData.forEach { g ->
                                if (g.wareSeatCode != s.wareSeatCode) {
                                    g.isSelect = false
                                    g.goodsDetailVOList.forEach { d ->
                                        if (d.isSelect) {
                                            isChangeOther = true
                                        }
                                        d.isSelect = false
                                    }
                                }
                            }
                        }

                        calc()
                        if (isChangeOther) {
                            // In this scope the calls go to the outer adapter, with position as
                            // the seat row.
                            notifyDataSetChanged()
                        } else {
                            notifyItemChanged(position)
                        }
                    }
                })
            }
        }
        view!!.recyclerView.adapter = adapter
    }

    /**
     * Sums the price times quantity of each selected item across all seats. A price string that
     * does not parse as a number counts as 0; for example, "12.50" × 3 plus an unparseable price
     * gives 37.5.
     */
    fun calc() {
        var price = 0.0
        adapter.listData.forEach { g ->
            g.goodsDetailVOList.forEach { d ->
                if (d.isSelect) {
                    price += (d.showSaleTaxesPrice.toDoubleOrNull() ?: 0.0) * d.specQty
                }
            }
        }
        // The sum is passed to _Doubles.format with 2 as the decimal count.
        view!!.tv_totalPrice.text = _Doubles.format(price, 2, true)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_back -> {
                activity?.finish()
            }
            R.id.tv_edit -> {
                // Switching edit mode in either direction clears every seat and goods selection
                // and the select-all mark. Otherwise picks made in one mode, which follow
                // different rules, would carry over.
                view!!.tv_edit.isSelected = !view!!.tv_edit.isSelected
                if (view!!.tv_edit.isSelected) {
                    view!!.tv_edit.text = "完成"
                    view!!.layout_edit.visibility = VISIBLE
                    view!!.layout_pay.visibility = GONE
                } else {
                    view!!.tv_edit.text = "编辑"
                    view!!.layout_edit.visibility = GONE
                    view!!.layout_pay.visibility = VISIBLE
                }
                view!!.tv_select.isSelected = false
                adapter.listData.forEach { g ->
                    g.isSelect = false
                    g.goodsDetailVOList.forEach { d ->
                        d.isSelect = false
                    }
                }
                // The outer rebind happens before calc so the cleared flags show up at once; calc
                // then reports a total of zero.
                adapter.notifyDataSetChanged()
                calc()
            }
            R.id.tv_select -> {
                // Select-all sets every seat and every item regardless of status, bypassing the
                // one-seat and status "1" rules used by the row toggles.
                view!!.tv_select.isSelected = !view!!.tv_select.isSelected
                adapter.listData.forEach { g ->
                    g.isSelect = view!!.tv_select.isSelected
                    g.goodsDetailVOList.forEach { d ->
                        d.isSelect = view!!.tv_select.isSelected
                    }
                }
                adapter.notifyDataSetChanged()
                calc()
            }
            R.id.tv_delete -> {
                // Collects the goodsCodeSale of each selected item. An empty selection shows a
                // toast and sends nothing.
                val jsonArray = JSONArray()
                adapter.listData.forEach { g ->
                    g.goodsDetailVOList.forEach { d ->
                        if (d.isSelect) {
                            jsonArray.put(d.goodsCodeSale)
                        }
                    }
                }
                if (jsonArray.length() == 0) {
                    showToast("请选择商品")
                    return
                }
                // The codes go out as a JSON array; the completion set in initRequest reloads the
                // cart.
                delData._refreshData(Pair("goodsCodeSaleList", jsonArray))
            }
            R.id.tv_submit -> {
                // Builds one GoodsParam per selected item from its code, batch, spec and quantity,
                // serialised with Gson into the "data" extra.
                val list = ArrayList<ConfirmOrderActivity.GoodsParam>()
                adapter.listData.forEach { g ->
                    g.goodsDetailVOList.forEach { d ->
                        if (d.isSelect) {
                            list.add(ConfirmOrderActivity.GoodsParam(d.goodsCodeSale, d.saleBatchNo, d.spec, d.specQty))
                        }
                    }
                }
                if (list.isEmpty()) {
                    showToast("请选择商品")
                    return
                }
                // Request code 11 returns through onActivityResult, which refreshes the cart on
                // RESULT_OK.
                startActivityForResult<ConfirmOrderActivity>(11,
                    "ASDA" to "0",
                    "123123" to "1",
                    "data" to Gson().toJson(list)
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Both the order confirmation (11) and goods detail (22) screens trigger a reload only
            // on RESULT_OK; other results keep the current list and selection.
            11, 22 -> if (resultCode == Activity.RESULT_OK) {
                view!!.smartRefreshLayout.autoRefresh()
            }
        }
    }

    /**
     * Reloads whenever the fragment is shown again after being hidden, so cart changes made
     * elsewhere appear.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            view!!.smartRefreshLayout.autoRefresh()
        }
    }
}
