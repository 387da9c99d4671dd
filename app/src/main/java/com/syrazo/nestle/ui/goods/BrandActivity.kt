/*
 * Shows a brand screen with a tab list of brands and a goods list filtered by the selected brand
 * and a search keyword. onCreate builds the views and adapters first, then starts the brand
 * request and the first goods request. The brand response fills the tab adapter behind a leading
 * "全部品牌" entry. Tapping a tab or running a search stores brandId or keyword in this activity, and
 * refreshData reloads goods with both values, so each filter keeps the other's last value.
 */
package com.syrazo.nestle.ui.goods

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.BrandEntity
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.doubleValue
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.setTextBold

/*
 * 品牌页面
 * */
class BrandActivity : BaseActivity() {

    /**
     * Search text from the last tap on tv_search. It stays null until the first search and becomes
     * empty when the field is cleared.
     */
    private var keyword: String? = null

    /**
     * brandId of the last tapped tab, written by the tab adapter's click handler. It stays null
     * until a tab is tapped.
     */
    var brandId: String? = null
    /**
     * Assigned in initView and read by initRequest, which hands it to SimpleListRequestListener.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsListEntity.Item>
    lateinit var tabAdapter: _BaseRecyclerAdapter<BrandEntity>
    private lateinit var loadData: LoadData<GoodsListEntity>
    private lateinit var tabData: LoadData<List<BrandEntity>>


    /**
     * initView must run before initRequest, because initRequest reads adapter; swapping the two
     * calls would hit an uninitialized lateinit property.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand)
        initView()
        initRequest()
    }

    private fun initRequest() {
        tabData = LoadData(Api.BrandList, this)
        tabData._setOnLoadingListener(object : LoadingHelper<List<BrandEntity>>(findViewById<LinearLayout>(R.id.layout_context), tabData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<BrandEntity>>) {
                // "all brands" entry is always shown first
                val list = ArrayList<BrandEntity>()
                // The entry's other fields are empty strings, and tapping it passes its brandId to
                // refreshData like any other tab.
                list.add(BrandEntity("", "", "全部品牌", "", "全部品牌", "", ""))
                list.addAll(result.data)
                tabAdapter._setItemToUpdate(list)
            }
        })
        tabData._refreshData()

        loadData = LoadData(Api.GoodsList, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
        // First goods load, sent without the brandId or key parameters that refreshData adds
        // later.
        loadData._refreshData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        // Routes the keyboard search action through tv_search's click, so both paths share
        // onClick. Returning true consumes the action; other actions fall through.
        findViewById<EditText>(R.id.edit_query).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                findViewById<TextView>(R.id.tv_search).performClick()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        findViewById<EditText>(R.id.edit_query).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing the field to zero characters reruns the search with an empty keyword,
                // which drops the keyword filter without a button tap.
                if (s != null && s.length == 0) {
                    findViewById<TextView>(R.id.tv_search).performClick()
                }
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })
        Utils.checkEditCleanEye(findViewById(R.id.edit_query), findViewById(R.id.iv_clean), null)


        tabAdapter = object : _BaseRecyclerAdapter<BrandEntity>(R.layout.item_list_category_tag) {

            // position of the selected tab
            var index = 0
            // Row backgrounds depend on their distance from index. With index = 2, row 2 gets the
            // rounded white background, row 3 gets ic_category_index_1, row 1 gets
            // ic_category_index_2, and the other rows are transparent. With index = 0, only row 1
            // gets a neighbour drawable.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: BrandEntity) {
                holder.getView<TextView>(R.id.tv_name).setText(s.appletShowName)
                if (position - 1 == index) {
                    holder.getView<View>(R.id.layout_name).setBackgroundResource(R.drawable.ic_category_index_1)
                } else if (position == index) {
                    holder.getView<View>(R.id.layout_name).setBackgroundResource(R.drawable.corners_white_left_bg)
                } else if (position + 1 == index) {
                    holder.getView<View>(R.id.layout_name).setBackgroundResource(R.drawable.ic_category_index_2)
                } else {
                    holder.getView<View>(R.id.layout_name).setBackgroundResource(android.R.color.transparent)
                }
                if (position == index) {
                    holder.rootView.isSelected = true
                    holder.getView<TextView>(R.id.tv_name).setTextBold(true)
                } else {
                    holder.rootView.isSelected = false
                    holder.getView<TextView>(R.id.tv_name).setTextBold(false)
                }
                // position is captured when the row is bound. notifyDataSetChanged rebinds every
                // row, because the neighbours' backgrounds change along with the selected row. The
                // keyword from the last search is kept in the reload.
                holder.rootView.setOnClickListener {
                    index = position
                    notifyDataSetChanged()
                    brandId = s.brandId
                    this@BrandActivity.refreshData()
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewTab).setAdapter(tabAdapter)

        adapter = object : _BaseRecyclerAdapter<GoodsListEntity.Item>(R.layout.item_list_brand_goods) {
            // Layout shown when the goods list has no items; its text and icon are set in
            // onBindEmptyViewHolder.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_80
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).setText("暂无相关内容")
                holder.getView<TextView>(R.id.tv_name)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_goods, 0, 0)

            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsListEntity.Item) {
                val image = holder.getView<ImageView>(R.id.iv_image)
                // A null cover image skips refererUrl and leads Glide to the fallback drawable.
                // The same grey rounded drawable also serves as placeholder and error image.
                Glide.with(image)
                        .load(s.frontCoverImage?.refererUrl())
                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(6.dp())))
                                .error(R.drawable.round_gray_6_bg)
                                .placeholder(R.drawable.round_gray_6_bg)
                                .fallback(R.drawable.round_gray_6_bg)
                        )
                        .into(image)

                // For tradeType "1" the name is plain and the tax line is hidden. Any other value
                // prefixes the name with the ic_order_tag image span and shows the tax line.
                if (s.tradeType == "1") {
                    holder.getView<TextView>(R.id.tv_name).setText(s.goodsName)
                    holder.getView<View>(R.id.tv_tax).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.tv_name)
                            .setText(_Span.newSpan("图标")
                                    .setImage(R.drawable.ic_order_tag)
                                    .append(" ${s.goodsName}")
                                    .build())
                    holder.getView<View>(R.id.tv_tax).visibility = View.VISIBLE
                }
                // Without attribute names, the quantity is shown instead, e.g. quantity 6 gives
                // "6件装".
                if (s.attrNames.isNullOrEmpty()) {
                    holder.getView<TextView>(R.id.tv_attr).setText("${s.quantity}件装")
                } else {
                    holder.getView<TextView>(R.id.tv_attr).setText(s.attrNames)
                }
                if (s.isControl == "1") {
                    holder.getView<View>(R.id.tv_control).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.tv_control).visibility = View.GONE
                }


                // For nonBatch "1", the price text is replaced and the tax text is emptied. The
                // tax view's visibility is still decided by tradeType above.
                if (s.nonBatch == "1") {
                    holder.getView<TextView>(R.id.tv_price)
                            .setText(_Span.newSpan("补货中").setTextSize(15).build())
                    holder.getView<TextView>(R.id.tv_tax).setText("")
                } else {
                    // blank taxes show nothing; non-numeric taxes are shown as they are
                    val taxes = s.taxes
                    // A numeric value such as "3.5" goes through _Doubles.format with 2 digits
                    // before being appended after "税金:¥".
                    holder.getView<TextView>(R.id.tv_tax).text = "税金:¥" + (if (taxes.isNullOrBlank()) "" else
                        (taxes.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: taxes))
                    // For tradeType "1", the price is masked as "¥***" when UserInfoManager
                    // reports that the child store has no buy permission.
                    if (s.tradeType == "1" && UserInfoManager.isChildStoreNoBuyPermission()) {
                        holder.getView<TextView>(R.id.tv_price)
                                .setText(_Span.newSpan("¥***").setTextSize(12).build())
                    } else {
                        // The shown price is retail plus taxes as doubles, e.g. "100" and "8" give
                        // "108.0", which is passed to formatRMBPrice with sizes 12 and 18.
                        holder.getView<TextView>(R.id.tv_price)
                                .setText(formatRMBPrice((s.priceRetail.doubleValue() + s.taxes.doubleValue()).toString(), 12, 18))
                    }
                }
                // Opens the goods detail screen with the goods id and batch id as extras.
                holder.rootView.setOnClickListener {
                    Intents.internalStartActivity(this@BrandActivity, GoodsDetailActivity::class.java,
                            "EXTRA-ID" to s.goodsId,
                            "EXTRA-SUB_ID" to s.goodsBatchId
                    )
                }

            }

        }
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)
    }

    /**
     * Only tv_search is handled here; it is reached by the button, the keyboard search action and
     * clearing the field.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_search -> {
                keyword = findViewById<EditText>(R.id.edit_query).text.toString()
                refreshData()
            }
        }
    }

    /**
     * Both parameters are always sent, so a tab change keeps the last keyword and a search keeps
     * the last brand. Either value is null until it is first set.
     */
    fun refreshData() {
        loadData._refreshData("brandId" to brandId, "key" to keyword)
    }
}
