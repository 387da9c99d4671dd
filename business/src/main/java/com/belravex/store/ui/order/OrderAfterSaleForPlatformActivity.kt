/*
 * Shows a refreshable list of after-sale records, each row holding a status, a nested list of
 * goods, and action buttons chosen by the record's status code. onCreate builds the row adapter
 * first and then the two loaders. loadData fills the adapter through a SimpleListRequestListener
 * bound to the SmartRefreshLayout, and cancelData sends a withdrawal for one record. A finished
 * withdrawal reloads the list. So does an OK result from the detail or logistics screens started
 * from a row.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.order.AfterListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import org.jetbrains.anko.alert
import org.jetbrains.anko.cancelButton
import org.jetbrains.anko.okButton
import org.jetbrains.anko.startActivityForResult

class OrderAfterSaleForPlatformActivity : BaseActivity() {

    /**
     * Row adapter, created in initView and handed to the list listener in initRequest, so it must
     * exist before initRequest runs.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<AfterListEntity.Item>
    /**
     * Loads AfterListEntity data from Api.OrderAfterSale; its listener feeds the results into
     * adapter and drives the refresh layout.
     */
    private lateinit var loadData: LoadData<AfterListEntity>
    /**
     * Posts a withdrawal to Api.CancelOrderAfter; each row's confirm dialog supplies billNo and
     * orderSubNo as its parameters.
     */
    private lateinit var cancelData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_after)

        // initView must come first, because initRequest reads the lateinit adapter and would throw
        // if it were not yet assigned.
        initView()
        initRequest()
    }

    private fun initRequest() {
        cancelData =
                LoadData(Api.CancelOrderAfter, this)
        cancelData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            // On completion the server's message is shown and the whole list is reloaded, so the
            // withdrawn record appears with its new status.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                refreshData()
            }
        })
        loadData =
                LoadData(Api.OrderAfterSale, this)
        loadData._setOnLoadingListener(
                SimpleListRequestListener(
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                        loadData,
                        adapter
                )
        )

        // Starts the first load as soon as both loaders are wired.
        refreshData()
    }

    private fun refreshData() {
        // Reloads through the loader rather than editing adapter rows, so every change on screen
        // comes from the server's list.
        loadData._refreshData()
    }

    private fun initView() {
        adapter =
                object : BaseRecyclerAdapter<AfterListEntity.Item>(R.layout.item_list_order_after_platform) {
                    // Binds one record: status text, its goods list, the status-dependent buttons
                    // and the detail link.
                    override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, s: AfterListEntity.Item) {
                        viewHolder.getView<TextView>(R.id.tv_status).text = s.afterSaleStatusName
                        val recyclerView = viewHolder.getView<RecyclerView>(R.id.recyclerView)
                        // A new inner adapter is built on each bind over this record's
                        // retNextDetailVOList, so a recycled row never keeps the goods of the
                        // record it showed before.
                        recyclerView.adapter = object : _BaseRecyclerAdapter<AfterListEntity.RetNextDetailVO>(
                                R.layout.item_list_order_after_goods, s.retNextDetailVOList) {
                            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, detail: AfterListEntity.RetNextDetailVO) {
                                val imageView = viewHolder.getView<ImageView>(R.id.iv_image)
                                Glide.with(imageView)
                                        .load(detail.thumbImgUrl)
                                        .into(imageView)
                                viewHolder.getView<TextView>(R.id.tv_name).text = detail.goodsNameSale
                                viewHolder.getView<TextView>(R.id.tv_attr).text = detail.specName
                                viewHolder.getView<TextView>(R.id.tv_date).text = detail.expiryDate
                                // The quantity label is blanked only when wrongNum is exactly the
                                // string "0". A value such as "3" is shown as "x3", and any other
                                // string, an empty one included, still gets the "x" prefix.
                                if (detail.wrongNum == "0") {
                                    viewHolder.getView<TextView>(R.id.tv_count).text = ""
                                } else {
                                    viewHolder.getView<TextView>(R.id.tv_count).text = "x${detail.wrongNum}"
                                }
                            }
                        }
                        // Each listed branch sets isSelected on the status label and the
                        // visibility of tv_cancel and tv_append, because row views are recycled
                        // and would otherwise keep the previous record's state.
                        viewHolder.getView<TextView>(R.id.tv_status).run {
                            // A null status code becomes an empty string, which matches no branch,
                            // so for such a record none of these properties are set here.
                            when (s.afterSaleStatusCode ?: "") {
                                "1" -> {
                                    isSelected = false
                                    viewHolder.getView<View>(R.id.tv_cancel).visibility = View.VISIBLE
                                    viewHolder.getView<View>(R.id.tv_cancel).setOnClickListener {
                                        // The withdrawal is sent only after the user confirms; the
                                        // cancel button just closes the dialog.
                                        alert {
                                            message = "确认撤销申请么"
                                            okButton {
                                                // Captures this record's billNo and orderSubNo. The
                                                // reply is handled by the listener set on cancelData
                                                // in initRequest.
                                                cancelData._refreshData(
                                                        "billNo" to s.billNo,
                                                        "orderSubNo" to s.orderSubNo
                                                )
                                            }
                                            cancelButton { }
                                        }.show()
                                    }
                                    viewHolder.getView<View>(R.id.tv_append).visibility = View.GONE
                                }
                                "2" -> {
                                    isSelected = false
                                    viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                                    viewHolder.getView<View>(R.id.tv_append).visibility = View.GONE
                                }
                                "3" -> {
                                    isSelected = false
                                    viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                                    viewHolder.getView<View>(R.id.tv_append).visibility = View.VISIBLE
                                    // Codes "3" and "4" show the same tv_append button with
                                    // different labels, and both open
                                    // OrderAfterSaleAppendLogisticsActivity with the same extras.
                                    viewHolder.getView<TextView>(R.id.tv_append).text = "回填物流单号"
                                    viewHolder.getView<View>(R.id.tv_append).setOnClickListener {
                                        startActivityForResult<OrderAfterSaleAppendLogisticsActivity>(
                                                11,
                                                "EXTRA-ID" to s.billNo,
                                                "JASJFSALFJSA" to s.orderSubNo
                                        )
                                    }
                                }
                                "4" -> {
                                    isSelected = false
                                    viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                                    viewHolder.getView<View>(R.id.tv_append).visibility = View.VISIBLE
                                    viewHolder.getView<TextView>(R.id.tv_append).text = "修改物流单号"
                                    viewHolder.getView<View>(R.id.tv_append).setOnClickListener {
                                        startActivityForResult<OrderAfterSaleAppendLogisticsActivity>(
                                                11,
                                                "EXTRA-ID" to s.billNo,
                                                "JASJFSALFJSA" to s.orderSubNo
                                        )
                                    }
                                }
                                "5" -> {
                                    isSelected = false
                                    viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                                    viewHolder.getView<View>(R.id.tv_append).visibility = View.GONE
                                }
                                "6" -> {
                                    isSelected = false
                                    viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                                    viewHolder.getView<View>(R.id.tv_append).visibility = View.GONE
                                }
                                "7" -> {
                                    // "7" is the only code that marks the status label as
                                    // selected; every other listed code clears it.
                                    isSelected = true
                                    viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                                    viewHolder.getView<View>(R.id.tv_append).visibility = View.GONE
                                }
                            }
                        }

                        // The detail link is bound for every status, passing the record's two keys
                        // plus an extra int of 0.
                        viewHolder.getView<View>(R.id.tv_detail).setOnClickListener {
                            startActivityForResult<OrderAfterSaleDetailActivity>(
                                    11,
                                    "123123" to 0,
                                    "EXTRA-ID" to s.billNo,
                                    "JASJFSALFJSA" to s.orderSubNo
                            )
                        }

                    }
                }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result reloads the list. requestCode is not checked, so results from both
        // screens, each started with 11, lead to the same refresh.
        if (resultCode == Activity.RESULT_OK) {
            refreshData()
        }
    }

}
