/*
 * Shows a store's goods list, loaded page by page from the goods-list endpoint. It supports
 * sorting, trade-mode filtering and search, plus per-item and batch actions: take off shelf,
 * recommend or unrecommend, change price, share and open detail. The fields orderField, sort,
 * tradeMode and searchKey hold the current query, and refreshData sends all four on every reload.
 * onViewCreated must call initView before initRequest, because the list listener needs the
 * adapter, and only then start the refresh. Price changes come back as a ChangeEntity, either from
 * the dialog callback or from an activity result. notifyRefresh merges that entity into the loaded
 * items by goodsCodeSale.
 */
package com.belravex.store.ui.goods

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseFragment
import com.belravex.store.entity.goods.ChangeEntity
import com.belravex.store.entity.goods.StoreGoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.refreshDataForExtra
import com.belravex.store.utils.WxUtils
import com.belravex.store.widget.dialog.ChangePriceDialog
import com.belravex.store.widget.dialog.TradeModePopupWindow
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import kotlinx.android.synthetic.main.fragment_goods_vstore.*
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult
import org.json.JSONArray

/**
 * The header and edit-bar views pass this fragment to setOnClickListener, so their taps all arrive
 * in the onClick override below.
 */
class GoodsForStoreFragment : BaseFragment() {

    /**
     * The paged list loader; its params are replaced wholesale by refreshData each time filters,
     * sort or search change.
     */
    private lateinit var loadData: LoadData<StoreGoodsEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<StoreGoodsEntity.Item>

    /**
     * Each of these three action loaders posts a goodsCodeSaleList JSONArray and shows the server
     * message as a toast when it completes.
     */
    private lateinit var recommendData: LoadData<Void>
    private lateinit var recommendCancelData: LoadData<Void>
    private lateinit var shellOffData: LoadData<Void>

    private lateinit var changeDialog: ChangePriceDialog
    private lateinit var popup: TradeModePopupWindow

    /**
     * A null value means that query option is unset; refreshData passes each of these as is, and
     * layout_default or the popup's index 0 reset them back to null.
     */
    private var orderField: String? = null
    private var sort: String? = null
    private var tradeMode: String? = null
    private var searchKey: String? = null;


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_goods_vstore, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()

        // Runs last, so loadData and its listener already exist when the layout's automatic
        // refresh starts.
        smartRefreshLayout.autoRefresh()
    }

    private fun initRequest() {
        loadData = LoadData(Api.GoodsListForVStore, this)
        // Binds the refresh layout, loader and adapter together, which is why adapter must already
        // be assigned by initView.
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        loadData._setRequestParams()

        recommendCancelData = LoadData(Api.VRecommendCancel, this)
        recommendCancelData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
            }
        })

        recommendData = LoadData(Api.VRecommend, this)
        recommendData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
            }
        })

        // Shelf-off success reloads the whole list with the current query, for both the single-row
        // and the batch path.
        shellOffData = LoadData(Api.VShelfOff, this)
        shellOffData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                refreshData()
            }
        })

    }

    /**
     * Read by bindViewHolder on every bind, so each change here is followed by
     * notifyDataSetChanged to redraw the rows.
     */
    private var isEditMode = false

    private fun initView() {

        tv_batch.setOnClickListener(this)
        tv_return.setOnClickListener(this)
        tv_change.setOnClickListener(this)
        tv_down.setOnClickListener(this)
        tv_all.setOnClickListener(this)
        tv_sales.setOnClickListener(this)
        layout_mode.setOnClickListener(this)
        toggleButton.setOnClickListener(this)
        layout_default.setOnClickListener(this)

        // Row listeners are reassigned on every bind because views are recycled, and a stale
        // listener would otherwise act on another item or mode.
        adapter = object : _BaseRecyclerAdapter<StoreGoodsEntity.Item>(R.layout.item_list_store_goods) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: StoreGoodsEntity.Item) {

                val iv = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(iv).load(s.goodsSalePictureUrl).into(iv)
                holder.getView<TextView>(R.id.tv_name).text = s.goodsNameSale
                holder.getView<TextView>(R.id.tv_price).text = "¥${s.salePrice}"
                holder.getView<TextView>(R.id.tv_tax).text = "¥${s.taxes}"
                holder.getView<TextView>(R.id.tv_earnings).text = "¥${s.profit}"
                // Only tradeType "1" shows the tax row; any other value, null included, hides it.
                if (s.tradeType == "1") {
                    holder.getView<View>(R.id.layout_tax).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.layout_tax).visibility = View.GONE
                }


                // A missing or unparsable sale price counts as zero
                if ((s.salePrice?.toDoubleOrNull() ?: 0.0) == 0.0) {
                    // For example, "0.00" or an unparsable price gives 0.0, so the row shows the
                    // stock state and disables modify, share and recommend.
                    holder.getView<View>(R.id.iv_stock).visibility = View.VISIBLE
                    if (isEditMode) {
                        holder.getView<View>(R.id.layout_tools).visibility = View.GONE
                    } else {
                        holder.getView<View>(R.id.layout_tools).visibility = View.VISIBLE
                    }
                    holder.getView<View>(R.id.layout_stock).visibility = View.VISIBLE
                    holder.getView<View>(R.id.layout_detail).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_goSet).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_modify).isEnabled = false
                    holder.getView<TextView>(R.id.tv_share).isEnabled = false
                    holder.getView<TextView>(R.id.tv_recommend).isEnabled = false

                } else {
                    holder.getView<TextView>(R.id.tv_modify).isEnabled = true
                    holder.getView<TextView>(R.id.tv_share).isEnabled = true
                    holder.getView<TextView>(R.id.tv_recommend).isEnabled = true
                    // Priced items with isChangePrice false show the tv_goSet prompt instead of
                    // the detail block, and tapping the prompt opens the price screen.
                    if (!s.isChangePrice) {
                        holder.getView<View>(R.id.layout_stock).visibility = View.GONE
                        holder.getView<View>(R.id.iv_stock).visibility = View.GONE
                        holder.getView<View>(R.id.layout_detail).visibility = View.GONE
                        holder.getView<TextView>(R.id.tv_goSet).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_goSet).setOnClickListener {
                            // Uses request code 22, the same as tv_modify; onActivityResult does
                            // not check the code, so any OK result is parsed as a price change.
                            startActivityForResult<ChangePriceActivity>(22, "EXTRA-ID" to s.goodsCodeSale, "123123" to "MINA_SHOP")
                        }
                        if (isEditMode) {
                            holder.getView<View>(R.id.layout_tools).visibility = View.GONE
                        } else {
                            holder.getView<View>(R.id.layout_tools).visibility = View.VISIBLE
                        }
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

                // In edit mode, tapping the row toggles its check. The root listener replaces the
                // detail-opening one set in the other branch.
                if (isEditMode) {
                    holder.getView<View>(R.id.iv_check).visibility = View.VISIBLE
                    holder.getView<View>(R.id.iv_check).isSelected = s.isCheck
                    holder.rootView.setOnClickListener {
                        s.isCheck = !s.isCheck
                        holder.getView<View>(R.id.iv_check).isSelected = s.isCheck
                        if (s.isCheck) {
                            // Here listData is the adapter's own list. For example, with 3 items
                            // and 2 checked, checking the third leaves nothing unchecked, so
                            // select-all becomes selected; unchecking any item always clears it.
                            if (listData.filter { !it.isCheck }.isEmpty()) {
                                tv_all.isSelected = true
                            }
                        } else {
                            tv_all.isSelected = false
                        }
                    }
                } else {
                    holder.getView<View>(R.id.iv_check).visibility = View.GONE

                    // Single-row shelf off removes the row locally in the callback, and
                    // shellOffData's listener also triggers a full reload.
                    holder.getView<TextView>(R.id.tv_down).setOnClickListener {
                        val array = JSONArray()
                        array.put(s.goodsCodeSale)
                        refreshDataForExtra(shellOffData, "goodsCodeSaleList" to array) {
                            adapter._removeItemToUpdate(s)
                        }
                    }

                    // The selected state mirrors s.isRecommend, so the button's look follows the
                    // flag after each rebind.
                    holder.getView<TextView>(R.id.tv_recommend).let { recommendView ->
                        recommendView.isSelected = s.isRecommend
                        recommendView.setOnClickListener {

                            val array = JSONArray()
                            array.put(s.goodsCodeSale)

                            // The choice between cancel and recommend reads s.isRecommend. The
                            // flag flips only inside the callback passed to refreshDataForExtra,
                            // and the list is rebound then.
                            if (s.isRecommend) {
                                refreshDataForExtra(recommendCancelData, "goodsCodeSaleList" to array) {

                                    s.isRecommend = false
                                    adapter.notifyDataSetChanged()
                                }
                            } else {
                                refreshDataForExtra(recommendData, "goodsCodeSaleList" to array) {

                                    s.isRecommend = true
                                    adapter.notifyDataSetChanged()
                                }
                            }
                        }

                    }

                    // Unlike tv_goSet, this also passes the item's current changePriceType under
                    // "data".
                    holder.getView<TextView>(R.id.tv_modify).setOnClickListener {
                        startActivityForResult<ChangePriceActivity>(22,
                                "EXTRA-ID" to s.goodsCodeSale,
                                "data" to s.changePriceType,
                                "123123" to "MINA_SHOP")
                    }

                    holder.getView<TextView>(R.id.tv_share).setOnClickListener {
                        // activity!! throws if the fragment is detached when the share tap is
                        // handled.
                        WxUtils.shareToGoods(activity!!, s.goodsCodeSale, s.goodsSalePictureUrl, s.goodsNameSale, s.salePrice)
                    }


                    // Normal mode opens the detail screen keyed by goodsCodeSale.
                    holder.rootView.setOnClickListener {
                        startActivity<GoodsDetailForStoreActivity>("EXTRA-ID" to s.goodsCodeSale)
                    }

                }

            }

        }

        recyclerViewGoods.adapter = adapter

        // The cast needs the host to be a BaseActivity; the dialog result goes through the same
        // merge as activity results.
        changeDialog = ChangePriceDialog(activity!! as BaseActivity, "MINA_SHOP")
        changeDialog._setOnCallBackListener { i, t ->
            notifyRefresh(t as ChangeEntity)
        }

        edit_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Blank or whitespace-only input becomes null, so the search parameter is cleared
                // rather than sent empty.
                searchKey = edit_search.text.toString().takeIf { !it.isBlank() }
                refreshData()
            }
            // Returns false, so the editor action is not reported as consumed.
            false
        }

        popup = TradeModePopupWindow(activity!!)
        // Index 0 clears the filter, and indexes 1, 2 and 3 set tradeMode to "0", "1" and "3". Any
        // other index changes nothing and does not reload.
        popup._setOnCallBackListener { i, any ->
            when (i) {
                0 -> {
                    tradeMode = null
                    tv_mode.text = "全部"
                    refreshData()
                }
                1 -> {
                    tradeMode = "0"
                    tv_mode.text = "一般贸易"
                    refreshData()
                }
                2 -> {
                    tradeMode = "1"
                    tv_mode.text = "保税贸易"
                    refreshData()
                }
                3 -> {
                    tradeMode = "3"
                    tv_mode.text = "快件直邮"
                    refreshData()
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_batch -> {
                // Entering batch mode always starts with no items checked and select-all cleared.
                isEditMode = true
                tv_all.isSelected = false
                layout_edit.visibility = View.VISIBLE
                layout_toggle.visibility = View.GONE
                adapter.listData.forEach {
                    it.isCheck = false
                }
                adapter.notifyDataSetChanged()
            }

            // Leaving batch mode keeps the isCheck flags; they are only cleared on the next entry
            // or by select-all.
            R.id.tv_return -> {
                isEditMode = false
                layout_edit.visibility = View.GONE
                layout_toggle.visibility = View.VISIBLE
                adapter.notifyDataSetChanged()
            }

            R.id.tv_sales -> {
                // Taps while a list load is running are ignored, so the toggle and sort cannot
                // drift from the request in flight.
                if (loadData._isLoading()) {
                    return
                }
                tv_sales.isSelected = !tv_sales.isSelected
                orderField = "sale_number"
                // The first tap selects tv_sales and gives ASC, the next gives DESC, and so on
                // alternately; orderField is always sale_number.
                if (tv_sales.isSelected) {
                    sort = "ASC"
                } else {
                    sort = "DESC"
                }
                refreshData()
            }
            R.id.tv_change -> {
                // Batch price change needs at least one checked item; the dialog gets their
                // goodsCodeSale values as a JSONArray.
                val list = adapter.listData.filter { it.isCheck }
                if (list.isEmpty()) {
                    showToast("请选择商品")
                    return
                }

                val array = JSONArray()
                list.forEach {
                    array.put(it.goodsCodeSale)

                }

                changeDialog.setData(array)
                changeDialog.show()
            }
            // With nothing checked this returns silently, with no toast, unlike tv_change.
            R.id.tv_down -> {
                val array = JSONArray()
                adapter.listData.forEach {
                    if (it.isCheck) {
                        array.put(it.goodsCodeSale)
                    }
                }
                if (array.length() == 0) {
                    return
                }
                shellOffData._refreshData("goodsCodeSaleList" to array)
            }
            R.id.tv_all -> {
                // Select-all flips its own state and copies it onto every loaded item.
                tv_all.isSelected = !tv_all.isSelected
                adapter.listData.forEach {
                    it.isCheck = tv_all.isSelected
                }
                adapter.notifyDataSetChanged()
            }

            // Clears both sort fields but keeps the tv_sales selected state and the other filters.
            R.id.layout_default -> {
                orderField = null
                sort = null
                refreshData()
            }
            // The cast assumes the host is StoreGoodsActivity and throws ClassCastException
            // otherwise.
            R.id.toggleButton -> {
                (activity as StoreGoodsActivity).show(1);
            }
            R.id.layout_mode -> {
                popup.showAsDropDown(layout_mode, 0, 0, Gravity.TOP)
            }
        }
    }

    /**
     * Every call resends all four current query values, so one filter change keeps the others in
     * effect.
     */
    private fun refreshData() {
        loadData._refreshData("orderField" to orderField,
                "tradeType" to tradeMode,
                "orderType" to sort,
                "search" to searchKey)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are dropped before parsing.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // Expects the "data" extra to hold ChangeEntity JSON.
        val t: ChangeEntity = Gson().fromJson(data?.getStringExtra("data"), ChangeEntity::class.java)
        notifyRefresh(t)

    }

    /**
     * Looks up each loaded item by goodsCodeSale in changePriceResult and copies the six price
     * fields. Items with no entry stay as they are.
     */
    private fun notifyRefresh(t: ChangeEntity) {

        adapter.listData.forEach {
            t.changePriceResult[it.goodsCodeSale]?.also { it2 ->

                it.changePriceType = it2.changePriceType

                it.platformPrice = it2.platformPrice

                it.profit = it2.profit

                it.taxes = it2.taxes

                it.salePrice = it2.salePrice

                it.isChangePrice = it2.isChangePrice
            }
        }

        // Rebinds all rows so the stock, prompt and detail states are recomputed from the updated
        // prices.
        adapter.notifyDataSetChanged()
    }


}
