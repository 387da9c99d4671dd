/*
 * Shows a store's goods list, filtered by category tabs, sub-categories, brand chips and a search
 * box, and lets the user change retail prices for one item or a selected batch. onCreate builds
 * the views and adapters first, then creates the LoadData requests; the category request's
 * completion fills the tabs and starts the first goods load. The filter choices live in the fields
 * category1, category2, currentBrandId and keyword. Each filter change goes through refreshData,
 * which re-queries the list from those fields. Edit mode is the isEditMode flag read while binding
 * rows, so both edit toggles rebind the list; selections are stored on the items and sent by
 * submitData, whose completion reloads the list.
 */
package com.syrazo.nestle.ui.goods

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.BrandEntity
import com.syrazo.nestle.entity.GoodsCategoryEntity
import com.syrazo.nestle.entity.GoodsKeyEntity
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.dialog.SearchKeyPopup
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._EditTexts
import com.zhusx.core.utils._Span
import com.zhusx.core.utils._TextViews
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.doubleValue
import com.zhusx.kotlin.setOnSingleClickListener
import com.zhusx.kotlin.setTextBold

import kotlinx.android.synthetic.main.activity_store_goods.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * 门店商品
 */
class StoreGoodsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Goods list adapter; it must exist before initRequest runs because the list request's
     * listener is built with it.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsListEntity.Item>
    lateinit var tabAdapter: _BaseRecyclerAdapter<GoodsCategoryEntity>
    lateinit var categoryAdapter: _BaseRecyclerAdapter<GoodsCategoryEntity.Child>
    /**
     * Price-change request shared by the per-row edit button and the batch submit; on completion
     * it reloads the list and shows a success dialog.
     */
    lateinit var submitData: LoadData<Void>
    lateinit var loadData: LoadData<GoodsListEntity>
    lateinit var qrcodeData: LoadData<WxGoodsEntity>
    private lateinit var categoryData: LoadData<List<GoodsCategoryEntity>>
    private lateinit var brandData: LoadData<List<BrandEntity>>
    lateinit var keyPopup: SearchKeyPopup
    /**
     * Current first-level category id; null until a tab is tapped, and it is also copied into the
     * search suggestions and the batch searchDTO.
     */
    var category1: String? = null
    /**
     * Second-level category id; cleared to null whenever a new first-level tab is chosen, and
     * toggled off by tapping the same sub-category twice.
     */
    var category2: String? = null
    /**
     * Read by the goods adapter on every bind, so changing it has no visible effect until
     * adapter.notifyDataSetChanged() is called.
     */
    var isEditMode = false
    /**
     * Search text; set only on explicit search actions or a suggestion pick, not on every
     * keystroke, and cleared to null when the box is emptied.
     */
    var keyword: String? = null
    lateinit var brandAdapter: _BaseRecyclerAdapter<BrandEntity>
    /**
     * Selected brand id, null when no brand filter applies; shared by the brand row, the expanded
     * brand panel and refreshData.
     */
    var currentBrandId: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_goods)
        // initView must come first: initRequest reads adapter, tabAdapter and brandAdapter, which
        // are lateinit and would throw if not yet assigned.
        initView()
        initRequest()
    }

    private fun initRequest() {
        // Success path refreshes the list before showing the dialog, so the new prices load behind
        // the dialog.
        submitData = LoadData(Api.GoodsPriceChange, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@StoreGoodsActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                refreshData()
                DialogUtils.showAlertDialog(
                    this@StoreGoodsActivity,
                    R.drawable.ic_dialog_status_ok,
                    "改价成功",
                    "您提交的新零售价已生效，您可以在点击商品查看最新零售价。",
                    0,
                    false,
                    null,
                    "我知道了"
                )
            }

        })
        // Fetches the share data for one goods item; its result is handed straight to the share
        // dialog.
        qrcodeData = LoadData(Api.WxGoodsQR2, this)
        qrcodeData._setOnLoadingListener(object : SimpleProgressRequestListener<WxGoodsEntity>(this@StoreGoodsActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<WxGoodsEntity>) {
                DialogUtils.showShareGoods(this@StoreGoodsActivity, result.data)
            }

        })
        // The goods list is not requested directly at start-up; it is first requested from this
        // listener after the category tabs are filled.
        categoryData = LoadData(Api.GoodsCategory, this)
        categoryData._setOnLoadingListener(object : SimpleRequestListener<List<GoodsCategoryEntity>>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<GoodsCategoryEntity>>) {
                // A synthetic "all goods" tab is always put at position 0, so tab index 0 is the
                // default selection before any tap.
                val list = arrayListOf<GoodsCategoryEntity>(
                    GoodsCategoryEntity(
                        "全部商品",
                        "",
                        arrayListOf(),
                        "0", "0"
                    )
                )
                val data = result.data
                list.addAll(data!!)
                tabAdapter._setItemToUpdate(list)
                //获取列表数据
                refreshData()
            }

        })
        // Category and brand requests are both started here and run independently; only the
        // category completion triggers the goods load.
        categoryData._refreshData()
        brandData = LoadData(Api.BrandList, this)
        brandData._setOnLoadingListener(object : SimpleRequestListener<List<BrandEntity>>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<BrandEntity>>) {
                // When the brand list is non-empty, a leading "all" entry is prepended; an empty
                // or null result is passed through unchanged.
                val data = result.data as MutableList<BrandEntity>?
                if (data.isNullOrEmpty()) {
                    brandAdapter._setItemToUpdate(data)
                } else {
                    val list = arrayListOf<BrandEntity>(
                        BrandEntity("", "", "全部", null, "全部", "", "")
                    )
                    list.addAll(data!!)
                    brandAdapter._setItemToUpdate(list)
                }
                // Counts the prepended "all" entry too: two real brands give 3 items and show the
                // "show all" button, one brand gives 2 items and hides it.
                if (brandAdapter.itemCount >= 3) {
                    tv_showAll.visibility = View.VISIBLE
                } else {
                    tv_showAll.visibility = View.GONE
                }
            }

        })
        brandData._refreshData()
        // The list listener is handed the refresh layout, this LoadData and the adapter, so paging
        // and filling the adapter are handled by SimpleListRequestListener.
        loadData = LoadData(Api.GoodsList, this)
        loadData._setOnLoadingListener(object :
            SimpleListRequestListener<GoodsListEntity>(smartRefreshLayout, loadData, adapter) {
            override fun onLoadComplete(api: Api?, request: HttpRequest, result: IHttpResult<GoodsListEntity>) {
                super.onLoadComplete(api, request, result)
                // On a fresh load (not a later page), the select-all state is cleared and the list
                // scrolls back to the top, since the old selection no longer matches the new rows.
                if (request.isRefresh) {
                    tv_all.isSelected = false
                    recyclerView.smoothScrollToPosition(0)
                }
            }
        })
    }

    private fun initView() {
        tv_history.setOnSingleClickListener(this)
        tv_all.setOnSingleClickListener(this)
        tv_return.setOnSingleClickListener(this)
        tv_submit.setOnSingleClickListener(this)
        tv_filter.setOnSingleClickListener(this)
        tv_edit.setOnSingleClickListener(this)
        tv_search.setOnSingleClickListener(this)
        tv_showAll.setOnSingleClickListener(this)
        // The popup shows search suggestions; its pick callback runs a search by goods id rather
        // than by keyword.
        keyPopup = SearchKeyPopup(this, "2")
        keyPopup.setCallback(object : SearchKeyPopup.CallBack {
            override fun click(value: GoodsKeyEntity) {
                keyword = value.goodsName
                // isSelected is raised around setText so the onTextChanged listener skips showing
                // the suggestion popup for this programmatic text change.
                edit_query.isSelected = true
                edit_query.setText(value.goodsName)
                edit_query.isSelected = false
                _EditTexts.hideInputMethod(edit_query)
                // Unlike refreshData, this sends retailGoodsIdList with the picked goods id
                // instead of "key", while keeping the category and brand filters.
                loadData._refreshDataWithQueue(
                    "goodsType" to "2", "source" to "2",
                    "categoryId1" to category1,
                    "categoryId2" to category2,
                    "brandId" to currentBrandId,
                    "retailGoodsIdList" to JSONArray().put(value.goodsId),
                )
            }
        })
        // Only the IME search action starts a search; other editor actions return false so the
        // default handling still runs.
        edit_query.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = edit_query.text.toString()
                refreshData()
                true
            } else {
                false
            }
        }
        edit_query.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Runs on every text change, including the programmatic one from the suggestion pick.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing the box resets the keyword and reloads the unfiltered-by-text list;
                // non-empty text only shows suggestions and does not reload the list.
                if (s?.length == 0) {
                    keyword = null
                    refreshData()
                    keyPopup.dismiss()
                } else if (edit_query.isFocused && !edit_query.isSelected) {
                    keyPopup.showListKey(s.toString(), category1, category2, currentBrandId)
                }
            }
        })
        Utils.checkEditCleanEye(
            edit_query,
            iv_clean,
            null
        )

        // Category tab adapter; index holds the selected position and is used to style the
        // selected tab and its neighbours.
        tabAdapter = object : _BaseRecyclerAdapter<GoodsCategoryEntity>(R.layout.item_list_category_tag) {
            var index: Int = 0
            override fun bindViewHolder(holder: _ViewHolder, position: Int, category: GoodsCategoryEntity) {
                holder.getView<TextView>(R.id.tv_name).text = category.appletShowName
                // For index 3, position 2 gets ic_category_index_2, position 3 the white
                // left-rounded background and position 4 ic_category_index_1; every other tab is
                // transparent.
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
                // Tapping a tab moves the selection, rebinds all tabs for the neighbour styling,
                // refills the sub-categories, resets category2 and reloads the list.
                holder.rootView.setOnClickListener {
                    index = position
                    notifyDataSetChanged()
                    val data = category.child
                    // A tab with no children leaves the sub-category list empty; otherwise an
                    // "all" entry is prepended to its children.
                    if (data.isNullOrEmpty()) {
                        categoryAdapter._setItemToUpdate(category.child)
                    } else {
                        val list = arrayListOf(
                            GoodsCategoryEntity.Child(
                                "全部",
                                null, null, "", ""
                            )
                        )
                        list.addAll(data!!)
                        categoryAdapter._setItemToUpdate(list)
                    }
                    // Closes the expanded brand panel so it does not stay over the changed list.
                    if (layout_expand.visibility == View.VISIBLE) {
                        layout_expand.visibility = View.GONE
                    }
                    category1 = category.categoryId
                    category2 = null
                    refreshData()
                }
            }
        }
        recyclerViewTab.adapter = tabAdapter

        categoryAdapter =
            object : _BaseRecyclerAdapter<GoodsCategoryEntity.Child>(R.layout.item_list_tab_select5) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, child: GoodsCategoryEntity.Child) {
                    val tvName = holder.getView<TextView>(R.id.tv_name)
                    tvName.text = child.appletShowName
                    // Highlighted only when its id equals category2.
                    tvName.isSelected = child.categoryId == category2
                    tvName.setOnClickListener {
                        // Tapping the selected sub-category again clears category2; tapping
                        // another one switches to it. Either way the list reloads.
                        category2 = if (category2 == child.categoryId) {
                            null
                        } else {
                            child.categoryId
                        }
                        notifyDataSetChanged()
                        refreshData()
                    }
                }
            }
        recyclerViewCategory.adapter = categoryAdapter
        brandAdapter =
            object : _BaseRecyclerAdapter<BrandEntity>(R.layout.item_list_tab_select6) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: BrandEntity) {
                    val tvName = holder.getView<TextView>(R.id.tv_name)
                    // Same toggle rule as the sub-categories, but on currentBrandId: a second tap
                    // on the selected brand removes the brand filter.
                    tvName.isSelected = item.brandId == currentBrandId
                    tvName.text = item.appletShowName
                    tvName.setOnClickListener {
                        currentBrandId = if (currentBrandId == item.brandId) {
                            null
                        } else {
                            item.brandId
                        }
                        notifyDataSetChanged()
                        refreshData()
                    }
                }
            }
        recyclerViewBrand.adapter = brandAdapter
        // Goods list adapter; rows read isEditMode and each item's isSelect flag, so selection
        // survives rebinds and is read back on submit.
        adapter = object : _BaseRecyclerAdapter<GoodsListEntity.Item>(R.layout.item_list_store_goods) {
            // When the list is empty, layout_empty_80 is shown with the empty-goods icon set as
            // the top drawable of its text.
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_goods2, 0, 0)
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_80
            }

            // Visibility is set in stages and later blocks override earlier ones: goods type
            // first, then control flag, then edit mode, then stock. Each branch sets both states
            // because row views are reused.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GoodsListEntity.Item) {
                val iv_check = holder.getView<View>(R.id.iv_check)
                // The checkbox exists only in edit mode and mirrors the item's stored isSelect.
                if (isEditMode) {
                    iv_check.visibility = View.VISIBLE
                    iv_check.isSelected = item.isSelect
                } else {
                    iv_check.visibility = View.GONE
                }
                val iv_image = holder.getView<ImageView>(R.id.iv_image)
                // The cover URL goes through refererUrl() before loading and is shown
                // center-cropped with 6dp rounded corners.
                Glide.with(iv_image).load(item.frontCoverImage?.refererUrl())
                    .apply(
                        RequestOptions.bitmapTransform(
                            MultiTransformation(
                                CenterCrop(), RoundedCorners(6.dp)
                            )
                        )
                    )
                    .into(iv_image)
                // Type "2" goods get an image tag span before the name and show the tax line and
                // share button; other types show the plain name and hide both.
                if (item.goodsType == "2") {
                    holder.getView<TextView>(R.id.tv_name).text =
                        _Span.newSpan("模式").setImage(R.drawable.ic_goods_trade_tag).append(" " + item.goodsName)
                            .build()
                    holder.getView<TextView>(R.id.tv_tax).visibility = View.VISIBLE
                    holder.getView<View>(R.id.tv_share).visibility = View.VISIBLE
                } else {
                    holder.getView<TextView>(R.id.tv_name).text = item.goodsName
                    holder.getView<TextView>(R.id.tv_tax).visibility = View.GONE
                    holder.getView<View>(R.id.tv_share).visibility = View.GONE
                }
                //毛利润
                if (item.profit.doubleValue() > 0) {
                    holder.getView<View>(R.id.layout_earnings).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_earnings).text = "¥" + item.profit
                } else {
                    holder.getView<View>(R.id.layout_earnings).visibility = View.GONE
                }
                // isControl "1" shows the control tag.
                if (item.isControl == "1") {
                    holder.getView<View>(R.id.tv_control).visibility = View.VISIBLE
                    holder.getView<View>(R.id.tv_edit).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.tv_control).visibility = View.GONE
                    holder.getView<View>(R.id.tv_edit).visibility = View.VISIBLE
                }
                // Width used to decide whether the tax line wraps; in edit mode it shrinks from
                // 163dp to 133dp since the checkbox takes room.
                var maxWidth = 163.dp
                if (isEditMode) {
                    maxWidth = 133.dp
                    holder.getView<View>(R.id.tv_share).visibility = View.GONE
                    holder.getView<View>(R.id.tv_edit).visibility = View.GONE
                    // Items with nonBatch "1" cannot be checked in edit mode.
                    if (item.nonBatch == "1") {
                        iv_check.isEnabled = false
                    } else {
                        iv_check.isEnabled = true
                    }
                }
                // nonBatch "1" items show a no-stock label and hide price, earnings, share, edit
                // and tax, overriding whatever the earlier blocks set.
                if (item.nonBatch == "1") {
                    holder.getView<TextView>(R.id.tv_noStock).visibility = View.VISIBLE
                    holder.getView<View>(R.id.layout_price).visibility = View.GONE
                    holder.getView<View>(R.id.layout_earnings).visibility = View.GONE
                    holder.getView<View>(R.id.tv_share).visibility = View.GONE
                    holder.getView<View>(R.id.tv_edit).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_tax).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.tv_noStock).visibility = View.GONE
                    holder.getView<View>(R.id.layout_price).visibility = View.VISIBLE
                    // Shown price is the sum of price and taxes; for price "100" and taxes "9.1"
                    // the value 109.1 is formatted with 2 decimals.
                    holder.getView<TextView>(R.id.tv_price).text =
                        _Doubles.format(item.price.doubleValue() + item.taxes.doubleValue(), 2, true)
                    val tv_tax = holder.getView<TextView>(R.id.tv_tax)
                    // Blank taxes print as an empty amount; a value that does not parse as a
                    // number is printed as is instead of formatted.
                    val taxes = if (item.taxes.isNullOrBlank()) {
                        ""
                    } else {
                        item.taxes!!.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: item.taxes
                    }
                    tv_tax.text = "税金:¥${taxes}起 | 税前:¥${item.price}起"
                    // If the one-line tax text needs more than one line at maxWidth, it is rebuilt
                    // with a line break between the tax and pre-tax parts.
                    if (_TextViews.getTextViewLine(tv_tax, maxWidth) > 1) {
                        val taxes = if (item.taxes.isNullOrBlank()) {
                            ""
                        } else {
                            item.taxes!!.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: item.taxes
                        }
                        tv_tax.text = "税金:¥${taxes}起\n税前:¥${item.price}起"
                    }
                }
                // Single-item price change: allSelected is always false and goodsIds holds just
                // this item.
                holder.getView<View>(R.id.tv_edit).setOnClickListener {
                    DialogUtils.showPriceChangeDialog(this@StoreGoodsActivity) { priceType, value ->
                        val goodsIds = JSONArray()
                        goodsIds.put(item.goodsId)
                        submitData._refreshData(
                            "allSelected" to false,
                            "goodsIds" to goodsIds,
                            "priceType" to priceType,
                            "priceValue" to value
                        )
                    }
                }
                // Requests share data for this goods item and batch with a buy count of 1.
                holder.getView<View>(R.id.tv_share).setOnClickListener {
                    qrcodeData._refreshData(
                        "goodsId" to item.goodsId,
                        "goodsBatchId" to item.goodsBatchId,
                        "buyCount" to "1",
                        "shareType" to "2"
                    )
                }
                // In edit mode a tap toggles selection; outside edit mode it opens the goods
                // detail with the goods id, batch id and source "2".
                holder.rootView.setOnClickListener {
                    if (isEditMode) {
                        // Out-of-stock rows ignore taps in edit mode, matching the disabled
                        // checkbox.
                        if (item.nonBatch == "1") {
                            return@setOnClickListener
                        } else {
                            item.isSelect = !item.isSelect
                            iv_check.isSelected = item.isSelect
                            if (item.isSelect) {
                                // Looks for any selectable (non-nonBatch) item still unselected in
                                // the loaded list; if none is left, select-all turns on. Any
                                // deselect turns it off.
                                val hasMoreSelect = listData.find { !it.isSelect && it.nonBatch != "1" } != null
                                if (!hasMoreSelect) {
                                    tv_all.isSelected = true
                                }
                            } else {
                                tv_all.isSelected = false
                            }
                        }
                    } else {
                        Intents.internalStartActivity(
                            this@StoreGoodsActivity,
                            GoodsDetailActivity::class.java,
                            "EXTRA-ID" to item.goodsId,
                            "EXTRA-SUB_ID" to item.goodsBatchId,
                            "SOURCE" to "2"
                        )
                    }
                }
            }
        }
        recyclerView.adapter = adapter
    }

    /**
     * Central reload: hides the keyboard and the suggestion popup, then requests the first page
     * from the current filter fields.
     */
    internal fun refreshData() {
        _EditTexts.hideInputMethod(edit_query)
        keyPopup.dismiss()
        // goodsType and source are always "2"; the other values may be null when that filter is
        // not set.
        loadData._refreshData(
            "goodsType" to "2", "source" to "2",
            "categoryId1" to category1,
            "categoryId2" to category2,
            "brandId" to currentBrandId,
            "key" to keyword
        )
    }

    /**
     * Opens the full brand list over the page; the panel's adapter is rebuilt each time over
     * brandAdapter's current listData.
     */
    private fun showBrandPopWindow() {
        // Taps on the panel's background view or its collapse button close the panel.
        view.setOnClickListener {
            layout_expand.visibility = View.GONE
        }
        tv_expand.setOnClickListener {
            layout_expand.visibility = View.GONE
        }
        recyclerViewExpand.adapter =
            object : _BaseRecyclerAdapter<BrandEntity>(R.layout.item_list_category_5, brandAdapter.listData) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: BrandEntity) {
                    holder.getView<TextView>(R.id.tv_name).text = item.appletShowName
                    holder.getView<TextView>(R.id.tv_name).isSelected = item.brandId == currentBrandId
                    // Unlike the brand row, tapping here always selects the brand and never
                    // toggles it off; both brand lists are rebound so they show the same choice.
                    holder.rootView.setOnClickListener {
                        currentBrandId = item.brandId
                        notifyDataSetChanged()
                        brandAdapter.notifyDataSetChanged()
                        refreshData()
                        layout_expand.visibility = View.GONE
                    }
                }
            }
        layout_expand.visibility = View.VISIBLE
    }

    /**
     * Runs before any child view sees the touch, so an outside tap closes the brand panel and
     * still reaches the view under it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (layout_expand.visibility == View.VISIBLE) {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                val location = IntArray(2)
                //获取在整个窗口内的绝对坐标
                layout_body.getLocationInWindow(location)
                // Window coordinates of layout_body; ev.x and ev.y are compared in the same window
                // space.
                val x = location[0]
                val y = location[1]
                // For layout_body at y 200 with height 600, a touch with y at or below 200 or at
                // or above 800 counts as outside, since the bounds test is strict.
                val bottom = y + layout_body.height
                val right = x + layout_body.width
                //触摸位置不在以上区域内时，隐藏展开的品牌列表
                if (!(ev.x > x && ev.x < right && ev.y > y && ev.y < bottom)) {
                    // Only ACTION_DOWN is checked, so the panel closes once at the start of a
                    // gesture.
                    layout_expand.visibility = View.GONE
                }
            }
        }
        // The event is always passed on, whether or not the panel was closed.
        return super.dispatchTouchEvent(ev)
    }

    override fun onClick(v: View) {
        // Any button click closes the expanded brand panel first.
        if (layout_expand.visibility == View.VISIBLE) {
            layout_expand.visibility = View.GONE
        }
        when (v.id) {
            // Leaving edit mode swaps the toolbars and rebinds rows to hide checkboxes; item
            // isSelect flags are kept.
            R.id.tv_return -> {
                layout_default.visibility = View.VISIBLE
                layout_edit.visibility = View.GONE
                isEditMode = false
                adapter.notifyDataSetChanged()
            }
            // Entering edit mode swaps the toolbars and rebinds rows so checkboxes appear and
            // share/edit buttons hide.
            R.id.tv_edit -> {
                layout_default.visibility = View.GONE
                layout_edit.visibility = View.VISIBLE
                isEditMode = true
                adapter.notifyDataSetChanged()
            }
            R.id.tv_submit -> {
                // Only items in the loaded listData are checked, so selections come from the pages
                // loaded so far.
                val list = adapter.listData.filter {
                    it.isSelect
                }
                // Nothing selected: a toast is shown and no dialog opens.
                if (list.isNullOrEmpty()) {
                    showToast("请选择商品")
                    return
                }
                DialogUtils.showPriceChangeDialog(this@StoreGoodsActivity) { priceType, value ->
                    val goodsIds = JSONArray()
                    list.forEach {
                        goodsIds.put(it.goodsId)
                    }
                    // Sends the selected ids plus the select-all flag; when select-all is on,
                    // searchDTO carries the current filter fields, otherwise it is null.
                    submitData._refreshData(
                        "allSelected" to tv_all.isSelected,
                        "goodsIds" to goodsIds,
                        "priceType" to priceType,
                        "priceValue" to value,
                        "searchDTO" to if (tv_all.isSelected) {
                            // Built from the same filter fields refreshData sends, so it reflects
                            // the list as currently filtered.
                            JSONObject().apply {
                                put("goodsType", "2")
                                put("source", "2")
                                put("categoryId1", category1)
                                put("categoryId2", category2)
                                put("brandId", currentBrandId)
                                put("key", keyword)
                                put("pageSize", "1")
                                put("pageSize", "20")
                            }
                        } else {
                            null
                        }
                    )
                }
            }
            // Opens the batch price page with request code 22; onActivityResult reloads the list
            // when it returns OK.
            R.id.tv_filter -> {
                Intents.internalStartActivityForResult(
                    this@StoreGoodsActivity, BatchChangePriceActivity::class.java,
                    22
                )
            }
            R.id.tv_history -> {
                Intents.internalStartActivity(this@StoreGoodsActivity, StoreGoodsHistoryActivity::class.java)
            }
            // Toggles select-all and applies it to every loaded item except nonBatch "1" ones,
            // then rebinds to update the checkboxes.
            R.id.tv_all -> {
                tv_all.isSelected = !tv_all.isSelected
                adapter.listData.forEach {
                    if (it.nonBatch != "1") {
                        it.isSelect = tv_all.isSelected
                    }
                }
                adapter.notifyDataSetChanged()
            }
            // The search button reads the current text as the keyword and reloads, like the IME
            // search action.
            R.id.tv_search -> {
                keyword = edit_query.text.toString()
                refreshData()
            }
            // Opens the full brand panel; the button is visible only when the brand list has at
            // least 3 entries.
            R.id.tv_showAll -> {
                showBrandPopWindow()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the batch price page (request code 22) reloads the list; other
        // results are ignored.
        if (resultCode == RESULT_OK && requestCode == 22) {
            refreshData()
        }

    }
}
