/*
 * A bottom-anchored dialog that lets the user pick a batch and a spec of one product, set a
 * quantity, and confirm through the dialog's callback listener. Data enters through initData,
 * either from the host or from loadData, which refetches Api.GoodsInfo when a different batch or
 * spec is tapped. initData finds the selected spec, and select fills the header, prices and
 * quantity and rebinds the spec grid. show(type) sets the confirm label and which rows are
 * visible, and onClick checks the quantity and reports back. initData must run before any show
 * call, because both show overloads and every quantity button dereference data with !!.
 */
package com.syrazo.nestle.widget.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.GoodsInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.TTFTextView
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.widget.view._ImageView
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.kotlin.doubleValue
import com.zhusx.kotlin.dp

/**
 * Lint is suppressed because several setText calls build their text by string concatenation.
 */
@SuppressLint("SetTextI18n")
class GoodsAttrDialog(val activity: BaseActivity, val source: String) :
    BaseDialog(activity), View.OnClickListener {
    /**
     * Set only by show(type) and sent as the callback code on submit, so it stays 0 when the plain
     * show() is called.
     */
    private var type = 0
    private lateinit var loadData: LoadData<GoodsInfoEntity>
    private lateinit var adapter1: _BaseRecyclerAdapter<GoodsInfoEntity.Batch>
    private lateinit var adapter2: _BaseRecyclerAdapter<GoodsInfoEntity.Batch>
    private lateinit var adapter3: _BaseRecyclerAdapter<GoodsInfoEntity.Spec>
    /**
     * Null until initData runs, and most paths use data!!, so initData has to come first.
     */
    private var data: GoodsInfoEntity? = null
    /**
     * Set only by select and compared with == by the adapters to decide which item is highlighted.
     */
    private var currentBatch: GoodsInfoEntity.Batch? = null
    private var currentSpec: GoodsInfoEntity.Spec? = null
    /**
     * Label used for tv_submit when the product can be bought, assigned by show(type).
     */
    private var btnName: String? = null

    /**
     * The content view has to be set before initView, because initView looks its views up with
     * findViewById.
     */
    init {
        setContentView(R.layout.dialog_goods_attr)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        initView()
        initRequest()
    }

    /**
     * Each reload result goes to initData, which replaces data and the selection, and is then
     * passed to the host with code 0 so the host sees the new product too.
     */
    private fun initRequest() {
        loadData = LoadData(Api.GoodsInfo, activity)
        loadData._setOnLoadingListener(object : SimpleRequestListener<GoodsInfoEntity>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<GoodsInfoEntity>
            ) {
                initData(result.data)
                _callBackListener?.callBack(0, result.data)
            }
        })
    }

    private fun initView() {
        findViewById<_ImageView>(R.id.iv_del).setOnClickListener(this)
        findViewById<_ImageView>(R.id.iv_add).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_share).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<View>(R.id.v_view).setOnClickListener(this)
        // Grid of all batches, showing the expiry date, an optional label and a tag icon that
        // appears only when pushSystemType is "1".
        adapter1 = object : _BaseRecyclerAdapter<GoodsInfoEntity.Batch>(R.layout.item_grid_goods_attr_tag) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsInfoEntity.Batch) {
                if (s.pushSystemType == "1") {
                    holder.getView<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
                    holder.getView<ImageView>(R.id.iv_tag).isSelected = currentBatch == s
                } else {
                    holder.getView<ImageView>(R.id.iv_tag).visibility = View.GONE
                }
                holder.getView<TextView>(R.id.tv_name).text = s.expireDate
                holder.getView<View>(R.id.layout_item).isSelected = s == currentBatch
                if (s.label.isNullOrEmpty()) {
                    holder.getView<TextView>(R.id.tv_tag).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.tv_tag).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_tag).text = s.label
                }
                holder.getView<TextView>(R.id.tv_name).setOnClickListener {
                    // The reload uses the first spec of the tapped batch, so a batch with an empty
                    // specList ignores the tap.
                    s.specList.firstOrNull()?.let {
                        loadData._refreshData(("goodsBatchId" to it.goodsBatchId),("goodsId" to it.goodsId),("source" to source))
                    }
                }
            }
        }
        // Receives only the current batch, filtered in initData, and shows its customs name.
        adapter2 = object : _BaseRecyclerAdapter<GoodsInfoEntity.Batch>(R.layout.item_grid_goods_attr) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsInfoEntity.Batch) {
                holder.getView<TextView>(R.id.tv_name).text = s.customsName
                holder.getView<TextView>(R.id.tv_name).isSelected = s == currentBatch
            }
        }
        // Specs of the current batch, shown as quantity plus unit name.
        adapter3 = object : _BaseRecyclerAdapter<GoodsInfoEntity.Spec>(R.layout.item_grid_goods_attr) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsInfoEntity.Spec) {
                holder.getView<TextView>(R.id.tv_name).text = "${s.quantity}${s.goodsUnitName}"
                holder.getView<TextView>(R.id.tv_name).isSelected = currentSpec == s
                holder.getView<TextView>(R.id.tv_name).setOnClickListener {
                    // Tapping the spec that is already selected does not reload.
                    if(currentSpec != s){
                        loadData._refreshData(("goodsBatchId" to s.goodsBatchId),("goodsId" to s.goodsId),("source" to source))
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView1).adapter = adapter1
        findViewById<RecyclerView>(R.id.recyclerView2).adapter = adapter2
        findViewById<RecyclerView>(R.id.recyclerView3).adapter = adapter3
    }

    /**
     * Scans every spec of every batch for the one matching the entity's goodsId and goodsBatchId.
     * If several match, the last one wins. If none match, it falls back to the first spec of the
     * first batch.
     */
    fun initData(data: GoodsInfoEntity) {
        this.data = data
        showBtnStatus()
        // These locals shadow the fields of the same name; the fields change only inside select.
        var currentSpec: GoodsInfoEntity.Spec? = null
        var currentBatch: GoodsInfoEntity.Batch? = null
        data.batchList.forEach { batch ->
            batch.specList.forEach { spec ->
                if (spec.goodsId == data.goodsId && spec.goodsBatchId == data.goodsBatchId) {
                    currentBatch = batch
                    currentSpec = spec
                }
            }
        }
        // With an empty batchList both stay null, select returns early, and both batch grids get
        // empty lists.
        if (currentSpec == null) {
            currentBatch = data.batchList.firstOrNull()
            currentSpec = currentBatch?.specList?.firstOrNull()
            select(currentBatch, currentSpec)
        }
        currentSpec?.let {
            select(currentBatch, it)
        }
        // expireDate is sorted as a string, so the order is lexical.
        adapter1._setItemToUpdate(data.batchList.sortedBy { it.expireDate })
        // The list holds at most the current batch and is empty when nothing was selected.
        adapter2._setItemToUpdate(data.batchList.filter { it == currentBatch })
    }

    /**
     * goodsType "1" checks, in this order, delisted (status "0"), not shipped to the region
     * (status "-1"), then out of stock. Other goods types skip the region check. This is called
     * from both initData and show(type), so the label is right whichever of data and btnName is
     * set last.
     */
    private fun showBtnStatus() {
        data?.let {
            if (it.goodsType == "1") {
                if (it.status == "0") {
                    findViewById<TextView>(R.id.tv_share).isEnabled = false
                    findViewById<TextView>(R.id.tv_submit).isEnabled = false
                    findViewById<TextView>(R.id.tv_submit).text = "商品已下架"
                } else if (it.status == "-1") {
                    findViewById<TextView>(R.id.tv_share).isEnabled = false
                    findViewById<TextView>(R.id.tv_submit).isEnabled = false
                    findViewById<TextView>(R.id.tv_submit).text = "区域不发货"
                } else if (it.nonBatch == "1" || it.inventoryNumber == 0) {
                    findViewById<TextView>(R.id.tv_share).isEnabled = false
                    findViewById<TextView>(R.id.tv_submit).isEnabled = false
                    findViewById<TextView>(R.id.tv_submit).text = "缺货"
                } else {
                    findViewById<TextView>(R.id.tv_share).isEnabled = true
                    findViewById<TextView>(R.id.tv_submit).isEnabled = true
                    findViewById<TextView>(R.id.tv_submit).text = btnName
                }
            } else {
                if (it.status == "0") {
                    findViewById<TextView>(R.id.tv_share).isEnabled = false
                    findViewById<TextView>(R.id.tv_submit).isEnabled = false
                    findViewById<TextView>(R.id.tv_submit).text = "商品已下架"
                } else if (it.nonBatch == "1" || it.inventoryNumber == 0) {
                    findViewById<TextView>(R.id.tv_share).isEnabled = false
                    findViewById<TextView>(R.id.tv_submit).isEnabled = false
                    findViewById<TextView>(R.id.tv_submit).text = "缺货"
                } else {
                    findViewById<TextView>(R.id.tv_share).isEnabled = true
                    findViewById<TextView>(R.id.tv_submit).isEnabled = true
                    findViewById<TextView>(R.id.tv_submit).text = btnName
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close, R.id.v_view -> dismiss()
            R.id.iv_del -> {
                // Empty or non-numeric text counts as 1. Example: text 5, step 2, lower bound 3
                // gives 3, which is allowed, and iv_del is then deselected because 3 is not above
                // 3.
                val count = (findViewById<EditText>(R.id.edit_count).text.toString().toIntOrNull()
                    ?: 1) - data!!.buyCountStep
                if (count < data!!.buyCountLower) {
                    return
                }
                // Any successful decrement leaves room to add again.
                findViewById<_ImageView>(R.id.iv_add).isSelected = true
                findViewById<_ImageView>(R.id.iv_del).isSelected = count > data!!.buyCountLower
                findViewById<EditText>(R.id.edit_count).setText("$count")
            }
            R.id.iv_add -> {
                // Example: limit 10, text 9, step 2 gives 11, which is over the limit, so nothing
                // changes.
                val count = (findViewById<EditText>(R.id.edit_count).text.toString().toIntOrNull()
                    ?: 1) + data!!.buyCountStep
                // && binds tighter than ||, so this reads as (data present and limit 0) or count
                // within the limit.
                if (data != null && data!!.buyCountLimit==0 || count <= data!!.buyCountLimit) {
                    findViewById<EditText>(R.id.edit_count).setText("$count")
                    // With a limit, iv_add stays selected only while limit >= count + step.
                    // Example: limit 10, step 2, count 6 gives 10 > 8, so it stays selected.
                    findViewById<_ImageView>(R.id.iv_add).isSelected = if (data!!.buyCountLimit == 0) { true} else{data!!.buyCountLimit >= count + data!!.buyCountStep}
                    findViewById<_ImageView>(R.id.iv_del).isSelected = true
                }
            }
            // Runs the same checks as submit but always reports code 5.
            R.id.tv_share -> {
                if (currentSpec == null) {
                    activity.showToast("请选择商品规格")
                    return
                }
                // Empty or non-numeric text becomes 0 and is rejected as no quantity chosen.
                val count = findViewById<EditText>(R.id.edit_count).text.toString().toIntOrNull() ?: 0
                if (count == 0) {
                    activity.showToast("请选择商品数量")
                    return
                }
                if (count < data!!.buyCountLower) {
                    activity.showToast("不能低于最低购买数量:${data!!.buyCountLower}")
                    return
                }
                // a limit of 0 means unlimited
                if (data?.buyCountLimit != 0 && count > data!!.buyCountLimit) {
                    activity.showToast("不能高于最大购买数量:${data!!.buyCountLimit}")
                    return
                }
                // Counts above the lower bound must sit a whole number of steps above it. Example:
                // lower 3, step 2: 7 passes because 4 % 2 is 0, while 6 is rejected.
                if (count > data!!.buyCountLower && (count - data!!.buyCountLower) % data!!.buyCountStep != 0) {
                    activity.showToast("最低购买${data!!.buyCountLower}，按照${data!!.buyCountStep}的倍数累加")
                    return
                }
                // The count is written as a string onto the selected spec, which is an element of
                // data.batchList, so the host reads it from the data it receives.
                currentSpec?.tempCount = count.toString()
                _callBackListener?.callBack(5, data)
                dismiss()
            }
            R.id.tv_submit -> {
                if (currentSpec == null) {
                    activity.showToast("请选择商品规格")
                    return
                }
                val count = findViewById<EditText>(R.id.edit_count).text.toString().toIntOrNull() ?: 0
                if (count == 0) {
                    activity.showToast("请选择商品数量")
                    return
                }
                if (count < data!!.buyCountLower) {
                    activity.showToast("不能低于最低购买数量:${data!!.buyCountLower}")
                    return
                }
                // a limit of 0 means unlimited
                if (data?.buyCountLimit != 0 && count > data!!.buyCountLimit) {
                    activity.showToast("不能高于最大购买数量:${data!!.buyCountLimit}")
                    return
                }
                if (count > data!!.buyCountLower && (count - data!!.buyCountLower) % data!!.buyCountStep != 0) {
                    activity.showToast("最低购买${data!!.buyCountLower}，按照${data!!.buyCountStep}的倍数累加")
                    return
                }
                currentSpec?.tempCount = count.toString()
                // Reports with the mode from show(type), so the host can tell buy, share,
                // order-for-customer and add-to-cart apart.
                _callBackListener?.callBack(type, data)
                dismiss()
            }
        }
    }

    /**
     * A null spec leaves the selection and the whole view unchanged. Otherwise it records the
     * pair, redraws the header and prices, and resets the quantity.
     */
    private fun select(batch: GoodsInfoEntity.Batch?, spec: GoodsInfoEntity.Spec?) {
        if (spec == null) {
            return
        }
        currentSpec = spec
        currentBatch = batch
        findViewById<ImageView>(R.id.iv_image).let {
            Glide
                .with(it)
                .load(
                    data!!.frontCoverImage?.refererUrl()
                )
                .apply(
                    RequestOptions.bitmapTransform(
                        MultiTransformation(
                            CenterCrop(), RoundedCorners(8.dp())
                        )
                    )
                )
                .into(it)
        }
        findViewById<TextView>(R.id.tv_name).text = data!!.goodsName
        // For tradeType "1" the price shown is priceRetail plus taxes (e.g. 100 and 9.1 give
        // "109.1" before formatting) and the tax breakdown is hidden. Other types show priceTotal
        // and a breakdown of net price, tax and unit price.
        if (data!!.tradeType == "1") {
            findViewById<_LinearLayout>(R.id.layout_tax).visibility = View.GONE
            findViewById<TTFTextView>(R.id.tv_price).text =
                (data!!.priceRetail.doubleValue() + data!!.taxes.doubleValue()).toString().formatRMBPrice(18, 18)
        } else {
            findViewById<TTFTextView>(R.id.tv_price).text = data!!.priceTotal.formatRMBPrice(18, 18)
            findViewById<_LinearLayout>(R.id.layout_tax).visibility = View.VISIBLE
            // blank values show as empty, numeric values with two decimals
            val priceTotalNoTaxes = data!!.priceTotalNoTaxes
            val priceTotalNoTaxesText = if (priceTotalNoTaxes.isNullOrBlank()) {
                ""
            } else {
                // A value that does not parse as a number is shown as it stands.
                priceTotalNoTaxes.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: priceTotalNoTaxes
            }
            findViewById<TTFTextView>(R.id.tv_priceTotalNoTaxes).text = "¥${priceTotalNoTaxesText}"
            val taxesTotal = data!!.taxesTotal
            val taxesTotalText = if (taxesTotal.isNullOrBlank()) {
                ""
            } else {
                taxesTotal.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: taxesTotal
            }
            findViewById<TTFTextView>(R.id.tv_taxesTotal).text = "¥${taxesTotalText}"
            val priceUnit = data!!.priceUnit
            val priceUnitText = if (priceUnit.isNullOrBlank()) {
                ""
            } else {
                priceUnit.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: priceUnit
            }
            findViewById<TTFTextView>(R.id.priceUnit).text = "¥${priceUnitText}"
        }
        findViewById<TextView>(R.id.tv_goodsSn).text = "货号：${spec.goodsId}"
        findViewById<TextView>(R.id.tv_select).text = "已选： ${spec.quantity}${spec.goodsUnitName}， ${batch?.expireDate}"
        // Every new selection resets the quantity to the lower purchase bound.
        findViewById<EditText>(R.id.edit_count).setText("${data?.buyCountLower}")
        // A limit of 0 or below shows no purchase limit text.
        if (data!!.buyCountLimit > 0) {
            findViewById<TextView>(R.id.tv_stock).text = "限购：${data?.buyCountLimit}"
        } else {
            findViewById<TextView>(R.id.tv_stock).text = ""
        }
        // Because the count starts at the lower bound, adding is enabled and subtracting is not.
        findViewById<_ImageView>(R.id.iv_add).isSelected = true
        findViewById<_ImageView>(R.id.iv_del).isSelected = false
        // The customs row is shown only when the current batch has a customs name.
        findViewById<LinearLayout>(R.id.layout_customs).visibility = if (currentBatch?.customsName.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // Rebinding the spec grid moves the highlight to the new currentSpec.
        adapter3._setItemToUpdate(batch?.specList)
    }

    /**
     * Modes 1 to 4 set the confirm label. Mode 2 also hides the quantity row, and all four hide
     * tv_share. Any other value keeps the previous label and visibility but is still stored as the
     * submit code.
     */
    fun show(type: Int) {
        this.type = type
        when (type) {
            1 -> {
                btnName = "立即购买"
                findViewById<LinearLayout>(R.id.layout_count).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_share).visibility = View.GONE
            }
            2 -> {
                btnName = "确认分享"
                findViewById<LinearLayout>(R.id.layout_count).visibility = View.GONE
                findViewById<TextView>(R.id.tv_share).visibility = View.GONE
            }
            3 -> {
                btnName = "代客下单"
                findViewById<LinearLayout>(R.id.layout_count).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_share).visibility = View.GONE
            }
            4 -> {
                btnName = "加入购物车"
                findViewById<LinearLayout>(R.id.layout_count).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_share).visibility = View.GONE
            }
        }
        // Refreshed here because btnName may have changed after initData last ran.
        showBtnStatus()
        show()
    }

    /**
     * With no batches a toast is shown and the dialog stays closed. Like show(type), this needs
     * initData to have run, because of data!!.
     */
    override fun show() {
        if(data!!.batchList.isNullOrEmpty()){
            Toast.makeText(context, "无规格数据", Toast.LENGTH_SHORT).show()
        }else {
            super.show()
        }
    }
}
