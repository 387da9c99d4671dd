/*
 * Shows one brand's page: a header built from a BrandEntity passed as JSON in the launching
 * intent, a title bar that fades in as the app bar collapses, and a paged grid of that brand's
 * goods. onCreate reads the extras, then initView fills the header and builds the adapter, and
 * then initRequest connects LoadData to that adapter and the refresh layout and asks for the first
 * page filtered by brandId. Each goods cell picks its price text and click action from the login
 * state and the item's flags. The more icon switches the description between one line and
 * expanded.
 */
package com.syrazo.nestle.ui.goods

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.BrandEntity
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.main.MainActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span
import com.zhusx.core.widget.view._ImageView
import com.zhusx.core.widget.view._RecyclerView
import com.zhusx.kotlin.doubleValue
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.glide.RoundedTopCorners
import com.zhusx.kotlin.startActivity
import kotlin.math.abs

class BrandGoodsActivity : BaseActivity() {

    /**
     * Falls back to an empty string when the extra is absent, and that value is still sent as the
     * request's brandId.
     */
    private lateinit var brandId: String
    private lateinit var data: BrandEntity
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsListEntity.Item>
    private lateinit var loadData: LoadData<GoodsListEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_goods)
        brandId = intent?.getStringExtra("EXTRA-ID") ?: ""
        // The !! makes onCreate throw a NullPointerException when the JSON extra is missing or
        // blank, so every caller must supply it.
        data = intent?.getStringExtra("SFSAFAFS")?.takeIf { it.isNotBlank() }?.let { Gson().fromJson(it, BrandEntity::class.java) }!!
        // initView must run before initRequest, because initRequest passes adapter, which initView
        // assigns; swapping the calls throws UninitializedPropertyAccessException.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.GoodsList, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
        loadData._refreshData("brandId" to brandId)
    }

    private fun initView() {
        // The activity itself is the listener, so taps reach onClick below.
        findViewById<_ImageView>(R.id.iv_more).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_brand).text = data.appletShowName
        findViewById<ImageView>(R.id.iv_logo).also { logoView ->
            Glide.with(logoView)
                .load(data.iconUrl?.refererUrl())
                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))))
                .into(logoView)
        }
        findViewById<TextView>(R.id.tv_name).text = data.appletShowName
        findViewById<ImageView>(R.id.iv_image).also { imageView ->
            Glide.with(imageView)
                .load(data.iconUrl?.refererUrl())
                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))))
                .into(imageView)
        }
        // With no description, the plain spacer view takes the place of the whole description
        // block.
        if (data.descr.isNullOrEmpty()) {
            findViewById<View>(R.id.view).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.layout_desc).visibility = View.GONE
        } else {
            findViewById<View>(R.id.view).visibility = View.GONE
            findViewById<FrameLayout>(R.id.layout_desc).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_desc).text = data.descr
        }
        // verticalOffset is zero when expanded and grows negative as the bar collapses, hence abs.
        // Alpha stays 0 up to half the height, ramps linearly to 1, and is 1 once fully collapsed.
        // For example, with height 400 and offset 300, alpha is (300 - 200) / 200 = 0.5. height /
        // 2 is integer division, so odd heights round down.
        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val offset = abs(verticalOffset)
            val height = appBarLayout.height
            if (offset >= height) {
                // The alpha is only written when it differs, which avoids redundant updates on
                // every offset callback.
                if (findViewById<LinearLayout>(R.id.layout_title).alpha != 1f) {
                    findViewById<LinearLayout>(R.id.layout_title).alpha = 1f
                }
            } else if (offset > height / 2) {
                // 当滑动过一半时设置透明度
                findViewById<LinearLayout>(R.id.layout_title).alpha =
                    (offset - height / 2).toFloat() * 1f / (height / 2).toFloat()
            } else {
                if (findViewById<LinearLayout>(R.id.layout_title).alpha != 0f) {
                    findViewById<LinearLayout>(R.id.layout_title).alpha = 0f
                }
            }
        })
        adapter = object : _BaseRecyclerAdapter<GoodsListEntity.Item>(R.layout.item_grid_goods) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsListEntity.Item) {
                val imageView = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(imageView)
                    .load(s.frontCoverImage.refererUrl())
                    .apply(RequestOptions.bitmapTransform(RoundedTopCorners(10.dp())))
                    .into(imageView)
                // tradeType "1" shows the bare name and hides the tax line. Any other value
                // prefixes the name with the order-tag icon span and shows the tax line.
                if (s.tradeType == "1") {
                    holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                    holder.getView<View>(R.id.tv_tax).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.tv_name)
                        .text = _Span.newSpan("图标").setImage(R.drawable.ic_order_tag).append(" " + s.goodsName).build()
                    holder.getView<View>(R.id.tv_tax).visibility = View.VISIBLE
                }
                if (UserInfoManager.isLogin()) {
                    // nonBatch "1" replaces the price with a restock label and clears the tax
                    // text, whatever the price fields hold.
                    if (s.nonBatch == "1") {
                        holder.getView<TextView>(R.id.tv_price).text = _Span.newSpan("补货中").setTextSize(15).build()
                        holder.getView<TextView>(R.id.tv_tax).text = ""
                    } else {
                        // tradeType "1" items show a masked price when the child store lacks buy
                        // permission. Otherwise the shown price is retail plus taxes: "100" and
                        // "9.1" give "109.1", which formatRMB renders at size 13.
                        if (s.tradeType == "1" && UserInfoManager.isChildStoreNoBuyPermission()) {
                            holder.getView<TextView>(R.id.tv_price).text =
                                    _Span.newSpan("¥***").setTextSize(12).build()
                        } else {
                            holder.getView<TextView>(R.id.tv_price).text =
                                    formatRMB(
                                        (s.priceRetail.doubleValue() + s.taxes.doubleValue()).toString(),
                                        13
                                    )
                        }
                        // A blank tax gives just the prefix, a numeric tax is formatted to two
                        // decimals, and a non-numeric string is shown unchanged.
                        val taxes = s.taxes
                        holder.getView<TextView>(R.id.tv_tax).text = "税金:¥" +
                                (if (taxes.isNullOrBlank()) "" else taxes.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: taxes)
                    }
                    // Only logged-in users reach the detail screen, which receives the goods id
                    // and the batch id.
                    holder.rootView.setOnClickListener {
                        this@BrandGoodsActivity.startActivity<GoodsDetailActivity>(
                            "EXTRA-ID" to s.goodsId,
                            "EXTRA-SUB_ID" to s.goodsBatchId
                        )
                    }
                } else {
                    // Visitors see a login prompt instead of a price, and tapping the cell opens
                    // the visitor login dialog instead of the details.
                    holder.getView<TextView>(R.id.tv_price).text = "登录后查看"
                    holder.getView<TextView>(R.id.tv_price).textSize = 14f
                    holder.getView<TextView>(R.id.tv_tax).text = ""
                    holder.rootView.setOnClickListener {
                        DialogUtils.showVisitorLogin(this@BrandGoodsActivity)
                    }
                }
            }

            // Shown when the list has no items. The button opens MainActivity with that extra set
            // to 1.
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "商品下架或调整，看看其他的吧"
                holder.getView<TextView>(R.id.tv_confirm).text = "逛逛分类"
                holder.getView<TextView>(R.id.tv_confirm).setOnClickListener {
                    this@BrandGoodsActivity.startActivity<MainActivity>(
                        "ASDFASDFASF" to 1
                    )
                }
            }

            // Supplies the layout for the empty state that onBindEmptyViewHolder fills.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_btn
            }
        }
        findViewById<_RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * The icon's selected state holds the toggle: selected shows up to 100 description lines, and
     * unselected shows one.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.iv_more) {
            findViewById<_ImageView>(R.id.iv_more).isSelected = !findViewById<_ImageView>(R.id.iv_more).isSelected
            if (findViewById<_ImageView>(R.id.iv_more).isSelected) {
                findViewById<TextView>(R.id.tv_desc).setMaxLines(100)
            } else {
                findViewById<TextView>(R.id.tv_desc).setMaxLines(1)
            }
        }
    }

}
