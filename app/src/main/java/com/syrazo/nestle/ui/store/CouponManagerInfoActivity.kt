/*
 * Shows a coupon's details on two pages that a two-tab bar switches between through a ViewFlipper.
 * onCreate reads the id, wires the tabs in initView, then starts the Api.Test request in
 * initRequest. When that request completes, initData fills the text views and the goods list with
 * fixed literal values; the response body is not read. currentIndex is the only state the tab
 * callback and the flipper share.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.TestEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.randomColor
import kotlinx.android.synthetic.main.activity_manager_coupon_info.*

class CouponManagerInfoActivity : BaseActivity() {

    // Falls back to an empty string when the intent or the "EXTRA-ID" extra is missing, so it is
    // never null.
    private var id: String = ""
    // Records which flipper page is showing, starting at 0 (the first child). The tab callback
    // compares against it so that tapping the current tab does nothing.
    private var currentIndex = 0
    private lateinit var loadData: LoadData<TestEntity>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manager_coupon_info)
        id = intent?.getStringExtra("EXTRA-ID") ?: ""
        initView()
        initRequest()
    }

    private fun initRequest() {
        // loadData is lateinit, so it is assigned here before any use. The listener is registered
        // before _refreshData is called.
        loadData = LoadData(Api.Test, this)
        loadData._setOnLoadingListener(object : LoadingHelper<TestEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<TestEntity>) {
                // The result argument is ignored; completion only triggers filling the views.
                initData()
            }

        })
        loadData._refreshData()
    }

    fun initData() {
        tv_name.text = "这里是优惠券名称"
        tv_type.text = "分享发放"
        tv_price.text = "50.00"
        tv_full.text = "满100元可用"
        tv_count.text = "1000"
        tv_startDate.text = "2024-07-01 00:00:00"
        tv_endDate.text = "2024-07-12 00:00:00"
        tv_limit.text = "不限制"
        tv_message.text =
            "备注信息备注信息备注信息备注信息备注信息备注信息备注信息备注信息备注信息备注信息备注信息备注信息备注信息备注信息备注信息备信息 备注信息备注信息备注信息备注信息备"
        tv_goods.text = "部分商品"
        // (0..20) yields 21 strings, "0" through "20". Each row ignores its string t and shows the
        // same texts.
        recyclerView.adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_coupon_goods, (0..20).map {
            it.toString()
        }) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, t: String) {
                val iv_image = holder.getView<ImageView>(R.id.iv_image)
                iv_image.randomColor()
                holder.getView<TextView>(R.id.tv_name).text =
                    "SKU的商品名称很长很长很长很品名称很长很长很长很品名称很长很长很长很..."
                holder.getView<TextView>(R.id.tv_price).text = "¥801.00"
                holder.getView<TextView>(R.id.tv_tax).text = "税金:¥41.21起"
                holder.getView<TextView>(R.id.tv_tax2).text = "税前:¥841.21起"
                //分享优惠券，不能分享
                holder.getView<View>(R.id.layout_share).visibility = View.GONE
            }
        }
    }

    private fun initView() {
        tabLayout.setupWithRecyclerView(
            mutableListOf(
                "基本属性设置",
                "可用商品设置"
            )
        ) { index: Int ->
            if (currentIndex != index) {
                // Assumes the flipper has exactly two children. For example, tapping tab 1 from
                // page 0 calls showNext and sets currentIndex to 1. Tapping tab 1 again is skipped
                // by the guard, so the flipper cannot step past the intended page.
                when (index) {
                    0 -> {
                        currentIndex = 0
                        viewFlipper.showPrevious()
                    }
                    1 -> {
                        currentIndex = 1
                        viewFlipper.showNext()
                    }
                }
            }
        }
    }
}
