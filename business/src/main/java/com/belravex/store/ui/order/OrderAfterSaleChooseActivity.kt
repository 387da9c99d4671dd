/*
 * Loads after-sale request data for the order whose sn arrives in the "EXTRA-ID" extra, lists that
 * order's goods, and shows choice rows that depend on the order status. onCreate must assign
 * orderSn and attach the row click listeners before initRequest runs, because the request
 * completion calls initData, which sets the rows' visibility. Tapping a row opens
 * OrderAfterSaleRequestActivity with request code 22, the same sn, and a "123123" value of "1",
 * "2" or "5" chosen by the row. Any RESULT_OK coming back closes this screen with RESULT_OK as
 * well.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.OrderAfterRequestEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import kotlinx.android.synthetic.main.activity_order_after_choose.*
import org.jetbrains.anko.startActivityForResult

class OrderAfterSaleChooseActivity : BaseActivity() {

    /**
     * Set once from the launching intent in onCreate, then reused by the request and by every
     * screen launched from here.
     */
    private lateinit var orderSn: String
    private lateinit var loadData: LoadData<OrderAfterRequestEntity>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_after_choose)
        orderSn = intent.getStringExtra("EXTRA-ID")
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.OrderAfterRequest, this)
        // Only the completion callback is overridden, so a result reaches initData only after
        // LoadingHelper, bound to layout_context, has handled the load.
        loadData._setOnLoadingListener(object : LoadingHelper<OrderAfterRequestEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OrderAfterRequestEntity>) {
                initData(result.data)
            }
        })
        // Sends the single "orderSn" parameter; the list and rows stay empty until this completes.
        loadData._refreshData("orderSn" to orderSn)
    }

    private fun initData(data: OrderAfterRequestEntity) {
        // The adapter is rebuilt from data.goodsList on every completed load rather than being
        // updated in place.
        recyclerView.adapter = object : _BaseRecyclerAdapter<OrderAfterRequestEntity.Goods>(R.layout.item_list_after_choose_goods, data.goodsList) {
            override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: OrderAfterRequestEntity.Goods) {
                Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(s.thumbImgUrl).into(holder.getView<ImageView>(R.id.iv_image))
                holder.getView<TextView>(R.id.tv_name).text = s.goodsNameSale
                holder.getView<TextView>(R.id.tv_attr).text = s.spec
            }

        }

        // A null status becomes "", which matches no branch. This code only ever sets VISIBLE and
        // never hides a row, so a row that starts hidden stays hidden for un_paid, null or unknown
        // statuses. For example, "un_shipped" and "distributed" reveal layout_1, and every other
        // listed status except "un_paid" reveals layout_2.
        when (data.orderStatus ?: "") {
            "un_paid" -> { //待支付
            }
            "canceled_by_user" -> { //用户取消
                layout_2.visibility = View.VISIBLE
            }
            "canceled_by_sys" -> { //系统取消
                layout_2.visibility = View.VISIBLE
            }
            "closed" -> { //已关闭
                layout_2.visibility = View.VISIBLE
            }
            "un_shipped" -> { // 待发货
                layout_1.visibility = View.VISIBLE
            }
            "distributed" -> { // 待配送
                layout_1.visibility = View.VISIBLE
            }
            "un_received" -> { // 待收货
                layout_2.visibility = View.VISIBLE
            }
            "complete" -> { // 已完成
                layout_2.visibility = View.VISIBLE
            }
            "received_by_user" -> { // 已收货
                layout_2.visibility = View.VISIBLE
            }
            "received_by_sys" -> { // 系统确认收货
                layout_2.visibility = View.VISIBLE
            }
            "complete_un_shipped" -> { // 已自提
                layout_2.visibility = View.VISIBLE
            }
        }
    }

    private fun initView() {
        // layout_3 gets a listener here, but initData never changes its visibility.
        layout_1.setOnClickListener(this)
        layout_2.setOnClickListener(this)
        layout_3.setOnClickListener(this)
    }

    /**
     * Every row launches the same screen with request code 22; only the "123123" value differs.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_1 -> startActivityForResult<OrderAfterSaleRequestActivity>(22, "EXTRA-ID" to orderSn, "123123" to "1")
            R.id.layout_2 -> startActivityForResult<OrderAfterSaleRequestActivity>(22, "EXTRA-ID" to orderSn, "123123" to "2")
            R.id.layout_3 -> startActivityForResult<OrderAfterSaleRequestActivity>(22, "EXTRA-ID" to orderSn, "123123" to "5")
        }
    }

    /**
     * requestCode is not checked, so RESULT_OK from any launched screen closes this one and passes
     * RESULT_OK back to its caller.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
