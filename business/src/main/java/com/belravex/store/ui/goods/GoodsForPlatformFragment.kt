/*
 * Shows the store's goods list from the platform and lets the user filter it, put goods on or off
 * the shelf, and change their prices, singly or in a batch mode. onViewCreated builds the views
 * and adapter first, then the requests, then triggers the first load through the refresh layout.
 * The filter fields (trade mode, sort, search, shelf status) are shared state read by refreshData
 * whenever any filter changes. The rows read isEditMode and the per-item isCheck/isOnShelf flags,
 * which click handlers change in place before redrawing. Price changes made in ChangePriceActivity
 * or ChangePriceDialog come back as a ChangeEntity, and notifyRefresh merges it into the loaded
 * items.
 */
package com.belravex.store.ui.goods

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.melvozo.business.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseFragment
import com.belravex.store.base.BasePopupWindow
import com.belravex.store.entity.goods.ChangeEntity
import com.belravex.store.entity.goods.StoreGoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.refreshDataForExtra
import com.belravex.store.widget.dialog.ChangePriceDialog
import com.belravex.store.widget.dialog.TradeModePopupWindow
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONArray

class GoodsForPlatformFragment : BaseFragment() {

    /**
     * Paged list request, created in initRequest and re-run with the current filter values by
     * refreshData.
     */
    private lateinit var loadData: LoadData<StoreGoodsEntity>
    /**
     * Its listData holds the loaded items, and click handlers change each item's isCheck and
     * isOnShelf in place, so they must call notifyDataSetChanged for rows to reflect the change.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<StoreGoodsEntity.Item>
    /**
     * The shelf-on and shelf-off requests are shared by the per-row button and the batch buttons,
     * each taking goods codes as a JSONArray under "goodsCodeSaleList".
     */
    private lateinit var shellOnData: LoadData<Void>
    private lateinit var shellOffData: LoadData<Void>
    /**
     * Batch price-change dialog, whose callback result goes through notifyRefresh just like the
     * activity result.
     */
    private lateinit var changeDialog: ChangePriceDialog

    /**
     * Set by the trade-mode popup: null for index 0, then "0", "1" and "3" for indexes 1 to 3, and
     * sent as "tradeType".
     */
    private var tradeMode: String? = null // 交易模式
    /**
     * Sent as "orderField" and "orderType"; within this class they are only ever reset to null, by
     * the layout_default click.
     */
    private var orderField: String? = null // 排序字段
    private var sort: String? = null // 排序类型
    /**
     * Null when the search box is blank, otherwise the typed text, sent as "search".
     */
    private var searchKey: String? = null
    /**
     * Set by statusPopup: "1" for shelved, "0" for not shelved, null for all.
     */
    private var onSelfStatus: String? = null  // 上架状态

    private lateinit var popup: TradeModePopupWindow

    /**
     * Batch-selection flag, set by tv_batch and cleared by tv_return; bindViewHolder reads it to
     * show checkboxes instead of per-row tools, so each change is followed by a full adapter
     * redraw.
     */
    private var isEditMode = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_goods_platform, container, false)
    }

    /**
     * Runs initView before initRequest because initRequest passes the lateinit adapter to
     * SimpleListRequestListener; in the reverse order, reading the adapter throws
     * UninitializedPropertyAccessException.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
        // autoRefresh starts the first load through the refresh layout rather than by calling
        // refreshData directly.
        this.view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    private fun initRequest() {
        loadData = LoadData(Api.GoodsListForPlatform, this)
        val refreshLayout = view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        // SimpleListRequestListener is given the refresh layout, the request and the adapter, so
        // it can fill the list and end the refresh animation.
        loadData._setOnLoadingListener(SimpleListRequestListener(refreshLayout, loadData, adapter))
        loadData._setRequestParams()

        // 下架
        shellOffData = LoadData(Api.VShelfOff, this)
        // Both shelf requests only show the server message here; updating the row state is left to
        // the callbacks given to refreshDataForExtra.
        shellOffData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
            }
        })

        // 上架
        shellOnData = LoadData(Api.VShelfOn, this)
        shellOnData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
            }
        })
    }

    private fun initView() {
        // These views all route to onClick; ids such as tv_all, tv_up and tv_down also occur in
        // the status popup and the row layout, but those copies get their own lambdas and never
        // reach onClick.
        view!!.findViewById<TextView>(R.id.tv_batch).setOnClickListener(this)
        view!!.findViewById<_TextView>(R.id.tv_return).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_change).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_up).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_down).setOnClickListener(this)
        view!!.findViewById<_TextView>(R.id.tv_all).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_status).setOnClickListener(this)

        view!!.findViewById<FrameLayout>(R.id.layout_mode).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.toggleButton).setOnClickListener(this)
        view!!.findViewById<FrameLayout>(R.id.layout_default).setOnClickListener(this)

        // Rebinds every view and listener on each bind, because holders are recycled and would
        // otherwise keep another item's visibility or handlers.
        adapter = object : _BaseRecyclerAdapter<StoreGoodsEntity.Item>(R.layout.item_list_store_goods_platform) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: StoreGoodsEntity.Item) {
                Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(s.goodsSalePictureUrl).into(holder.getView<ImageView>(R.id.iv_image))
                holder.getView<TextView>(R.id.tv_name).text = s.goodsNameSale
                holder.getView<TextView>(R.id.tv_price).text = "¥${s.salePrice}"
                holder.getView<TextView>(R.id.tv_tax).text = "¥${s.taxes}"
                holder.getView<TextView>(R.id.tv_earnings).text = "¥${s.profit}"
                holder.getView<TextView>(R.id.tv_platformPrice).text = "¥${s.platformPrice}"

                // The tax row is shown only for tradeType "1".
                if (s.tradeType == "1") {
                    holder.getView<View>(R.id.layout_tax).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.layout_tax).visibility = View.GONE
                }


                // A row has three states: no markup set shows the tv_goSet prompt; markup set but
                // a zero price shows the stock layout and hides the tools; otherwise the details
                // show, with tools hidden only in edit mode.
                if (!s.isChangePrice) {
                    holder.getView<View>(R.id.layout_stock).visibility = View.GONE
                    holder.getView<View>(R.id.iv_stock).visibility = View.GONE
                    holder.getView<View>(R.id.layout_detail).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_goSet).visibility = View.VISIBLE
                    // Opens ChangePriceActivity with request code 22 and no "data" extra; the
                    // result comes back through onActivityResult.
                    holder.getView<TextView>(R.id.tv_goSet).setOnClickListener {
                        this@GoodsForPlatformFragment.startActivityForResult(
                            AnkoInternals.createIntent(
                                requireActivity(),
                                ChangePriceActivity::class.java,
                                arrayOf(
                                    "EXTRA-ID" to s.goodsCodeSale,
                                    "123123" to "PLATFORM"
                                )
                            ),
                            22
                        )
                    }
                    if (isEditMode) {
                        holder.getView<View>(R.id.layout_tools).visibility = View.GONE
                    } else {
                        holder.getView<View>(R.id.layout_tools).visibility = View.VISIBLE
                    }
                } else {
                    // An unparseable or null salePrice counts as zero, so "abc" and null both end
                    // in the stock branch, just like "0".
                    val price = s.salePrice?.toDoubleOrNull() ?: 0.0
                    if (price == 0.0) {
                        holder.getView<View>(R.id.iv_stock).visibility = View.VISIBLE
                        holder.getView<View>(R.id.layout_tools).visibility = View.GONE
                        holder.getView<View>(R.id.layout_stock).visibility = View.VISIBLE
                        holder.getView<View>(R.id.layout_detail).visibility = View.GONE
                        holder.getView<TextView>(R.id.tv_goSet).visibility = View.GONE
                    } else {

                        if (isEditMode) {
                            holder.getView<View>(R.id.layout_tools).visibility = View.GONE
                        } else {
                            holder.getView<View>(R.id.layout_tools).visibility = View.VISIBLE
                        }

                        holder.getView<View>(R.id.layout_stock).visibility = View.GONE
                        holder.getView<View>(R.id.iv_stock).visibility = View.GONE
                        holder.getView<View>(R.id.layout_detail).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_goSet).visibility = View.GONE
                    }
                }


                // In edit mode a row tap toggles its check; the controlled statuses return early,
                // so those goods can never be checked.
                if (isEditMode) {
                    holder.getView<View>(R.id.iv_check).visibility = View.VISIBLE
                    holder.getView<View>(R.id.iv_check).isSelected = s.isCheck
                    holder.rootView.setOnClickListener {
                        // 受管控的商品不可选
                        when (s.controlStatus ?: "") {
                            "applySale",
                            "verify",
                            "controlCantSale" -> return@setOnClickListener
                        }
                        s.isCheck = !s.isCheck
                        holder.getView<View>(R.id.iv_check).isSelected = s.isCheck
                        if (s.isCheck) { // 是否全选
                            // Marks tv_all once no unchecked item is left; unchecking any row
                            // always clears tv_all.
                            if (listData.filter { !it.isCheck }.isEmpty()) {
                                this@GoodsForPlatformFragment.view!!.findViewById<_TextView>(R.id.tv_all).isSelected = true
                            }

                        } else {
                            this@GoodsForPlatformFragment.view!!.findViewById<_TextView>(R.id.tv_all).isSelected = false
                        }
                    }
                } else {
                    // In normal mode the per-row shelf button uses isSelected as its state:
                    // selected means the item is on the shelf, and the button then offers "下架"
                    // (take off shelf).
                    holder.getView<View>(R.id.iv_check).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_down).let { view ->

                        if (s.isOnShelf) {
                            view.isSelected = true
                            view.text = "下架"
                        } else {
                            view.isSelected = false
                            view.text = "上架"
                        }

                        view.setOnClickListener {

                            // Goods without a markup cannot be shelved either way, and the user is
                            // prompted to set it first.
                            if (!s.isChangePrice) {
                                showToast("请先设置加价金额")
                                return@setOnClickListener
                            }

                            // A one-element array lets a single row reuse the same batch shelf
                            // endpoints.
                            val array = JSONArray().also {
                                it.put(s.goodsCodeSale)
                            }
                            // The button's selected state picks the request, and the item flag and
                            // label are flipped inside the callback rather than before the request
                            // is sent.
                            if (it.isSelected) {
                                refreshDataForExtra(
                                    shellOffData, "goodsCodeSaleList" to array
                                ) {
                                    s.isOnShelf = false
                                    it.isSelected = false
                                    view.text = "上架"
                                }
                            } else {
                                refreshDataForExtra(
                                    shellOnData, "goodsCodeSaleList" to array
                                ) {
                                    s.isOnShelf = true
                                    it.isSelected = true
                                    view.text = "下架"
                                }
                            }
                        }

                    }


                    // Unlike tv_goSet, this also passes the current changePriceType as "data" so
                    // the activity can start from the existing setting.
                    holder.getView<TextView>(R.id.tv_modify).setOnClickListener {
                        this@GoodsForPlatformFragment.startActivityForResult(
                            AnkoInternals.createIntent(
                                requireActivity(),
                                ChangePriceActivity::class.java,
                                arrayOf(
                                    "EXTRA-ID" to s.goodsCodeSale,
                                    "data" to s.changePriceType,
                                    "123123" to "PLATFORM"
                                )
                            ),
                            22
                        )
                    }


                    // The root listener is reassigned in both modes, so a recycled row never keeps
                    // the edit-mode check toggle or the detail-page opener from the other mode.
                    holder.rootView.setOnClickListener {
                        AnkoInternals.internalStartActivity(
                            requireActivity(),
                            GoodsDetailForPlatformActivity::class.java,
                            arrayOf("EXTRA-ID" to s.goodsCodeSale)
                        )
                    }
                }

                // Applied last, so it overrides the tools and goSet visibility set above: blocked
                // statuses hide both and show controlName, while "controlCanSale" shows the label
                // but keeps the tools.
                when (s.controlStatus ?: "") {
                    "applySale",
                    "verify",
                    "controlCantSale" -> {
                        holder.getView<View>(R.id.layout_tools).visibility = View.GONE
                        holder.getView<TextView>(R.id.tv_goSet).visibility = View.GONE
                        holder.getView<TextView>(R.id.tv_control).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_control).text = s.controlName
                    }
                    "controlCanSale" -> {
                        holder.getView<TextView>(R.id.tv_control).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_control).text = s.controlName
                    }

                    else -> {
                        holder.getView<TextView>(R.id.tv_control).visibility = View.GONE
                    }
                }
            }
        }
        // Attached before initRequest hands the same adapter to the list listener.
        view!!.findViewById<RecyclerView>(R.id.recyclerViewGoods).adapter = adapter

        // Casts the host activity to BaseActivity, and uses the same "PLATFORM" tag that the
        // activity intents carry.
        changeDialog = ChangePriceDialog(
            activity!! as BaseActivity,
            "PLATFORM"
        )
        changeDialog._setOnCallBackListener { _, data ->
            val entity = data as ChangeEntity
            notifyRefresh(entity)
        }

        // Searching only on the IME search action; returning false leaves the event unconsumed, so
        // the editor's default handling still runs.
        view!!.findViewById<EditText>(R.id.edit_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val key = view!!.findViewById<EditText>(R.id.edit_search).text.toString()
                if (key.isBlank()) {
                    searchKey = null
                } else {
                    searchKey = key
                }
                refreshData()
            }
            return@setOnEditorActionListener false
        }


        // Each popup index sets tradeMode, updates the tv_mode label and reloads the list; an
        // index outside 0 to 3 does nothing.
        popup = TradeModePopupWindow(activity!!).also {
            it._setOnCallBackListener { index, data ->
                when (index) {
                    0 -> {
                        this.tradeMode = null
                        this.view!!.findViewById<TextView>(R.id.tv_mode).text = "全部"
                        refreshData()
                    }
                    1 -> {
                        this.tradeMode = "0"
                        this.view!!.findViewById<TextView>(R.id.tv_mode).text = "一般贸易"
                        refreshData()
                    }
                    2 -> {
                        this.tradeMode = "1"
                        this.view!!.findViewById<TextView>(R.id.tv_mode).text = "保税贸易"
                        refreshData()
                    }
                    3 -> {
                        this.tradeMode = "3"
                        this.view!!.findViewById<TextView>(R.id.tv_mode).text = "快件直邮"
                        refreshData()
                    }
                }
            }
        }
    }

    /**
     * Built lazily on the first tv_status click, when the refresh layout has been measured, so the
     * popup takes that height and covers the list area; the height is read only once.
     */
    private val statusPopup: BasePopupWindow by lazy {
        val view = LayoutInflater.from(activity!!).inflate(R.layout.popup_select_status, null, false)

        val height = this@GoodsForPlatformFragment.view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).height
        val popup = BasePopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height, false)
        popup.animationStyle = R.style.lib_dialog_alpha_anim

        view.findViewById<TextView>(R.id.tv_all).setOnClickListener {
            onSelfStatus = null
            this@GoodsForPlatformFragment.view!!.findViewById<TextView>(R.id.tv_status).text = "全部"
            refreshData()
            popup.dismiss()
        }

        view.findViewById<TextView>(R.id.tv_up).setOnClickListener {
            onSelfStatus = "1"
            this@GoodsForPlatformFragment.view!!.findViewById<TextView>(R.id.tv_status).text = "已上架"
            refreshData()
            popup.dismiss()
        }

        view.findViewById<TextView>(R.id.tv_unUp).setOnClickListener {
            onSelfStatus = "0"
            this@GoodsForPlatformFragment.view!!.findViewById<TextView>(R.id.tv_status).text = "未上架"
            refreshData()
            popup.dismiss()
        }
        // Tapping the empty area below the options closes the popup without changing the filter.
        view.findViewById<View>(R.id.v_empty).setOnClickListener {
            popup.dismiss()
        }
        popup._setOutsideDismiss()
        return@lazy popup
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_status -> {
                // Anchored to layout_mode, the same anchor as the trade-mode popup, so both drop
                // down from the filter bar.
                statusPopup.showAsDropDown(view!!.findViewById(R.id.layout_mode), 0, 0, Gravity.TOP)
            }

            R.id.toggleButton -> {
                (activity as StoreGoodsActivity).show(0)
            }

            R.id.layout_mode -> {
                popup.showAsDropDown(this.view!!.findViewById(R.id.layout_mode), 0, 0, Gravity.TOP)
            }
            R.id.layout_default -> {
                this.orderField = null
                this.sort = null
                refreshData()
            }
            R.id.tv_all -> {
                // Toggles select-all, then forces controlled goods to stay unchecked and sets
                // every other item to the new state.
                view!!.findViewById<_TextView>(R.id.tv_all).isSelected = !view!!.findViewById<_TextView>(R.id.tv_all).isSelected
                adapter.listData.forEach { data ->
                    when (data.controlStatus ?: "") {
                        "applySale",
                        "verify", "controlCantSale" -> {
                            data.isCheck = false
                        }
                        else -> data.isCheck = view!!.findViewById<_TextView>(R.id.tv_all).isSelected
                    }
                }
                adapter.notifyDataSetChanged()
            }
            R.id.tv_batch -> {   // 批量操作
                // Entering batch mode swaps the bottom bars and clears all checks, so selections
                // from an earlier session never carry over.
                isEditMode = true
                this.view!!.findViewById<LinearLayout>(R.id.layout_edit).visibility = View.VISIBLE
                this.view!!.findViewById<LinearLayout>(R.id.layout_toggle).visibility = View.GONE
                adapter.listData.forEach {
                    it.isCheck = false
                }
                this.view!!.findViewById<_TextView>(R.id.tv_all).isSelected = false
                adapter.notifyDataSetChanged()
            }

            R.id.tv_change -> {
                // Needs at least one checked item; the checked goods codes go to the dialog, whose
                // result comes back through notifyRefresh.
                val filter = adapter.listData.filter { it.isCheck }
                if (filter.isEmpty()) {
                    showToast("请选择商品")
                    return
                }
                val array = JSONArray()
                filter.forEach {
                    array.put(it.goodsCodeSale)
                }
                changeDialog.setData(array)
                changeDialog.show()
            }

            R.id.tv_down -> { // 批量下架
                val array = JSONArray()
                adapter.listData.forEach {
                    if (it.isCheck)
                        array.put(it.goodsCodeSale)
                }
                // With nothing checked it returns silently; on callback every checked item is
                // marked off shelf and stays checked.
                if (array.length() == 0) {
                    return
                }
                refreshDataForExtra(shellOffData, "goodsCodeSaleList" to array) {
                    adapter.listData.forEach {
                        if (it.isCheck) {
                            it.isOnShelf = false
                        }
                    }
                    adapter.notifyDataSetChanged()
                }
            }

            R.id.tv_up -> { // 批量上架
                val array = JSONArray()
                adapter.listData.forEach {
                    if (it.isCheck)
                        array.put(it.goodsCodeSale)
                }
                // Same as the batch take-down, but marks checked items as on shelf.
                if (array.length() == 0) {
                    return
                }
                refreshDataForExtra(shellOnData, "goodsCodeSaleList" to array) {
                    adapter.listData.forEach {
                        if (it.isCheck) {
                            it.isOnShelf = true
                        }
                    }
                    adapter.notifyDataSetChanged()
                }
            }

            R.id.tv_return -> { // 取消批量
                // Leaving batch mode keeps the isCheck flags, but they are harmless because rows
                // hide the checks and tv_batch clears them on the next entry.
                isEditMode = false
                this.view!!.findViewById<LinearLayout>(R.id.layout_edit).visibility = View.GONE
                this.view!!.findViewById<LinearLayout>(R.id.layout_toggle).visibility = View.VISIBLE
                adapter.notifyDataSetChanged()
            }

        }
    }


    /**
     * Always sends all five filters together, so changing one filter keeps the others; a reload
     * also refills the adapter and drops any in-place flag changes.
     */
    internal fun refreshData() {
        loadData._refreshData(
            "orderField" to orderField,
            "tradeType" to tradeMode,
            "orderType" to sort,
            "search" to searchKey,
            "onSelfStatus" to onSelfStatus


        )
    }

    /**
     * The request code is not checked: any RESULT_OK result is expected to carry a ChangeEntity as
     * JSON under "data".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            val entity = Gson().fromJson(data?.getStringExtra("data"), ChangeEntity::class.java)
            notifyRefresh(entity)
        }
    }


    /**
     * Items are matched by goodsCodeSale against changePriceResult, and only matches get their six
     * price fields replaced. For example, a result with only key "A" updates item A and leaves the
     * rest alone. The full redraw can move a row from the tv_goSet prompt to the detail or stock
     * state, because isChangePrice and salePrice may change.
     */
    private fun notifyRefresh(data: ChangeEntity) {
        adapter.listData.forEach {
            data.changePriceResult[it.goodsCodeSale]?.let { t ->
                it.changePriceType = t.changePriceType
                it.platformPrice = t.platformPrice
                it.profit = t.profit
                it.taxes = t.taxes
                it.salePrice = t.salePrice
                it.isChangePrice = t.isChangePrice
            }
        }
        adapter.notifyDataSetChanged()

    }
}
