/*
 * Lets the user pick a top-level category, an optional sub-category and a brand, then submits a
 * price change for that selection. onCreate builds the three adapters and then starts the category
 * and brand loads, whose results fill the adapters. The selected ids live in categoryId1,
 * categoryId2 and brandId. Each adapter reads its id when binding rows to highlight the chosen
 * one, and its click handlers write the id back. The confirm button sends the three ids together
 * with the type and value from the price dialog to Api.GoodsPriceChange.
 */
package com.syrazo.nestle.ui.goods

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.BrandEntity
import com.syrazo.nestle.entity.GoodsCategoryEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.setOnSingleClickListener

/**
 * 商品管理  -  批量改价
 */
class BatchChangePriceActivity : BaseActivity(), View.OnClickListener {

    private lateinit var categoryData: LoadData<List<GoodsCategoryEntity>>
    private lateinit var brandData: LoadData<List<BrandEntity>>

    /**
     * Shared by the category load callback, the reset button and this adapter's own click handler,
     * and all three also refill categoryAdapter2.
     */
    lateinit var categoryAdapter: _BaseRecyclerAdapter<GoodsCategoryEntity>
    lateinit var categoryAdapter2: _BaseRecyclerAdapter<GoodsCategoryEntity.Child>
    lateinit var brandAdapter: _BaseRecyclerAdapter<BrandEntity>
    /**
     * Created in initRequest but only fired from onClick, so a request runs only after the user
     * confirms the price dialog.
     */
    lateinit var submitData: LoadData<Void>

    /**
     * Id of the highlighted top-level tab. Rows compare their own categoryId against it, so
     * setting it and calling notifyDataSetChanged moves the highlight.
     */
    var categoryId1: String? = null
    /**
     * Reset to null whenever the top-level selection changes or the reset button is pressed, so a
     * sub-category from another parent is never kept.
     */
    var categoryId2: String? = null
    var brandId: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_price)

        // initView must run first, because the completion callbacks set up in initRequest write
        // into categoryAdapter, categoryAdapter2 and brandAdapter, which are lateinit and are only
        // assigned in initView.
        initView()
        initRequest()
        // Shown once every time the screen opens, before any data arrives. Its button callback
        // does nothing, so it only dismisses the dialog.
        DialogUtils.showAlertDialog(
            this,
            R.drawable.ic_dialog_status_warn,
            "改价提示",
            "若不同批次的平台价发生波动，收益也会受到相应影响，因此收益为预估值，实际收益以具体订单为准。",
            0,
            false,
            null,
            "我知道了",
            {}
        )
    }

    /**
     * 加载数据
     */
    private fun initRequest() {
        categoryData = LoadData(Api.GoodsCategory, this)
        categoryData._setOnLoadingListener(object : LoadingHelper<List<GoodsCategoryEntity>>(findViewById(R.id.layout_category), categoryData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<GoodsCategoryEntity>>) {
                // The second row is filled from the first top-level category's children, but
                // categoryId1 is left as it is, so no top-level tab is highlighted yet.
                categoryAdapter._setItemToUpdate(result.data)
                val data = result.data
                val entity = data.firstOrNull()
                categoryAdapter2._setItemToUpdate(entity?.child)
                // The second row is hidden when the list has no children, for example when the
                // list is empty and firstOrNull returns null.
                if (categoryAdapter2._isEmpty()) {
                    findViewById<LinearLayout>(R.id.layout_category2).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.layout_category2).visibility = View.VISIBLE
                }
            }
        })
        categoryData._refreshData()

        brandData = LoadData(Api.BrandList, this)
        brandData._setOnLoadingListener(object : LoadingHelper<List<BrandEntity>>(findViewById(R.id.layout_brand), brandData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<BrandEntity>>) {
                brandAdapter._setItemToUpdate(result.data)
            }
        })
        brandData._refreshData()

        submitData = LoadData(Api.GoodsPriceChange, this)
        // Unlike the two loads, this listener reports through a progress listener and is not tied
        // to a layout region.
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // The result is recorded before the dialog appears, and the screen only finishes
                // when the dialog button is pressed.
                setResult(Activity.RESULT_OK)
                DialogUtils.showAlertDialog(
                    this@BatchChangePriceActivity,
                    R.drawable.ic_dialog_status_ok,
                    "改价成功",
                    "您提交的新零售价已生效，您可以在点击商品查看最新零售价。",
                    0,
                    false,
                    null,
                    "我知道了"
                ) { finish() }
            }
        })
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        findViewById<TextView>(R.id.tv_reset).setOnClickListener(this)
        // Confirm goes through setOnSingleClickListener, while reset uses a plain listener. Both
        // route to onClick.
        findViewById<TextView>(R.id.tv_confirm).setOnSingleClickListener(this)

        categoryAdapter = object : _BaseRecyclerAdapter<GoodsCategoryEntity>(R.layout.item_list_tab_select7) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GoodsCategoryEntity) {
                holder.getView<TextView>(R.id.tv_name).run {
                    isSelected = item.categoryId == categoryId1
                    text = item.appletShowName
                    setOnClickListener {
                        categoryId1 = item.categoryId
                        // Rebinds every row so that only the row whose id equals the new
                        // categoryId1 stays selected. For example, with A highlighted, tapping B
                        // sets categoryId1 to B and A's isSelected becomes false on rebind.
                        notifyDataSetChanged()
                        // Tapping a top-level category swaps the second row for that category's
                        // children and clears categoryId2.
                        categoryId2 = null
                        categoryAdapter2._setItemToUpdate(item.child)
                        if (categoryAdapter2._isEmpty()) {
                            this@BatchChangePriceActivity.findViewById<LinearLayout>(R.id.layout_category2).visibility = View.GONE
                        } else {
                            this@BatchChangePriceActivity.findViewById<LinearLayout>(R.id.layout_category2).visibility = View.VISIBLE
                        }
                    }
                }
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "暂无数据"
            }

            // This adapter and categoryAdapter2 supply an empty layout with "暂无数据". brandAdapter
            // overrides neither, so it uses whatever the base class does on an empty list.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_90
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView1).adapter = categoryAdapter

        categoryAdapter2 = object : _BaseRecyclerAdapter<GoodsCategoryEntity.Child>(R.layout.item_list_tab_select7) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GoodsCategoryEntity.Child) {
                holder.getView<TextView>(R.id.tv_name).run {
                    isSelected = item.categoryId == categoryId2
                    text = item.appletShowName
                    setOnClickListener {
                        categoryId2 = item.categoryId
                        // Only categoryId2 changes. The top-level selection and brand stay as they
                        // are.
                        notifyDataSetChanged()
                    }
                }
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "暂无数据"
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_90
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView2).adapter = categoryAdapter2

        brandAdapter = object : _BaseRecyclerAdapter<BrandEntity>(R.layout.item_list_tab_select7) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: BrandEntity) {
                holder.getView<TextView>(R.id.tv_name).run {
                    isSelected = item.brandId == brandId
                    text = item.appletShowName
                    setOnClickListener {
                        brandId = item.brandId
                        // Brand selection is independent of the category rows and survives
                        // category taps. Only the reset button clears it.
                        notifyDataSetChanged()
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewBrand).adapter = brandAdapter
    }

    /**
     * 按钮点击事件
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_confirm -> {
                // The dialog supplies type and value. Any id still null is passed as null, and
                // what the request does with null entries depends on LoadData.
                DialogUtils.showPriceChangeDialog(this) { type, value ->
                    // 改价
                    submitData._refreshData(
                        "categoryId1" to categoryId1,
                        "categoryId2" to categoryId2,
                        "brandId" to brandId,
                        "priceType" to type,
                        "priceValue" to value
                    )
                }
            }
            R.id.tv_reset -> {
                // Reset highlights the first top-level category, which the initial load does not
                // do. On an empty list it becomes null.
                categoryId1 = categoryAdapter.getListData().firstOrNull()?.categoryId
                categoryAdapter.notifyDataSetChanged()

                categoryId2 = null
                // Rebuilds the second row exactly as the category load callback does, so the
                // visibility of layout_category2 matches either path.
                val entity = categoryAdapter.getListData().firstOrNull()
                categoryAdapter2._setItemToUpdate(entity?.child)
                if (categoryAdapter2._isEmpty()) {
                    findViewById<LinearLayout>(R.id.layout_category2).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.layout_category2).visibility = View.VISIBLE
                }

                // Clears the brand and rebinds the brand list so no brand row stays highlighted.
                brandId = null
                brandAdapter.notifyDataSetChanged()
            }
        }
    }
}
