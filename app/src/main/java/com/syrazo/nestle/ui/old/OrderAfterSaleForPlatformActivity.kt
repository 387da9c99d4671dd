/*
 * Shows the platform-side list of after-sale records and lets the user open one record's detail
 * screen. onCreate builds the record adapter first, then creates a LoadData on
 * Api.OldAppAfterOrderList and attaches a SimpleListRequestListener, which is handed the
 * SmartRefreshLayout, the LoadData and the adapter, and then starts a refresh. Each record row
 * binds its status text and selection state and nests its own adapter for the record's goods
 * lines. The detail screen is started with request code 11, and any RESULT_OK that comes back
 * refreshes the list again.
 */
package com.syrazo.nestle.ui.old

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.old.OldAfterListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.melvozo.business.R as BusinessR
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents

/**
 * 售后记录列表(平台方)
 */
class OrderAfterSaleForPlatformActivity : BaseActivity() {

    /**
     * Assigned in initRequest, and refreshData depends on it, so refreshData must not run before
     * onCreate has called initRequest.
     */
    private lateinit var loadData: LoadData<OldAfterListEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<OldAfterListEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_order_after)
        // initView must come first because initRequest passes adapter to the listener. Reading
        // that lateinit field before it is assigned throws UninitializedPropertyAccessException.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.OldAppAfterOrderList, this)
        loadData._setOnLoadingListener(
            SimpleListRequestListener(
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                loadData,
                adapter
            )
        )
        refreshData()
    }

    private fun refreshData() {
        loadData._refreshData()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<OldAfterListEntity.Item>(R.layout.item_list_old_order_after_platform) {
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, item: OldAfterListEntity.Item) {
                viewHolder.getView<TextView>(BusinessR.id.tv_status).text = item.afterSaleStatusName

                val recyclerView = viewHolder.getView<RecyclerView>(BusinessR.id.recyclerView)
                // A new goods adapter is built on every bind from this record's
                // retNextDetailVOList, so a recycled row never keeps the previous record's goods.
                recyclerView.adapter = object : _BaseRecyclerAdapter<OldAfterListEntity.RetNextDetailVO>(
                    R.layout.item_list_old_order_after_goods,
                    item.retNextDetailVOList,
                ) {
                    override fun bindViewHolder(
                        holder: _ViewHolder,
                        position: Int,
                        detail: OldAfterListEntity.RetNextDetailVO
                    ) {
                        val imageView = holder.getView<ImageView>(BusinessR.id.iv_image)
                        // refererUrl is applied only to a non-null thumbnail. A null URL goes to
                        // Glide as a null model.
                        Glide.with(imageView).load(detail.thumbImgUrl?.run { refererUrl(this) }).into(imageView)

                        holder.getView<TextView>(BusinessR.id.tv_name).text = detail.goodsNameSale
                        holder.getView<TextView>(BusinessR.id.tv_attr).text = detail.specName
                        holder.getView<TextView>(BusinessR.id.tv_date).text = detail.expiryDate
                        // The count is hidden for "0", null, empty or whitespace values. Any other
                        // value gets an "x" prefix, so "3" shows as "x3".
                        if (detail.wrongNum == "0" || detail.wrongNum.isNullOrBlank()) {
                            holder.getView<TextView>(BusinessR.id.tv_count).text = ""
                        } else {
                            holder.getView<TextView>(BusinessR.id.tv_count).text = "x" + detail.wrongNum
                        }

                    }
                }

                // Only code "7" marks the status text selected, and "1" through "6" unselect it.
                // Any other code, including null through the "" fallback, matches no branch and
                // leaves isSelected as it was.
                when (item.afterSaleStatusCode ?: "") {
                    "1" -> viewHolder.getView<TextView>(BusinessR.id.tv_status).isSelected = false
                    "2" -> viewHolder.getView<TextView>(BusinessR.id.tv_status).isSelected = false
                    "3" -> viewHolder.getView<TextView>(BusinessR.id.tv_status).isSelected = false
                    "4" -> viewHolder.getView<TextView>(BusinessR.id.tv_status).isSelected = false
                    "5" -> viewHolder.getView<TextView>(BusinessR.id.tv_status).isSelected = false
                    "6" -> viewHolder.getView<TextView>(BusinessR.id.tv_status).isSelected = false
                    "7" -> viewHolder.getView<TextView>(BusinessR.id.tv_status).isSelected = true
                }

                viewHolder.getView<View>(BusinessR.id.tv_detail).setOnClickListener {
                    // From this screen "ASDA" is passed as 0, along with billNo under "EXTRA-ID"
                    // and orderSubNo under "JASJFSALFJSA", using request code 11.
                    Intents.internalStartActivityForResult(
                        this@OrderAfterSaleForPlatformActivity,
                        OrderAfterSaleDetailActivity::class.java, 11,
                        arrayOf(
                            "ASDA" to 0,
                            "EXTRA-ID" to item.billNo,
                            "JASJFSALFJSA" to item.orderSubNo,
                        )
                    )
                }
            }

            override fun getEmptyLayoutResource(): Int =
                R.layout.layout_empty

        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any child returning RESULT_OK reloads the list.
        // Other results leave the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            refreshData()
        }
    }

}
