/*
 * Shows the shopping cart: it loads the cart from the server, lists usable items grouped by
 * supplier, lists invalid items separately, and keeps a running total of the checked items. Data
 * flows from loadData's callback into the supplier adapter, which builds a nested item adapter per
 * supplier row, and into adapter2 for the invalid items. Every checkbox, quantity or removal
 * change ends in calc(), which recomputes the totals and decides which sections are visible.
 * Quantity changes go through updateData and removals through delData. Checked items are
 * serialized to JSON and handed to OrderConfirmActivity on checkout.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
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
import com.syrazo.nestle.entity.ShopCarListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.goods.GoodsDetailActivity
import com.syrazo.nestle.ui.main.MainActivity
import com.syrazo.nestle.widget.TTFTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.helper._SoftKeyboardStateHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._EditTexts
import com.zhusx.core.utils._Integers
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp

import org.json.JSONArray
import org.json.JSONObject

class ShopCarActivity : BaseActivity() {

    /**
     * Fetches the cart list; its completion callback fills both adapters, so it must not be
     * triggered before initView has assigned them.
     */
    private lateinit var loadData: LoadData<ShopCarListEntity>
    /**
     * Sends a single item's new buyCount using the "id" and "buyCount" parameters.
     */
    lateinit var updateData: LoadData<Void>
    /**
     * Deletes cart entries by an "idList" JSON array holding one id per call here.
     */
    lateinit var delData: LoadData<Void>
    /**
     * The single long-press tools panel that is currently open, shared by both lists; opening
     * another panel or toggling a checkbox hides it first, so at most one panel stays visible.
     */
    var tempView: View? = null
    /**
     * Top-level list: one row per supplier, each row holding its own nested RecyclerView of usable
     * items.
     */
    lateinit var adapter: _BaseRecyclerAdapter<ShopCarListEntity.Supplier>
    /**
     * Invalid items only; rows have no checkbox or quantity controls, so calc never counts them in
     * the totals.
     */
    lateinit var adapter2: _BaseRecyclerAdapter<ShopCarListEntity.Item>
    /**
     * The item whose quantity field last gained focus; read together with tempEditText when that
     * field loses focus.
     */
    var tempItem: ShopCarListEntity.Item? = null
    /**
     * Quantity field that last gained focus; clearing its focus when the keyboard closes is what
     * commits a typed quantity.
     */
    var tempEditText: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_shopcar)
        // initView runs first because the load callback started in initRequest writes to adapter
        // and adapter2 and calls calc, all of which need the views and adapters set up.
        initView()
        initRequest()
    }

    //<editor-fold desc="request">

    private fun initRequest() {
        delData = LoadData(Api.ShopCarDel, this)
        // The completion handler stays empty; each delete passes its own block to
        // _refreshDataWithExtra, which updates the list locally.
        delData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // results are handled by each request's own callback
            }
        })
        updateData = LoadData(Api.ShopCarUpdate, this)
        // Empty for the same reason as delData: the steppers pass their own blocks with each
        // request.
        updateData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // results are handled by each request's own callback
            }
        })
        loadData = LoadData(Api.ShopCarList, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<ShopCarListEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ShopCarListEntity>) {
                // The refresh spinner is stopped on both the success and the error path so a
                // pull-to-refresh never stays stuck.
                this@ShopCarActivity.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(0)
                // When the user lacks buy permission the adapters keep their old content, but calc
                // still runs below and sets the section visibility from whatever they hold.
                if(!UserInfoManager.isChildStoreNoBuyPermission()) {
                    result.getData()?.let {
                        this@ShopCarActivity.adapter._setItemToUpdate(it.supplierList)
                        // The invalid-items section and its count title are only set when
                        // invalidList has entries; an empty list hides the section and clears
                        // adapter2.
                        if (it.invalidList.isNullOrEmpty()) {
                            this@ShopCarActivity.findViewById<LinearLayout>(R.id.layout_goods2).visibility = View.GONE
                            this@ShopCarActivity.adapter2._setItemToUpdate(ArrayList<ShopCarListEntity.Item>())
                        } else {
                            this@ShopCarActivity.findViewById<LinearLayout>(R.id.layout_goods2).visibility = View.VISIBLE
                            this@ShopCarActivity.adapter2._setItemToUpdate(it.invalidList)
                            this@ShopCarActivity.findViewById<TextView>(R.id.tv_title).text = "失效商品（${it.invalidList.size}）"
                        }
                    }
                }
                // Runs even when there is no data, so the totals and the empty layout always match
                // the adapters.
                calc()
            }

            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<ShopCarListEntity>?, isIntercept: Boolean, msg: String?) {
                super.onLoadError(api, request, result, isIntercept, msg)
                // Only the spinner is stopped on error; the adapters keep their previous rows.
                this@ShopCarActivity.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(0)
            }
        })
        loadData._refreshData()
    }

    // <editor-fold desc="ui">
    private fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_goShop).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            // A pull while a load is still in flight is ignored instead of starting a second
            // request.
            if(!loadData._isLoading()){
                loadData._reLoadData(true)
            }
        }
        _SoftKeyboardStateHelper(this, false)._addSoftKeyboardStateListener(object : _SoftKeyboardStateHelper.SoftKeyboardStateListener {
            override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
            }

            // Clearing focus fires the quantity field's focus listener with hasFocus false, which
            // validates and sends the typed value.
            override fun onSoftKeyboardClosed() {
                // losing focus commits the edited quantity
                tempEditText?.clearFocus()
            }
        })
        adapter = object : _BaseRecyclerAdapter<ShopCarListEntity.Supplier>(R.layout.item_list_car_goods_group) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, supplier: ShopCarListEntity.Supplier) {
                val tvName = holder.getView<TextView>(R.id.tv_name)
                tvName.text = supplier.supplierWareSeatCode
                tvName.isSelected = supplier.isCheck
                val usableList = supplier.usableList
                // A new local adapter is made for each supplier row on every bind; inside this
                // block adapter2 means this local adapter and not the activity's invalid-items
                // field.
                val adapter2 = object : _BaseRecyclerAdapter<ShopCarListEntity.Item>(R.layout.item_list_car_goods, usableList) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: ShopCarListEntity.Item) {
                        val iv_image = holder.getView<ImageView>(R.id.iv_image)
                        // The cover URL goes through refererUrl and is center-cropped with 8dp
                        // rounded corners; a null cover passes null to Glide.
                        Glide.with(iv_image).load(item.frontCoverImage?.refererUrl()).apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp())))).into(iv_image)
                        holder.getView<TextView>(R.id.tv_name).text = item.goodsName
                        if(item.attrNames.isNullOrEmpty()){
                            holder.getView<TextView>(R.id.tv_attr).visibility = View.GONE
                        }else {
                            holder.getView<TextView>(R.id.tv_attr).visibility = View.VISIBLE
                            // attrNames and termOfValidity are joined with ";"; the line is hidden
                            // when attrNames is null or empty.
                            holder.getView<TextView>(R.id.tv_attr).text = "${item.attrNames};${item.termOfValidity}"
                        }
                        holder.getView<TextView>(R.id.tv_price).text = item.price.formatRMB(14)

                        val editCount = holder.getView<EditText>(R.id.edit_count)
                        // Gaining focus only records the item and field; the work happens on blur,
                        // and only while tempEditText has been set.
                        editCount.setOnFocusChangeListener { _view, hasFocus ->
                            if(hasFocus){
                                tempItem = item
                                tempEditText = editCount
                            }else if(tempEditText != null){
                                val _item = tempItem!!
                                val _tempEditText = tempEditText!!
                                val _str = _tempEditText.text.toString()
                                // An unchanged value returns early, so a blur without an edit
                                // sends no request.
                                if(_str == _item.buyCount.toString()){
                                    return@setOnFocusChangeListener
                                }

                                val i = _Integers.parseInt(_str)
                                // Zero restores the previous buyCount with no toast.
                                if(i == 0){
                                    _tempEditText.setText(_item.buyCount.toString())
                                    return@setOnFocusChangeListener
                                }
                                if(i < _item.buyCountLower){
                                    _EditTexts.setText(_tempEditText, _item.buyCount.toString())
                                    this@ShopCarActivity.showToast("起购数量${_item.buyCountLower}")
                                    return@setOnFocusChangeListener
                                }
                                // A buyCountLimit of 0 means no upper bound.
                                if(_item.buyCountLimit != 0 && i > _item.buyCountLimit){
                                    _EditTexts.setText(_tempEditText, _item.buyCount.toString())
                                    this@ShopCarActivity.showToast("限购${_item.buyCountLimit}")
                                    return@setOnFocusChangeListener
                                }
                                // The quantity must be buyCountLower plus a whole number of steps,
                                // e.g. lower 2 and step 3 accept 5 and 8 but reject 7, because
                                // (7-2)%3 is 2.
                                if((i - _item.buyCountLower) % _item.buyCountStep != 0){
                                    this@ShopCarActivity.showToast("起购数量${_item.buyCountLower}，按${_item.buyCountStep}累加")
                                    _EditTexts.setText(_tempEditText, _item.buyCount.toString())
                                    return@setOnFocusChangeListener
                                }

                                // Unlike the +/- buttons, the typed value is applied and totalled
                                // before the update request is sent, not in a block handed along
                                // with it.
                                _item.buyCount = i
                                calc()
                                updateData._refreshData("id" to _item.id, "buyCount" to i)
                            }
                        }


                        // Written after the focus listener is installed; the listener only acts on
                        // focus changes, so this setText does not trigger it.
                        editCount.setText(item.buyCount.toString())
                        val iv_check = holder.getView<ImageView>(R.id.iv_check)
                        iv_check.isSelected = item.isCheck
                        // Checking an item clears every item in all other suppliers, so checked
                        // items always belong to one supplier at a time.
                        iv_check.setOnClickListener {
                            if (tempView != null) {
                                tempView!!.visibility = View.GONE
                            }
                            tempView = null
                            item.isCheck = !item.isCheck
                            iv_check.isSelected = item.isCheck
                            val check = item.isCheck
                            adapter.getListData().forEachIndexed { index, s ->
                                if (supplier == s) {
                                    // The supplier header becomes checked only when every item in
                                    // its usableList is checked; one unchecked item leaves it
                                    // unchecked.
                                    if (check) {
                                        // 选中, supplier自动选择
                                        var isAllCheck = true
                                        s.usableList.forEach {
                                            if (!it.isCheck) {
                                                isAllCheck = false
                                            }
                                        }
                                        if (isAllCheck) {
                                            supplier.isCheck = true
                                            tvName.isSelected = true
                                        } else {
                                            supplier.isCheck = false
                                            tvName.isSelected = false
                                        }
                                    } else {
                                        // 取消选中, supplier自动取消
                                        supplier.isCheck = false
                                        tvName.isSelected = false
                                    }
                                } else if (check) {
                                    // supplier自动取消
                                    var isNeedReFresh = false
                                    // Other suppliers lose their header check, and their row is
                                    // rebound only if at least one of its items was actually
                                    // unchecked.
                                    s.isCheck = false
                                    s.usableList.forEach {
                                        if (it.isCheck) {
                                            isNeedReFresh = true
                                            it.isCheck = false
                                        }
                                    }
                                    if (isNeedReFresh) {
                                        adapter.notifyItemChanged(index)
                                    }
                                }
                            }
                            calc()
                        }
                        holder.getView<View>(R.id.tv_del).setOnClickListener {
                            // 减少
                            val i = item.buyCount - item.buyCountStep
                            // Example: buyCount 5, step 3, lower 2 gives 2, which is allowed; from
                            // 2 the next press gives -1, which is below 2 and only shows the
                            // toast.
                            if(i < item.buyCountLower){
                                this@ShopCarActivity.showToast("该宝贝不能再减少了")
                                return@setOnClickListener
                            }
                            // buyCount, the field text and the totals are changed only inside the
                            // block passed to _refreshDataWithExtra, not before the request is
                            // made.
                            updateData._refreshDataWithExtra({
                               item.buyCount = i
                               editCount.setText(item.buyCount.toString())
                               calc()

                            }, "id" to item.id, "buyCount" to i)
                        }
                        holder.getView<View>(R.id.tv_add).setOnClickListener {
                            // 添加
                            val i = item.buyCount + item.buyCountStep
                            // Going over a non-zero limit is ignored silently, e.g. limit 10,
                            // count 8, step 3 gives 11 and nothing happens.
                            if(item.buyCountLimit != 0 && i > item.buyCountLimit){
                                return@setOnClickListener
                            }
                            updateData._refreshDataWithExtra({
                                item.buyCount = i
                                editCount.setText(item.buyCount.toString())
                                calc()
                            }, "id" to item.id, "buyCount" to i)
                        }
                        val layoutTools = holder.getView<View>(R.id.layout_tools)
                        holder.rootView.setOnClickListener {
                            // Coming back from the detail screen with RESULT_OK reloads the cart
                            // in onActivityResult.
                            Intents.internalStartActivityForResult(this@ShopCarActivity, GoodsDetailActivity::class.java,
                                    REQUEST_GOODS_DETAIL, "EXTRA-ID" to item.goodsId, "EXTRA-SUB_ID" to item.goodsBatchId)
                        }
                        // Returning true consumes the long press so the row click that opens the
                        // detail screen does not also fire.
                        holder.rootView.setOnLongClickListener {
                            if(tempView != null) {
                                tempView!!.visibility = View.GONE
                            }
                            layoutTools.visibility = View.VISIBLE
                            tempView = layoutTools
                            true
                        }
                        holder.getView<View>(R.id.tv_cancel).setOnClickListener {
                            tempView = null
                            layoutTools.visibility = View.GONE
                        }
                        holder.getView<View>(R.id.tv_remove).setOnClickListener {
                            tempView = null
                            // 移除
                            delData._refreshDataWithExtra({
                                _removeItemToUpdate(item)
                                if(itemCount == 0){
                                    // 如果为空，remove supplier
                                    this@ShopCarActivity.adapter._removeItemToUpdate(supplier)
                                    this@ShopCarActivity.adapter.notifyDataSetChanged()
                                }
                                calc()
                            }, "idList" to JSONArray().put(item.id))
                        }
                    }

                }
                tvName.setOnClickListener {
                    if (tempView != null) {
                        tempView!!.visibility = View.GONE
                    }
                    tempView = null
                    // Toggling the header sets every usable item of this supplier to the same
                    // state.
                    supplier.isCheck = !supplier.isCheck
                    tvName.isSelected = supplier.isCheck
                    supplier.usableList.forEach {
                        it.isCheck = supplier.isCheck
                    }
                    // Checking a supplier clears all other suppliers and their items, keeping
                    // checked items within one supplier as the item checkbox does.
                    if (supplier.isCheck) {
                        adapter.getListData().forEachIndexed { index, i ->
                            if (supplier != i) {
                                i.isCheck = false
                                var isNeedReFresh = false
                                i.usableList.forEach {
                                    if (it.isCheck) {
                                        isNeedReFresh = true
                                        it.isCheck = false
                                    }
                                }
                                if (isNeedReFresh) {
                                    adapter.notifyItemChanged(index)
                                }
                            }
                        }
                    }
                    // Rebinds this row so the nested item checkboxes show the new state.
                    notifyItemChanged(position)
                    calc()
                }
                // Because the nested adapter is rebuilt on each bind, notifyItemChanged on a
                // supplier row recreates its item rows from the shared Item objects.
                holder.getView<RecyclerView>(R.id.recyclerView).adapter = adapter2
            }

        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter2 = object : _BaseRecyclerAdapter<ShopCarListEntity.Item>(R.layout.item_list_car_goods2) {
            override fun bindViewHolder(holder: _ViewHolder, p1: Int, item: ShopCarListEntity.Item) {
                val iv_image = holder.getView<ImageView>(R.id.iv_image)
                // Invalid rows show only the image and name; they have no price, quantity or
                // checkbox.
                Glide.with(iv_image).load(item.frontCoverImage?.refererUrl()).apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp())))).into(iv_image)
                holder.getView<TextView>(R.id.tv_name).text = item.goodsName
                val layoutTools = holder.getView<View>(R.id.layout_tools)
                holder.rootView.setOnLongClickListener {
                    if(tempView != null) {
                        tempView!!.visibility = View.GONE
                    }
                    layoutTools.visibility = View.VISIBLE
                    tempView = layoutTools
                    true
                }
                holder.getView<View>(R.id.tv_cancel).setOnClickListener {
                    layoutTools.visibility = View.GONE
                    tempView = null
                }
                holder.getView<View>(R.id.tv_remove).setOnClickListener {
                    tempView = null
                    // After the removal the title count is recomputed from the items that remain
                    // in this adapter.
                    delData._refreshDataWithExtra({
                        _removeItemToUpdate(item)
                        this@ShopCarActivity.findViewById<TextView>(R.id.tv_title).text = "失效商品（${itemCount}）"
                        calc()
                    }, "idList" to JSONArray().put(item.id))
                }
            }

        }
        findViewById<RecyclerView>(R.id.recyclerView2).adapter = adapter2
    }

    /**
     * Totals come only from checked items in usable lists, e.g. buyCount 3 at price "12.50" adds 3
     * to the count and 37.5 to the price; a price that cannot be parsed counts as 0.
     */
    fun calc() {
        var totalPrice = 0.0
        var totalCount = 0
        adapter.getListData()?.forEach {
            it.usableList.forEach {
                if (it.isCheck) {
                    totalCount += it.buyCount
                    totalPrice += it.buyCount * (it.price.toDoubleOrNull() ?: 0.0)
                }

            }
        }
        if (adapter._isEmpty()) {
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        }
        if (adapter2._isEmpty()) {
            findViewById<LinearLayout>(R.id.layout_goods2).visibility = View.GONE
        }else {
            findViewById<LinearLayout>(R.id.layout_goods2).visibility = View.VISIBLE
        }


        // The empty layout shows only when both lists are empty; otherwise layout_tip is shown
        // again, so closing it with iv_close lasts only until the next calc.
        if (adapter._isEmpty()) {
            if (adapter2._isEmpty()) {
                findViewById<_LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_tip).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.layout_tip).visibility = View.VISIBLE
                findViewById<_LinearLayout>(R.id.layout_empty).visibility = View.GONE
            }

        } else {
            findViewById<LinearLayout>(R.id.layout_tip).visibility = View.VISIBLE
            findViewById<_LinearLayout>(R.id.layout_empty).visibility = View.GONE
        }


        findViewById<TTFTextView>(R.id.tv_total).text = _Doubles.format(totalPrice, 2, true)
        findViewById<TextView>(R.id.tv_totalCount).text = "已选：${totalCount}个"

        findViewById<TextView>(R.id.tv_submit).text = "结算(${totalCount})"
        // Checkout stays disabled until at least one unit is checked.
        findViewById<TextView>(R.id.tv_submit).isEnabled = totalCount > 0
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> {
                // Hides the tip banner until calc next makes it visible.
                findViewById<LinearLayout>(R.id.layout_tip).visibility = View.GONE
            }
            R.id.tv_goShop -> {
                val intent = Intent(this, MainActivity::class.java)
                // The extra key and value are passed to MainActivity as they stand.
                intent.putExtra("ASDFASDFASF",1)
                startActivity(intent)
            }
            R.id.tv_submit -> {
                // Walks the same checked items that calc totals and sends one object per item with
                // its count, goods id, batch id and cart id.
                val array = JSONArray()
                adapter.getListData().forEach {
                    it.usableList.forEach {
                        if (it.isCheck) {
                            val jsonObject = JSONObject()
                                // 购买数量、商品id、批次id、购物车id
                            jsonObject.apply {
                                    put("buyCount", it.buyCount)
                                    put("goodsId", it.goodsId)
                                    put("goodsBatchId", it.goodsBatchId)
                                    put("shoppingCartId", it.id)
                            }
                            array.put(jsonObject)
                        }

                    }
                }
                // The array goes as its JSON string under the key "SFSAFAFS"; a RESULT_OK coming
                // back reloads the cart.
                Intents.internalStartActivityForResult(this, OrderConfirmActivity::class.java,
                        REQUEST_ORDER_CONFIRM,"SFSAFAFS" to "$array")
            }
        }
    }
    //</editor-fold>

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK leave the list as it is.
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_GOODS_DETAIL) {
                // autoRefresh triggers the pull-to-refresh listener, which reloads through
                // loadData unless a load is already running.
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
            } else if (requestCode == REQUEST_ORDER_CONFIRM) {
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
            }
        }
    }
    companion object{
        /**
         * The two request codes let onActivityResult tell the detail and order-confirm screens
         * apart; both currently lead to the same reload.
         */
        const val REQUEST_GOODS_DETAIL = 22
        const val REQUEST_ORDER_CONFIRM = 55
    }
}
