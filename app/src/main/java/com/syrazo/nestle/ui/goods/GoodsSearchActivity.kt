/*
 * Runs a goods search screen that combines a keyword box, a locally stored search history, a
 * suggestion popup and a sortable result list. onCreate reads the intent extras, then initView
 * builds the adapters and listeners, initRequest creates the three loaders, and initData picks the
 * first screen state. Every keyword or sort change goes through refreshData: it records the
 * keyword in history, hides the history panel and queues a GoodsList request with goodsType, key,
 * sortType and source. In each result row, the button either adds the goods to the cart or
 * requests a share code, depending on the item's goodsType.
 */
package com.syrazo.nestle.ui.goods

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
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
import com.syrazo.nestle.entity.GoodsKeyEntity
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.entity.History
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.dialog.SearchKeyPopup
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.helper._SoftKeyboardStateHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.manager._SQLManager
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._EditTexts
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.doubleValue
import com.zhusx.kotlin.dp
import kotlinx.android.synthetic.main.activity_goods_search.*
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.min

/**
 * Holds the search state in the keyword, goodsType, sortType and source fields. Every list request
 * is built from these fields, so any change to them only shows up on the next refreshData call or
 * popup click.
 */
class GoodsSearchActivity : BaseActivity() {

    private lateinit var adapter: _BaseRecyclerAdapter<GoodsListEntity.Item>
    private lateinit var loadData: LoadData<GoodsListEntity>
    private lateinit var addData: LoadData<Void>

    private lateinit var historyAdapter: _BaseRecyclerAdapter<String>

    private lateinit var keyPopup: SearchKeyPopup

    /**
     * Current search term. It becomes null when the box is cleared and is sent as "key" in every
     * list request.
     */
    private var keyword: String? = null
    private var goodsType:String? = null
    /**
     * Set only by the three sort buttons in onClick. It stays null until one of them is pressed,
     * so a search started from the history panel before any sort tap sends a null sortType.
     */
    private var sortType: String? = null
    private var source: String? = null
    private lateinit var qrcodeData: LoadData<WxGoodsEntity>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_search)
        keyword = intent?.getStringExtra("SFSAFAFS")
        goodsType= intent?.getStringExtra("ASDA")
        source = intent?.getStringExtra("SOURCE")
        // initView must run before initRequest, because the list loader's listener is given the
        // adapter, a lateinit field that initView assigns. initData runs last, because
        // tv_default.performClick reaches refreshData, which needs loadData, historyAdapter and
        // keyPopup.
        initView()
        initRequest()
        initData()
    }

    private fun initData() {
        // With no goodsType and no keyword, the screen opens on the history panel and only marks
        // the default sort as selected. Otherwise it clicks the default sort at once, which sets
        // sortType to "1" and loads results.
        if (goodsType.isNullOrEmpty()){
            if(keyword.isNullOrEmpty()) {
                layout_history.visibility = View.VISIBLE
                tv_default.isSelected = true
            }else {
                layout_history.visibility = View.GONE
                tv_default.performClick()
            }

        }else {
            layout_history.visibility = View.GONE
            tv_default.performClick()
        }
        // Loads at most 20 stored history rows, newest first by currentDate, and keeps only their
        // keyword strings for the history grid.
        _SQLManager.query(this, History::class.java)
            .orderDesc("currentDate")
            .limit(0, 20)
            .list {
                historyAdapter._setItemToUpdate(it.map { it.keyword })
                if (historyAdapter.itemCount>10){
                    tv_expand.visibility = View.VISIBLE
                }
                // The history title is shown only when there are rows and no goodsType was passed.
                // The whole panel is reopened only when there is also no keyword.
                if (historyAdapter._isEmpty()){
                    layout_historyTitle.visibility = View.GONE
                }else {
                    if (goodsType.isNullOrEmpty()) {
                        if (keyword.isNullOrEmpty()) {
                            layout_history.visibility = View.VISIBLE
                        }
                        layout_historyTitle.visibility = View.VISIBLE
                    }
                }
            }


    }

    private fun initRequest() {
        // Add-to-cart loader used by the row buttons. On success it only shows a toast, and the
        // list is not reloaded.
        addData = LoadData(Api.ShopCarAdd,this)
        addData._setOnLoadingListener(object :SimpleProgressRequestListener<Void>(this){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast("加入购物车成功")
            }
        })

        // Share loader. The returned entity is passed straight to the share dialog.
        qrcodeData = LoadData(Api.WxGoodsQR2, this)
        qrcodeData._setOnLoadingListener(object :SimpleProgressRequestListener<WxGoodsEntity>(this){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<WxGoodsEntity>) {
                DialogUtils.showShareGoods(this@GoodsSearchActivity,result.data)
            }
        })

        loadData = LoadData(Api.GoodsList,this)
        // The listener is bound to the refresh layout, this loader and the result adapter, so list
        // filling and paging go through that listener.
        loadData._setOnLoadingListener(object : SimpleListRequestListener<GoodsListEntity>(smartRefreshLayout, loadData, adapter) {
            override fun onLoadComplete(api: Api?, request: HttpRequest, result: IHttpResult<GoodsListEntity>) {
                super.onLoadComplete(api, request, result)
                // A refresh means a new keyword or sort, so the list jumps back to the first
                // result instead of keeping the old scroll offset.
                if (request.isRefresh) {
                    recyclerView.scrollToPosition(0)
                }
            }
        })

    }

    private fun initView() {
        tv_search.setOnClickListener(this)
        tv_default.setOnClickListener(this)
        tv_sales.setOnClickListener(this)
        tv_price.setOnClickListener(this)
        iv_del.setOnClickListener(this)
        tv_expand.setOnClickListener(this)

        _SoftKeyboardStateHelper(this, false)._addSoftKeyboardStateListener(object :
            _SoftKeyboardStateHelper.SoftKeyboardStateListener {
            override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {

            }

            // Clearing focus here matters because the text watcher only opens the suggestion popup
            // while edit_query is focused.
            override fun onSoftKeyboardClosed() {
                edit_query.clearFocus()
            }
        })
        keyPopup = SearchKeyPopup(this, "1")
        keyPopup.setCallback(object : SearchKeyPopup.CallBack {
            override fun click(value: GoodsKeyEntity) {
                // A picked suggestion searches by a one-element retailGoodsIdList instead of "key"
                // and does not go through refreshData, so it is not saved to history. The
                // isSelected flag is set around setText so the text watcher skips reopening the
                // popup.
                keyword = value.goodsName
                edit_query.isSelected = true
                edit_query.setText(value.goodsName)
                edit_query.isSelected = false
                _EditTexts.hideInputMethod(edit_query)
                layout_history.visibility = View.GONE
                loadData._refreshDataWithQueue("goodsType" to goodsType,"retailGoodsIdList" to JSONArray().put(value.goodsId),
                    "sortType" to sortType,"source" to source)
            }
        })

        adapter = object : _BaseRecyclerAdapter<GoodsListEntity.Item>(R.layout.item_list_goods_search) {

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "暂无搜索结果"
                holder.getView<TextView>(R.id.tv_name).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_search,0,0)
            }

            // Every branch below sets visibility explicitly, because recycled holders would
            // otherwise keep the state of a previous item.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GoodsListEntity.Item) {
                val image = holder.getView<ImageView>(R.id.iv_image)


                Glide.with(image)
                    .load(item.frontCoverImage?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(),RoundedCorners(6.dp()))).apply {
                        error(R.drawable.round_gray_6_bg)
                        placeholder(R.drawable.round_gray_6_bg)
                        fallback(R.drawable.round_gray_6_bg)
                    })
                    .into(image)

                // Items whose tradeType is "1" show the plain name and hide the tax line. Any
                // other value puts a tag icon before the name and shows the tax line.
                if (item.tradeType == "1"){
                    holder.getView<TextView>(R.id.tv_name).text = item.goodsName
                    holder.getView<View>(R.id.tv_tax).visibility = View.GONE
                }else {
                    holder.getView<TextView>(R.id.tv_name).text = _Span.newSpan("图标").setImage(R.drawable.ic_order_tag).append(" " + item.goodsName).build()
                    holder.getView<View>(R.id.tv_tax).visibility = View.VISIBLE
                }
                // With no attribute names, the quantity is used instead, so a quantity of 6 shows
                // as "6件装".
                if (item.attrNames.isNullOrEmpty()){
                    holder.getView<TextView>(R.id.tv_attr).text = "${item.quantity}件装"
                }else {
                    holder.getView<TextView>(R.id.tv_attr).text = item.attrNames
                }
                // With goodsType "1", the button adds one unit of this goods batch to the cart as
                // a single-element itemList array. Otherwise it requests a share code with
                // buyCount "1" and shareType "2".
                if (item.goodsType == "1"){
                    holder.getView<ImageView>(R.id.tv_share).visibility = View.VISIBLE
                    holder.getView<ImageView>(R.id.tv_share).setImageResource(R.drawable.ic_share_car)
                    holder.getView<ImageView>(R.id.tv_share).setOnClickListener {
                        val jsonArray = JSONArray()
                        val data = JSONObject()
                        data.put("buyCount", 1)
                        data.put("d2bGoodsId", item.goodsId)
                        data.put("goodsBatchId", item.goodsBatchId)

                        jsonArray.put(data)
                        addData._refreshData("itemList" to jsonArray)
                    }
                    holder.getView<View>(R.id.layout_earnings).visibility = View.GONE
                }else {
                    holder.getView<ImageView>(R.id.tv_share).visibility = View.VISIBLE
                    holder.getView<ImageView>(R.id.tv_share).setImageResource(R.drawable.ic_share_goods)
                    holder.getView<ImageView>(R.id.tv_share).setOnClickListener {
                        qrcodeData._refreshData("goodsId" to item.goodsId,"goodsBatchId" to item.goodsBatchId,"buyCount" to "1","shareType" to "2")
                    }
                    // Earnings are shown only to a store main account and only when profit parses
                    // to a non-zero value, so a profit of "0" hides the row.
                    if (UserInfoManager.isStoreMainAccount()){
                        if (item.profit.doubleValue() == 0.0){
                            holder.getView<View>(R.id.layout_earnings).visibility = View.GONE
                        }else {
                            holder.getView<View>(R.id.layout_earnings).visibility = View.VISIBLE
                            val profit = item.profit
                            // Blank values show as empty, numbers get two decimals, anything else is shown as is
                            val profitText = if (profit.isNullOrBlank()) "" else profit.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: profit
                            holder.getView<TextView>(R.id.tv_earnings).text = profitText.formatRMB(10)
                        }
                    }else {
                        holder.getView<View>(R.id.layout_earnings).visibility = View.GONE
                    }
                }

                if (item.isControl == "1"){
                    holder.getView<View>(R.id.tv_control).visibility = View.VISIBLE
                }else {
                    holder.getView<View>(R.id.tv_control).visibility = View.GONE
                }
                // This login check runs after the earnings and share logic, so its branches
                // override earlier visibility. For example, a nonBatch item hides earnings and the
                // button even for a main account.
                if (UserInfoManager.isLogin()){
                    if (item.nonBatch == "1"){
                        holder.getView<TextView>(R.id.tv_price).text = _Span.newSpan("补货中").setTextSize(15).build()
                        holder.getView<TextView>(R.id.tv_tax).text = ""
                        holder.getView<View>(R.id.layout_earnings).visibility = View.GONE
                        holder.getView<View>(R.id.tv_share).visibility = View.GONE
                    }else {
                        val taxes = item.taxes
                        // A blank taxes value yields "税金:¥起", a numeric one is formatted to two
                        // decimals, and any other text is inserted unchanged.
                        val taxesText = if (taxes.isNullOrBlank()) "" else taxes.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: taxes
                        holder.getView<TextView>(R.id.tv_tax).text = "税金:¥$taxesText" + "起"

                        // Prices are masked only when tradeType is "1" and the child store has no
                        // buy permission. All other cases show the retail price plus taxes.
                        if (item.tradeType == "1" && UserInfoManager.isChildStoreNoBuyPermission()) {
                            holder.getView<TextView>(R.id.tv_price).text = _Span.newSpan("¥***").setTextSize(12).build()
                        }else {
                            // The displayed price is the sum of the two doubles turned into a
                            // string, so a priceRetail of 100 and taxes of 10 pass "110.0" to
                            // formatRMBPrice.
                            holder.getView<TextView>(R.id.tv_price).text = (item.priceRetail.doubleValue() + item.taxes.doubleValue()).toString().formatRMBPrice(12,18)

                        }
                    }
                    // Opens the detail page with the goods id, batch id and source, but only for
                    // logged-in users.
                    holder.rootView.setOnClickListener {
                        Intents.internalStartActivity(this@GoodsSearchActivity, GoodsDetailActivity::class.java,
                            arrayOf("EXTRA-ID" to item.goodsId,"EXTRA-SUB_ID" to item.goodsBatchId,"SOURCE" to source))
                    }
                }else {
                    holder.getView<View>(R.id.layout_earnings).visibility = View.GONE
                    holder.getView<View>(R.id.tv_share).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_price).text = "登录后查看"
                    holder.getView<TextView>(R.id.tv_price).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                    holder.getView<TextView>(R.id.tv_tax).text = ""
                    // Visitors get the login dialog instead of the detail page.
                    holder.rootView.setOnClickListener {
                        DialogUtils.showVisitorLogin(this@GoodsSearchActivity)
                    }
                }

            }
        }
        recyclerView.setAdapter(adapter)
        // The keyboard's search action commits whatever is typed, even an empty string.
        // refreshData then skips the history step for that empty keyword.
        edit_query.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = edit_query.text.toString()
                refreshData()
                true
            }else{
                false
            }
        }
        edit_query.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing the box drops the keyword. If results are showing, the list is reloaded
                // without a key. If the history panel is showing, no request is made.
                if (s?.isEmpty()==true){
                    keyword = null
                    if (layout_history.visibility != View.VISIBLE) {
                        refreshData()
                    }
                    keyPopup.dismiss()
                }else {
                    // Suggestions appear only for typing by the user: text set by code is wrapped
                    // in isSelected = true, which this check rejects. The history panel is shown
                    // behind the popup.
                    if (edit_query.isFocused && !edit_query.isSelected) {
                        if (layout_history.visibility != View.VISIBLE) {
                            layout_history.visibility = View.VISIBLE
                        }
                        keyPopup.showListKey(s.toString())
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        Utils.checkEditCleanEye(edit_query,iv_clean,null)
        historyAdapter = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_goods_attr) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
                holder.getView<TextView>(R.id.tv_name).text = item
                holder.rootView.setOnClickListener {
                    // Tapping a history term runs a normal search, which also moves that term to
                    // the top of the history list.
                    keyword = item
                    edit_query.isSelected = true
                    _EditTexts.setText(edit_query, item)
                    edit_query.isSelected = false
                    refreshData()
                }
            }
            // Only the first 10 entries are shown until the list is expanded
            override fun getItemCount(): Int {
                return if (tv_expand.isSelected) super.getItemCount() else min(10, super.getItemCount())
            }
        }
        recyclerViewHistory.adapter = historyAdapter
    }

    private fun refreshData() {
        _EditTexts.hideInputMethod(edit_query)
        keyPopup.dismiss()
        // Empty keywords are neither stored nor added to the grid. A non-empty one is saved with
        // the current time and moved to the front, so a list of [a, b, c] becomes [c, a, b] when
        // "c" is searched.
        if (keyword.isNullOrEmpty().not()) {
            _SQLManager.saveAsync(History(keyword, System.currentTimeMillis()))
            if (historyAdapter.listData.contains(keyword)) {
                historyAdapter.listData.remove(keyword)
            }
            historyAdapter._addItemToUpdate(0,keyword)
        }
        layout_history.visibility = View.GONE
        // goodsType, sortType and source are sent unchanged from the fields, so a sort change
        // keeps the current keyword and a keyword change keeps the current sort.
        loadData._refreshDataWithQueue("goodsType" to goodsType,"key" to keyword,"sortType" to sortType,"source" to source)
    }

    override fun onReturn(v: View) {
        // Without a goodsType, the first back press from the results returns to the history panel
        // and only a second press leaves the screen. With a goodsType, back leaves at once.
        if (goodsType.isNullOrEmpty()){
            if(layout_history.visibility == View.VISIBLE) {
                super.onReturn(v)
            }else {
                layout_history.visibility = View.VISIBLE
            }
        }else {
            super.onReturn(v)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_search -> {
                keyword = edit_query.text.toString()
                refreshData()
            }
            // The default sort always sets "1" and clears the other two selections. It does not
            // reset their checked state.
            R.id.tv_default ->{
                tv_default.isSelected = true
                tv_sales.isSelected = false
                tv_price.isSelected = false
                sortType = "1"
                refreshData()
            }
            R.id.tv_sales ->{
                // The first tap on sales selects it with "4". Further taps switch between "4"
                // (checked, select_sort icon) and "3" (unchecked, select_sort2 icon). Each tap
                // reloads the list.
                if (tv_sales.isSelected){
                    tv_sales.isChecked = !tv_sales.isChecked
                    if (tv_sales.isChecked){
                        tv_sales.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.select_sort,0)
                        sortType = "4"
                    }else{
                        tv_sales.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.select_sort2,0)
                        sortType = "3"
                    }
                }else {
                    tv_default.isSelected = false
                    tv_sales.isSelected = true
                    tv_price.isSelected = false
                    tv_sales.isChecked = true
                    tv_sales.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.select_sort,0)
                    sortType = "4"
                }
                refreshData()
            }
            R.id.tv_price ->{
                // Price works like sales with "6" and "5": a tap on an unselected price gives "6",
                // the next tap "5", then "6" again.
                if (tv_price.isSelected){
                    tv_price.isChecked = !tv_price.isChecked
                    if (tv_price.isChecked){
                        tv_price.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.select_sort,0)
                        sortType = "6"
                    }else{
                        tv_price.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.select_sort2,0)
                        sortType = "5"
                    }
                }else {
                    tv_default.isSelected = false
                    tv_sales.isSelected = false
                    tv_price.isSelected = true
                    tv_price.isChecked = true
                    tv_price.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.select_sort,0)
                    sortType = "6"
                }
                refreshData()
            }
            // Clears the grid, hides the title and expand toggle, and clears the whole History
            // table asynchronously.
            R.id.iv_del ->{
                historyAdapter._clearItemToUpdate()
                layout_historyTitle.visibility = View.GONE
                tv_expand.visibility = View.GONE
                _SQLManager.clearAllAsync(History::class.java)
            }
            R.id.tv_expand ->{
                // The toggle state is what getItemCount reads to lift the 10-entry cap, so the
                // adapter has to be notified right after it flips.
                tv_expand.isSelected = !tv_expand.isSelected
                historyAdapter.notifyDataSetChanged()
            }
        }
    }

}
