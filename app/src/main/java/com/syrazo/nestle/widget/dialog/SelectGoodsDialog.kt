/*
 * Shows a bottom dialog listing purchasable goods from Api.PurchaseGoods, lets the user pick at
 * most one, and reports the choice through _callBackListener with code 1. showDialog loads the
 * list only when no cached data exists, and the load's completion fills the adapter and shows the
 * dialog. The selection lives in selectGoods and survives between showings. hasRestBtn decides
 * both whether the reset button is shown and whether confirming with nothing selected is allowed.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.PurchaseGoodsEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.toast

class SelectGoodsDialog(private val curActivity:Activity, val hasRestBtn:Boolean = true) : BaseDialog(curActivity),View.OnClickListener {
    init {
        setContentView(R.layout.dialog_select_goods)
        initView()
        initRequest()
    }

    private lateinit var loadData:LoadData<List<PurchaseGoodsEntity>>

    private fun initRequest() {
        loadData = LoadData(Api.PurchaseGoods,curActivity)
        loadData._setOnLoadingListener(object :SimpleProgressRequestListener<List<PurchaseGoodsEntity>>(curActivity){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<PurchaseGoodsEntity>>) {
                adapter._setItemToUpdate(result.data)
                show()
            }
        })
    }

    private lateinit var adapter: _BaseRecyclerAdapter<PurchaseGoodsEntity>
    /**
     * The single chosen item; rows are matched against it by skuId, so a different entity object
     * with the same skuId still shows as selected.
     */
    var selectGoods:PurchaseGoodsEntity?=null
    private fun initView() {
        findViewById<TextView>(R.id.tv_reset).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        _setBackgroundColor(Color.TRANSPARENT)
        setGravity(gravity = Gravity.BOTTOM,widthScale = 0.8f)
        if (hasRestBtn)
            findViewById<TextView>(R.id.tv_reset).visibility = View.VISIBLE
        else findViewById<TextView>(R.id.tv_reset).visibility = View.GONE
        adapter = object : _BaseRecyclerAdapter<PurchaseGoodsEntity>(R.layout.item_list_select_item){
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: PurchaseGoodsEntity) {
                holder.getView<TextView>(R.id.tv_name).text = item.skuName
                holder.getView<View>(R.id.layout_name).isSelected = selectGoods?.skuId == item.skuId
                // Tapping a row replaces the selection and rebinds every row, so the previously
                // selected one loses its highlight.
                holder.getView<View>(R.id.layout_name).setOnClickListener {
                    selectGoods = item
                    notifyDataSetChanged()
                }
            }

        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.iv_close->dismiss()
            R.id.tv_reset->{
                // Reset only clears the choice; the dialog stays open until confirm or close.
                selectGoods = null
                adapter.notifyDataSetChanged()
            }
            R.id.tv_confirm->{
                // With the reset button present, confirming with no selection reports null and
                // closes; without it the user gets a toast and the dialog stays open.
                if (selectGoods == null){
                    if (hasRestBtn){
                        _callBackListener?.callBack(1,null)
                        dismiss()
                    }
                    else
                        curActivity.toast("请选择商品")
                    return
                }
                _callBackListener?.callBack(1,selectGoods)
                dismiss()
            }
        }
    }

    fun showDialog(){
        // With cached data the dialog shows at once without a new request; otherwise it appears
        // only after the request completes.
        if (loadData._hasCache())
            show()
        else
            loadData._refreshData()
    }
}
