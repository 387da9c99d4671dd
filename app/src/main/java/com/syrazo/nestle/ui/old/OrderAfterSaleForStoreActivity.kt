/*
 * Shows the store-side list of after-sale records, loaded from Api.OldAfterOrderList, and opens a
 * record's detail screen on tap. Setup runs in a fixed order: initView builds the record adapter,
 * then initRequest wires a LoadData and a SimpleListRequestListener and starts the first refresh.
 * The listener receives the SmartRefreshLayout, the LoadData and that adapter. Each record row
 * shows its status and application source and nests a goods adapter for its detail lines. The
 * detail screen is started with request code 11, and a RESULT_OK return reloads the list.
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
 * 售后记录列表(门店方)
 */
class OrderAfterSaleForStoreActivity : BaseActivity() {

    /**
     * Assigned in initRequest and used by refreshData, which is called both from initRequest and
     * from onActivityResult.
     */
    private lateinit var loadData: LoadData<OldAfterListEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<OldAfterListEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_order_after_store)
        // Must follow initView, because the listener built in initRequest reads the lateinit
        // adapter field, which throws if it is not yet assigned.
        initView()
        initRequest()
    }

    private fun initRequest() {
        // Apart from this endpoint, this screen differs from the platform list only in its
        // layouts, the source label and the "ASDA" value passed to the detail screen.
        loadData = LoadData(Api.OldAfterOrderList, this)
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
        adapter = object : _BaseRecyclerAdapter<OldAfterListEntity.Item>(R.layout.item_list_old_order_after) {
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, item: OldAfterListEntity.Item) {
                viewHolder.getView<TextView>(BusinessR.id.tv_status).text = item.afterSaleStatusName
                // Only origins "1" and "2" write the source label. Any other value, null included,
                // clears it.
                when (item.applyOrigin ?: "") {
                    "1" -> viewHolder.getView<TextView>(BusinessR.id.tv_source).text = "客户申请"
                    "2" -> viewHolder.getView<TextView>(BusinessR.id.tv_source).text = "代申请"
                    else -> viewHolder.getView<TextView>(BusinessR.id.tv_source).text = ""
                }

                val recyclerView = viewHolder.getView<RecyclerView>(BusinessR.id.recyclerView)
                // Rebuilt on every bind from this record's retNextDetailVOList, so recycled rows
                // show only the current record's goods.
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
                        // A null thumbImgUrl skips refererUrl and hands null to Glide. Otherwise
                        // the URL returned by refererUrl is loaded.
                        Glide.with(imageView).load(detail.thumbImgUrl?.run { refererUrl(this) }).into(imageView)

                        holder.getView<TextView>(BusinessR.id.tv_name).text = detail.goodsNameSale
                        holder.getView<TextView>(BusinessR.id.tv_attr).text = detail.specName
                        holder.getView<TextView>(BusinessR.id.tv_date).text = detail.expiryDate
                        // Counts of "0", null, empty or blank show nothing. Any other value is
                        // prefixed with "x", so "12" shows as "x12".
                        if (detail.wrongNum == "0" || detail.wrongNum.isNullOrBlank()) {
                            holder.getView<TextView>(BusinessR.id.tv_count).text = ""
                        } else {
                            holder.getView<TextView>(BusinessR.id.tv_count).text = "x" + detail.wrongNum
                        }

                    }
                }

                // Codes "1" to "6" unselect the status text and "7" selects it. Other codes,
                // including null mapped to "", hit no branch and leave the current selection
                // state.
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
                    // From this screen "ASDA" is sent as 1, with billNo under "EXTRA-ID" and
                    // orderSubNo under "JASJFSALFJSA", using request code 11.
                    Intents.internalStartActivityForResult(
                        this@OrderAfterSaleForStoreActivity,
                        OrderAfterSaleDetailActivity::class.java, 11,
                        arrayOf(
                            "ASDA" to 1,
                            "EXTRA-ID" to item.billNo,
                            "JASJFSALFJSA" to item.orderSubNo,
                        )
                    )
                }
            }

            // Supplies R.layout.layout_empty to the base adapter through its empty-layout hook.
            override fun getEmptyLayoutResource(): Int =
                R.layout.layout_empty

        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK reloads the list, whatever the request code. Canceled or other results
        // leave the current list in place.
        if (resultCode == Activity.RESULT_OK) {
            refreshData()
        }
    }

}
