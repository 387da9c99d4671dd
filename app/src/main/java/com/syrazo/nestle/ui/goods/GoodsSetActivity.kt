/*
 * Shows one group of goods: a collapsing header with the group's image and title, and a grid of
 * the group's goods below it. onCreate reads the group id, a first image and a title from the
 * Intent, then initView sets up the header scroll effect, shows that image and builds the adapter,
 * and then initRequest starts two loads, both keyed by groupId. The group info response overwrites
 * the title and topImage fields and reloads the header image. The goods list response goes to the
 * adapter and smartRefreshLayout through SimpleListRequestListener. The offset listener reads the
 * title field on every scroll, so it always shows the latest value.
 */
package com.syrazo.nestle.ui.goods

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.entity.GoodsMallGroupInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.main.MainActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.doubleValue
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.glide.RoundedTopCorners
import kotlinx.android.synthetic.main.activity_goods_set.*
import kotlin.math.abs

/**
 * 商品合集
 */
class GoodsSetActivity : BaseActivity() {

    private lateinit var loadData: LoadData<GoodsListEntity>
    private lateinit var infoData: LoadData<GoodsMallGroupInfoEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsListEntity.Item>
    private lateinit var groupId: String
    private var topImage: String? = null
    private var title: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_set)
        // A missing extra becomes an empty string, so the lateinit groupId is always set before
        // both requests send it.
        groupId = intent?.getStringExtra("EXTRA-ID") ?: ""
        topImage = intent?.getStringExtra("SFSAFAFS")
        title = intent?.getStringExtra(Intent.EXTRA_TITLE)
        // initView must run before initRequest, because the list listener is built with adapter, a
        // lateinit field that is first assigned in initView.
        initView()
        initRequest()
    }


    private fun initRequest() {
        infoData = LoadData(Api.MallGroupInfo, this)
        infoData._setOnLoadingListener(object : SimpleRequestListener<GoodsMallGroupInfoEntity>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<GoodsMallGroupInfoEntity>
            ) {
                result.data!!.let {
                    initData(it)
                }

            }
        })
        infoData._refreshData("id" to groupId)

        loadData = LoadData(Api.GoodsList, this)
        loadData._setOnLoadingListener(
            SimpleListRequestListener(
                smartRefreshLayout,
                loadData,
                adapter
            )
        )
        loadData._refreshData("groupId" to groupId)
    }

    private fun initData(data: GoodsMallGroupInfoEntity) {

        // Overwriting title changes the collapsed header text on the next offset callback, because
        // the listener reads this field each time.
        title = data.showName
        topImage = data.groupImage

        if (data.groupImage.isNullOrEmpty()) {
            iv_image.visibility = View.GONE
        } else {
            iv_image.visibility = View.VISIBLE
            // the group image may hold several urls separated by ',' or ';', only the first is shown
            val firstImage = data.groupImage?.let {
                // The comma is checked first, so "a,b;c" splits on ',' into ["a", "b;c"] and "a"
                // is loaded; a string with neither separator is used whole.
                when {
                    it.contains(",") -> it.split(",")
                    it.contains(";") -> it.split(";")
                    else -> arrayListOf(it)
                }
            }?.firstOrNull()
            Glide.with(iv_image).load(firstImage?.refererUrl()).into(iv_image)
        }

    }

    private fun initView() {
        // The header counts as collapsed once it has scrolled up by its height minus this value.
        val minHeight = 61.dp()
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // verticalOffset is 0 when the bar is fully expanded and grows more negative as it
                // scrolls up. With a height of 300px and minHeight of 183px (61dp at 3x), the
                // title shows from an offset of -117 onward.
                if (abs(verticalOffset) >= appBarLayout!!.height - minHeight) {
                    tv_title.text = title
                    tv_title.visibility = View.VISIBLE
                    // The guard avoids setting both alphas again on every callback while the
                    // header stays collapsed.
                    if (layout_title.alpha != 1f) {
                        layout_title.alpha = 1f
                        iv_image.alpha = 0f
                    }

                } else {
                    tv_title.visibility = View.GONE
                    if (iv_image.alpha == 0f) {
                        iv_image.alpha = 1f
                    }
                    // The title bar fades in linearly as the header scrolls. With the threshold of
                    // 117 above, an offset of -58 gives an alpha of about 0.5.
                    layout_title.alpha =
                        (abs(verticalOffset) * 1f) / ((appBarLayout.height - minHeight))


                }
            }
        })

        // This is the image passed in the Intent, shown before the info response arrives; initData
        // may later replace or hide it.
        if (topImage.isNullOrEmpty()) {
            iv_image.visibility = View.GONE
        } else {
            iv_image.visibility = View.VISIBLE
            Glide.with(iv_image).load(topImage?.refererUrl()).into(iv_image)
        }

        // Each item is bound into item_grid_goods. The view ids come from com.melvozo.business.R,
        // not from this app's R.
        adapter = object : _BaseRecyclerAdapter<GoodsListEntity.Item>(R.layout.item_grid_goods) {

            override fun bindViewHolder(
                holder: _ViewHolder,
                position: Int,
                s: GoodsListEntity.Item
            ) {
                holder.getView<ImageView>(com.melvozo.business.R.id.iv_image).let {
                    Glide.with(it)
                        .load(s.frontCoverImage.refererUrl())
                        .apply(RequestOptions.bitmapTransform(RoundedTopCorners(10.dp())))
                        .into(it)
                }

                // A tradeType of "1" shows the plain name and hides the tax line. Any other value
                // puts the order tag icon before the name and shows the tax line.
                if (s.tradeType == "1") {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.goodsName
                    holder.getView<View>(com.melvozo.business.R.id.tv_tax).visibility = View.GONE
                } else {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text =
                        _Span.newSpan("图标")
                            .setImage(R.drawable.ic_order_tag)
                            .append(" " + s.goodsName)
                            .build()
                    holder.getView<View>(com.melvozo.business.R.id.tv_tax).visibility = View.VISIBLE
                }

                //检查填充数据
                if (s.nonBatch == "1") { //补货中
                    // For items being restocked, the price is replaced by a label and the tax text
                    // is cleared. Whether tv_tax is visible still follows tradeType.
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_price).text =
                        _Span.newSpan("补货中").setTextSize(15).build()
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_tax).text = ""
                } else {
                    // 身份等级限制
                    val priceText =
                        if (s.tradeType == "1" && UserInfoManager.isChildStoreNoBuyPermission()) {
                            // The price is masked only when the item's tradeType is "1" and
                            // UserInfoManager reports no buy permission.
                            _Span.newSpan("¥***").setTextSize(12).build()
                        } else {
                            (s.priceRetail.doubleValue() + s.taxes.doubleValue()).toString()
                                .formatRMB(13)
                        }
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_price).text =
                        priceText
                    val taxes = s.taxes
                    val taxText = if (taxes.isNullOrBlank()) {
                        ""
                    } else {
                        // Taxes that parse as a number are formatted by _Doubles.format with 2
                        // digits. Text that does not parse is shown as it is, and blank taxes
                        // leave just "税金¥".
                        taxes.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: taxes
                    }
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_tax).text =
                        "税金¥$taxText"

                }

                // Opens the goods detail, passing the goods id under EXTRA-ID and the batch id
                // under EXTRA-SUB_ID.
                holder.rootView.setOnClickListener {
                    Intents.internalStartActivity(
                        this@GoodsSetActivity, GoodsDetailActivity::class.java,
                        arrayOf(
                            "EXTRA-ID" to s.goodsId,
                            "EXTRA-SUB_ID" to s.goodsBatchId
                        )
                    )
                }
            }

            // The empty layout is shown when the loaded list has no items.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_btn
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    R.drawable.ic_empty_group,
                    0,
                    0
                )
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = "商品下架或调整，看看其他的吧"
                holder.getView<TextView>(com.melvozo.business.R.id.tv_confirm).text = "逛逛分类"
                // The button opens MainActivity with the key "ASDFASDFASF" set to 1.
                holder.getView<TextView>(com.melvozo.business.R.id.tv_confirm).setOnClickListener {
                    Intents.internalStartActivity(
                        this@GoodsSetActivity,
                        MainActivity::class.java,
                        arrayOf("ASDFASDFASF" to 1)
                    )
                }
            }

        }
        recyclerView.adapter = adapter
    }


}
