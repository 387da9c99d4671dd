/*
 * Shows one goods category as a grid list that can be sorted by default order, sales or price, and
 * each sort change reloads the list from the first page. onCreate reads the category id and title
 * from the intent, builds the views and adapter in initView, then the requests in initRequest, and
 * finally clicks the default sort tab to start the first load. The sort tabs all go through
 * onClick, which sets sortType and calls refreshData, so every reload carries the current
 * categoryId and sortType. Each grid item's text, price and click action depend on the login state
 * and on the item's tradeType, isControl and nonBatch flags.
 */
package com.syrazo.nestle.ui.goods

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span
import com.zhusx.core.widget.view._RecyclerView
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.doubleValue
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.internalStartActivity

class GoodsCategoryActivity : BaseActivity() {
    /**
     * Read once from the "EXTRA-ID" intent extra in onCreate and sent as "categoryId3" on every
     * list request.
     */
    private var categoryId: String? = null
    private var sortType: String? = null // 排序方式 1 默认、3/4：销量、5/6：价格

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        // A missing extra leaves categoryId null, and it is still passed to the request as null.
        categoryId = intent?.getStringExtra("EXTRA-ID")
        // initView must run before initRequest, because initRequest hands the adapter to the list
        // listener and the adapter is only assigned inside initView.
        initView(intent?.getStringExtra(Intent.EXTRA_TITLE))
        initRequest()

        // The click goes through onClick, which sets sortType to "1" and triggers the first
        // refresh, so loadData must already exist here.
        findViewById<_TextView>(R.id.tv_default).performClick()
    }

    /**
     * Assigned in initRequest; refreshData would throw UninitializedPropertyAccessException if a
     * sort tab were clicked before that.
     */
    private lateinit var loadData: LoadData<GoodsListEntity>
    private var qrcodeData: LoadData<WxGoodsEntity>? = null
    private fun initRequest() {
        qrcodeData = LoadData<WxGoodsEntity>(Api.WxGoodsQR2, this)
        // On a completed QR request, the returned goods data is passed straight to the share
        // dialog.
        qrcodeData?._setOnLoadingListener(object : SimpleProgressRequestListener<WxGoodsEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<WxGoodsEntity>) {
                DialogUtils.showShareGoods(this@GoodsCategoryActivity, result.data)
            }
        })

        loadData = LoadData(Api.GoodsList, this)
        val recyclerView = findViewById<_RecyclerView>(R.id.recyclerView)
        loadData._setOnLoadingListener(object :
            SimpleListRequestListener<GoodsListEntity>(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter) {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<GoodsListEntity>) {
                // The base handling runs first so the new page is in place before scrolling.
                super.onLoadComplete(api, request, result)
                // Only refreshes jump to the top; loading further pages keeps the current scroll
                // position.
                if (request.isRefresh) {  // 刷新后滚动到顶部
                    recyclerView.scrollToPosition(0)
                }
            }
        })
    }

    private fun initView(title: String?) {
        findViewById<TextView>(R.id.tv_titleBar_title).text = title
        findViewById<_TextView>(R.id.tv_default).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_sales).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_price).setOnClickListener(this)
        // The adapter is created here rather than at declaration because its bind logic needs this
        // activity for dialogs and navigation.
        adapter = object : _BaseRecyclerAdapter<GoodsListEntity.Item>(R.layout.item_grid_goods) {

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "暂无搜索结果"
                holder.getView<TextView>(R.id.tv_name).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_search, 0, 0)
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GoodsListEntity.Item) {
                val imageView = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(imageView)
                    .load(item.frontCoverImage?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(6.dp())))
                        .error(R.drawable.round_gray_6_bg)
                        .placeholder(R.drawable.round_gray_6_bg)
                        .fallback(R.drawable.round_gray_6_bg))
                    .into(imageView)

                // tradeType "1" shows the plain name and hides the tax line; any other value,
                // including null, prefixes the name with the tag image and shows the tax line.
                if (item.tradeType == "1") {
                    holder.getView<TextView>(R.id.tv_name).text = item.goodsName
                    holder.getView<View>(R.id.tv_tax).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.tv_name).text =
                        _Span.newSpan("图标").setImage(R.drawable.ic_order_tag).append(" ${item.goodsName}").build()
                    holder.getView<View>(R.id.tv_tax).visibility = View.VISIBLE
                }

                if (item.isControl == "1") {
                    holder.getView<View>(R.id.tv_control).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.tv_control).visibility = View.GONE
                }

                // Login state is read each time a row binds, so rows bound after a login or logout
                // change reflect the new state.
                if (UserInfoManager.isLogin) {
                    // nonBatch "1" replaces the price with the restocking text and blanks the tax
                    // line, skipping the price and tax math below.
                    if (item.nonBatch == "1") {
                        holder.getView<TextView>(R.id.tv_price).text = _Span.newSpan("补货中").setTextSize(15).build()
                        holder.getView<TextView>(R.id.tv_tax).text = ""
                    } else {
                        val taxes = item.taxes
                        // 空税金显示为空，无法解析时显示原文
                        val taxesText = if (taxes.isNullOrBlank()) "" else taxes.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: taxes
                        holder.getView<TextView>(R.id.tv_tax).text = "税金:¥" + taxesText + "起"

                        // The price is masked only when both conditions hold; tradeType other than
                        // "1" always shows the summed price.
                        if (item.tradeType == "1" && UserInfoManager.isChildStoreNoBuyPermission) { // 子门店无购买权限时隐藏价格
                            holder.getView<TextView>(R.id.tv_price).text = _Span.newSpan("¥***").setTextSize(12).build()
                        } else {
                            // The shown price is retail plus taxes, e.g. priceRetail "100" and
                            // taxes "3.5" give 103.5, which is turned into the string "103.5"
                            // before formatRMBPrice styles it.
                            holder.getView<TextView>(R.id.tv_price)
                                .text = (item.priceRetail.doubleValue() + item.taxes.doubleValue()).toString().formatRMBPrice(12, 18)
                        }
                    }

                    // Only logged-in users open the detail page, which receives the goods id and
                    // batch id.
                    holder.rootView.setOnClickListener {
                        internalStartActivity(
                            this@GoodsCategoryActivity, GoodsDetailActivity::class.java, arrayOf<Pair<String, Any?>>(
                                "EXTRA-ID" to item.goodsId,
                                "EXTRA-SUB_ID" to item.goodsBatchId, "SOURCE" to null
                            )
                        )
                    }
                } else {
                    holder.getView<TextView>(R.id.tv_price).text = "登录后查看"
                    // The text size is set directly here, while the logged-in branches size the
                    // text through spans instead.
                    holder.getView<TextView>(R.id.tv_price).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                    holder.getView<TextView>(R.id.tv_tax).text = ""
                    // Visitors get the login dialog instead of navigation.
                    holder.rootView.setOnClickListener {
                        DialogUtils.showVisitorLogin(this@GoodsCategoryActivity)
                    }
                }
            }
        }
        findViewById<_RecyclerView>(R.id.recyclerView).setAdapter(adapter)
    }

    /**
     * Holds the grid adapter shared by initView, which builds it, and initRequest, which passes it
     * to the list listener.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsListEntity.Item>


    override fun onClick(v: View) {
        when (v.id) {
            // Selecting the default tab only clears the selected state of the other tabs; their
            // checked state and arrow icons are left as they were.
            R.id.tv_default -> {
                findViewById<_TextView>(R.id.tv_default).isSelected = true
                findViewById<_TextView>(R.id.tv_sales).isSelected = false
                findViewById<_TextView>(R.id.tv_price).isSelected = false
                sortType = "1"
                refreshData()
            }
            R.id.tv_sales -> {
                // A second tap on an already selected sales tab flips the direction: checked gives
                // sortType "4" with select_sort, unchecked gives "3" with select_sort2.
                if (findViewById<_TextView>(R.id.tv_sales).isSelected) {
                    findViewById<_TextView>(R.id.tv_sales).isChecked = !findViewById<_TextView>(R.id.tv_sales).isChecked
                    if (findViewById<_TextView>(R.id.tv_sales).isChecked) {
                        findViewById<_TextView>(R.id.tv_sales).setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.select_sort, 0
                        )
                        sortType = "4"
                    } else {
                        findViewById<_TextView>(R.id.tv_sales).setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.select_sort2, 0
                        )
                        sortType = "3"
                    }
                } else {
                    // The first tap on the sales tab selects it alone and always starts at "4"
                    // checked, whatever direction it had before.
                    findViewById<_TextView>(R.id.tv_default).isSelected = false
                    findViewById<_TextView>(R.id.tv_sales).isSelected = true
                    findViewById<_TextView>(R.id.tv_price).isSelected = false
                    findViewById<_TextView>(R.id.tv_sales).isChecked = true
                    findViewById<_TextView>(R.id.tv_sales).setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.select_sort, 0
                    )
                    sortType = "4"
                }
                refreshData()
            }
            R.id.tv_price -> {
                // Works like the sales tab: when already selected, taps toggle between "6"
                // (checked) and "5"; the first tap selects it and starts at "6".
                if (findViewById<_TextView>(R.id.tv_price).isSelected) {
                    findViewById<_TextView>(R.id.tv_price).isChecked = !findViewById<_TextView>(R.id.tv_price).isChecked
                    if (findViewById<_TextView>(R.id.tv_price).isChecked) {
                        findViewById<_TextView>(R.id.tv_price).setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.select_sort, 0
                        )
                        sortType = "6"
                    } else {
                        findViewById<_TextView>(R.id.tv_price).setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.select_sort2, 0
                        )
                        sortType = "5"
                    }
                } else {
                    findViewById<_TextView>(R.id.tv_default).isSelected = false
                    findViewById<_TextView>(R.id.tv_sales).isSelected = false
                    findViewById<_TextView>(R.id.tv_price).isSelected = true
                    findViewById<_TextView>(R.id.tv_price).isChecked = true
                    findViewById<_TextView>(R.id.tv_price).setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.drawable.select_sort, 0
                    )
                    sortType = "6"
                }
                refreshData()
            }
        }
    }

    /**
     * Every sort change calls this, so each one reloads from a refresh with the current category
     * and sort; "source" is always sent as null.
     */
    private fun refreshData() {
        loadData._refreshDataWithQueue(
            "categoryId3" to categoryId,
            "sortType" to sortType,
            "source" to null
        )
    }

}
