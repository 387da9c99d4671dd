/*
 * Shows a bottom-anchored dialog where the user picks a batch (listed by expiry date) and a pack
 * size of one goods item, sets a quantity, then adds it to the cart, updates a cart line or opens
 * order confirmation. showDialog or showDialog2 stores the mode fields and fetches the goods
 * through loadData. That request's completion shows the dialog and calls initData(data), which
 * builds the batch and pack lists and applies the first batch. Every batch or pack choice then
 * goes through initData(data, s), which stores the pack in spec, refreshes the prices and clamps
 * the quantity field. onClick reads spec, the quantity field and saleBatchNo to validate and send
 * the action chosen by isShareBuy.
 */
package com.belravex.store.widget.dialog

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.goods.GoodsAttrEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.order.ConfirmOrderActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Integers
import com.zhusx.core.utils._Span
import com.zhusx.core.widget.view._ImageView

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * Listens for its own close, submit, minus and plus buttons, which are all wired in init.
 */
class GoodsAttrDialog(val activity: BaseActivity) : BaseDialog(activity), View.OnClickListener {
    /**
     * Selects the submit action: 2 adds to the cart, 3 updates a cart line, and any other value
     * opens ConfirmOrderActivity, where it is passed under the "ASDA" extra.
     */
    private var isShareBuy: Int = 0
    /**
     * "1" shows the platform price, tax and tax-inclusive unit price; any other value shows a
     * single unit price and hides layout_1.
     */
    private var tradeType: String? = null
    /**
     * Pack currently applied; while it is null the submit, minus and plus buttons do nothing.
     */
    private var spec: GoodsAttrEntity.Pack? = null
    private var goodsCode: String? = null
    /**
     * Batch number of the selected batch, sent with every cart request and with the order
     * parameters.
     */
    private var saleBatchNo: String? = null
    private lateinit var addData: LoadData<Void>
    private lateinit var updateData: LoadData<Void>
    private lateinit var loadData: LoadData<GoodsAttrEntity>
    /**
     * Positions highlighted in the pack and batch lists; both are reset to 0 whenever fresh goods
     * data arrives.
     */
    internal var selectAttrIndex = 0
    internal var selectDateIndex = 0

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_goods_attr)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        findViewById<_ImageView>(R.id.iv_del).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_add).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        // The request objects must exist before showDialog or showDialog2 can use loadData.
        initRequest()
    }

    /**
     * Rebuilds both selection lists from freshly loaded goods data. The pack adapter starts empty
     * and is filled from the chosen batch's packList, while the batch adapter is built directly on
     * data.batchVOList.
     */
    private fun initData(data: GoodsAttrEntity) {
        val ivImage = findViewById<ImageView>(R.id.iv_image)
        // Corner radius is 8dp, converted to pixels for the image view.
        Glide.with(ivImage).load(data.goodsSalePictureUrl).apply(RequestOptions.bitmapTransform(RoundedCorners(ivImage.dip(8)))).into(ivImage)
        selectDateIndex = 0
        selectAttrIndex = 0
        spec = null
        adapter = object : _BaseRecyclerAdapter<GoodsAttrEntity.Pack>(R.layout.item_grid_select_tag) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsAttrEntity.Pack) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.quantity + data.basicUnit
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).isSelected = position == selectAttrIndex
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setOnClickListener {
                    // The pack is applied first so prices and quantity update, and then
                    // notifyDataSetChanged moves the highlight to this position.
                    initData(data, s)
                    selectAttrIndex = position
                    notifyDataSetChanged()
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewAttr).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerViewDate).adapter = object: _BaseRecyclerAdapter<GoodsAttrEntity.BatchVO>(R.layout.item_grid_select_tag, data.batchVOList){
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsAttrEntity.BatchVO) {
                // Batches without an expireDate get a fixed fallback label.
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.expireDate ?: "暂无效期"
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).isSelected = position == selectDateIndex
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setOnClickListener {
                    selectDateIndex = position
                    saleBatchNo = s.saleBatchNo
                    // Swaps in this batch's packs, resets the pack highlight to the first pack and
                    // applies that pack at once. notifyDataSetChanged here refreshes the batch
                    // list's own highlight.
                    adapter._setItemToUpdate(s.packList)
                    notifyDataSetChanged()
                    selectAttrIndex = 0
                    initData(data, s.packList.first())
                }
            }
        }
        // The first batch is applied by default. With an empty batchVOList no pack is shown and
        // spec stays null.
        data.batchVOList.firstOrNull()?.let {
            saleBatchNo = it.saleBatchNo
            adapter._setItemToUpdate(it.packList)
            initData(data, it.packList.first())
        }
    }


    /**
     * Creates the three requests once per dialog. Add shows the server message and closes. Update
     * reports through _callBackListener with code 0 and an empty string before closing. The goods
     * load shows the dialog first and then fills it.
     */
    private fun initRequest() {
        addData = LoadData(Api.ShopCarAdd, activity)
        addData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                activity.showToast(result.message)
                dismiss()
            }
        })
        updateData = LoadData(Api.ShopCarUpdate, activity)
        updateData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                _callBackListener?.callBack(0, "")
                dismiss()
            }
        })
        loadData = LoadData(Api.ChooseGoods, activity)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<GoodsAttrEntity>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<GoodsAttrEntity>) {
                show()
                initData(result.data)
            }
        })
    }

    /**
     * Pack list adapter, assigned in initData(data); selecting a batch replaces its items.
     */
    internal lateinit var adapter:_BaseRecyclerAdapter<GoodsAttrEntity.Pack>
    /**
     * Applies one pack: stores it in spec, writes prices for the current tradeType, clamps the
     * quantity field to the pack's bounds and shows its purchase limit. iv_del is cleared first
     * and marked selected again only when the count is reset to a start quantity of 1, signalling
     * that the count cannot go lower.
     */
    private fun initData(data: GoodsAttrEntity, s: GoodsAttrEntity.Pack) {
        spec = s

        findViewById<TextView>(R.id.tv_price).text = "¥" + s.showSaleTaxesPrice
        if (tradeType == "1") {
            findViewById<TextView>(R.id.tv_platformPrice).text = "平台价:¥${s.salePrice}"
            findViewById<TextView>(R.id.tv_tax).text = _Span
                    .newSpan("税金: 预计")
                    .append("¥${s.taxes}")
                    .setTextColor(context.resources.getColor(R.color.font_red))
                    .build()
            findViewById<TextView>(R.id.tv_singlePrice).text = _Span.newSpan("含税折合单价: ").append("¥${s.showUnitTaxesPrice}").setTextColor(context.resources.getColor(R.color.font_red)).append("/" + data.basicUnit).build()
        } else {
            findViewById<TextView>(R.id.tv_platformPrice).text = ""
            findViewById<TextView>(R.id.tv_tax).text = _Span.newSpan("单价: ").append("¥${s.showUnitTaxesPrice}").setTextColor(context.resources.getColor(R.color.font_red)).append("/" + data.basicUnit).build()
            findViewById<TextView>(R.id.tv_singlePrice).text = ""
            findViewById<LinearLayout>(R.id.layout_1).visibility = View.GONE
        }
        findViewById<_ImageView>(R.id.iv_del).isSelected = false
        // A non-numeric field counts as 0, so it is raised to startQuantity. Example:
        // startQuantity 5 and field 3 gives 5.
        if ((findViewById<EditText>(R.id.edit_count).text.toString().toIntOrNull()
                        ?: 0) < s.startQuantity) {
            findViewById<EditText>(R.id.edit_count).setText(s.startQuantity.toString())
            if (s.startQuantity == 1) {
                findViewById<_ImageView>(R.id.iv_del).isSelected = true
            }
        } else {
            // limitQuantity 0 means no upper limit. Above the limit the field falls back to
            // startQuantity, not to the limit: startQuantity 5, limit 20 and field 30 gives 5.
            if (s.limitQuantity != 0)
                if ((findViewById<EditText>(R.id.edit_count).text.toString().toIntOrNull()
                                ?: 0) > s.limitQuantity) {
                    findViewById<EditText>(R.id.edit_count).setText(s.startQuantity.toString())
                    if (s.startQuantity == 1) {
                        findViewById<_ImageView>(R.id.iv_del).isSelected = true
                    }
                }
        }



        // The limit row is shown only for a positive limitQuantity.
        if (s.limitQuantity > 0) {
            findViewById<LinearLayout>(R.id.layout_max).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_maxCount).text = s.limitQuantity.toString()
        } else {
            findViewById<LinearLayout>(R.id.layout_max).visibility = View.GONE
        }
    }


    fun showDialog(isShareBuy: Int, goodsCode: String, tradeType: String) {
        this.tradeType = tradeType
        this.goodsCode = goodsCode
        this.isShareBuy = isShareBuy
        // With a cached result the dialog is only shown again, without initData, so the earlier
        // selections and quantity remain.
        if (loadData._hasCache()) {
            show()
        } else {
            loadData._loadData("goodsCodeSale" to goodsCode)
        }
    }

    /**
     * Opens the dialog in cart-update mode (isShareBuy 3) with tradeType "0", and always reloads
     * the goods without checking for a cache.
     */
    fun showDialog2(goodsCode: String) {
        this.tradeType = "0"
        this.isShareBuy = 3
        this.goodsCode = goodsCode
        loadData._loadData("goodsCodeSale" to goodsCode)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            com.melvozo.business.R.id.iv_close -> dismiss()
            com.melvozo.business.R.id.tv_submit -> {
                // Nothing happens until a pack has been applied.
                val spec = spec ?: return
                val count = _Integers.parseInt(findViewById<EditText>(R.id.edit_count).text.toString())
                // The checks run in order: a positive count, at most limitQuantity when a limit is
                // set, and at least startQuantity when one is set. The first failure shows a toast
                // and stops.
                if (count <= 0) {
                    activity.showToast("请输入购买数量")
                    return
                }
                if (spec!!.limitQuantity > 0 && count > spec!!.limitQuantity) {
                    activity.showToast("超过最大限购数量")
                    return
                }
                if (spec!!.startQuantity > 0 && count < spec!!.startQuantity) {
                    activity.showToast("不能低于最小起购数量")
                    return
                }
                when (isShareBuy) {
                    2 -> {
                        //添加到购物车
                        addData._refreshData("goodsCodeSale" to goodsCode, "spec" to spec?.quantity, "specQty" to count, "saleBatchNo" to saleBatchNo)
                    }
                    3 -> {
                        //修改购物车
                        updateData._refreshData("goodsCodeSale" to goodsCode, "spec" to spec?.quantity, "specQty" to count, "saleBatchNo" to saleBatchNo)
                    }
                    else -> {
                        //普通购买
                        val goods = ConfirmOrderActivity.GoodsParam(goodsCode, saleBatchNo, spec?.quantity, count)
                        // The order screen receives the mode and a JSON array holding one
                        // GoodsParam built from the goods code, batch, pack quantity and count.
                        activity.startActivity<ConfirmOrderActivity>("ASDA" to isShareBuy, "data" to Gson().toJson(arrayListOf(goods)))
                    }
                }
            }
            com.melvozo.business.R.id.iv_del -> {
                val spec = spec ?: return
                // Minus decrements only above 1, then refuses a result below startQuantity with a
                // toast and leaves the field unchanged. Example: startQuantity 2 and field 3 gives
                // 2, and since the next step (1) would fall below 2, iv_del is marked selected;
                // with field 2 the count would drop to 1, so the toast appears instead.
                var count = _Integers.parseInt(findViewById<EditText>(R.id.edit_count).text.toString())
                if (count > 1) {
                    count--
                }
                if (spec!!.startQuantity > 0 && count < spec!!.startQuantity) {
                    activity.showToast("不能低于最小起购数量")
                    return
                }
                val num = count - 1
                if (spec!!.startQuantity > 0 && num < spec!!.startQuantity) {
                    findViewById<_ImageView>(R.id.iv_del).isSelected = true
                }
                findViewById<EditText>(R.id.edit_count).setText(count.toString())
            }
            com.melvozo.business.R.id.iv_add -> {
                val spec = spec ?: return
                // Plus adds one and refuses to pass a set limitQuantity: with limit 10 and field
                // 10 the count would be 11, so the toast shows and the field stays 10. Any
                // accepted increase clears iv_del's selected state.
                val count = _Integers.parseInt(findViewById<EditText>(R.id.edit_count).text.toString()) + 1
                if (spec!!.limitQuantity > 0 && count > spec!!.limitQuantity) {
                    activity.showToast("超过最大限购数量")
                    return
                }
                findViewById<_ImageView>(R.id.iv_del).isSelected = false
                findViewById<EditText>(R.id.edit_count).setText(count.toString())
            }
        }
    }


}
