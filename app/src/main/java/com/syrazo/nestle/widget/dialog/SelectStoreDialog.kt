/*
 * Shows a bottom-anchored dialog that lists stores from the StoreList request and lets the user
 * pick one. Construction inflates the layout, sets up the adapter and click handlers, then builds
 * the LoadData request. showDialog either shows the dialog at once when the request has a cached
 * result, or starts the request; its completion callback fills the adapter and only then shows the
 * dialog. The pick is kept in selectStore, which row binding reads to highlight a row and which
 * confirm hands to _callBackListener with code 1.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.StoreListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

class SelectStoreDialog(private val curActivity: Activity) : BaseDialog(curActivity), View.OnClickListener {

    /**
     * Stays set between openings of the same dialog instance; only the reset button or a new row
     * click changes it.
     */
    var selectStore: StoreListEntity? = null
    private lateinit var loadData: LoadData<List<StoreListEntity>>

    init {
        // setContentView must run before initView, whose findViewById calls need the inflated
        // layout.
        setContentView(R.layout.dialog_select_store)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.StoreList, curActivity)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<StoreListEntity>>(curActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<StoreListEntity>>) {
                val list = mutableListOf<StoreListEntity>()
                // Stores of type "1" list themselves first
                if (UserInfoManager.getStore()?.shopType == "1") {
                    // Only the second and fourth constructor arguments come from the current store
                    // (its id and shopName); the others are empty strings.
                    list.add(StoreListEntity("", UserInfoManager.getStore()?.id ?: "", "", UserInfoManager.getStore()?.shopName ?: ""))
                }
                // Null or empty data leaves the list with at most the own-store entry, so the
                // adapter may receive an empty list.
                if (result.data?.isNotEmpty() == true) list.addAll(result.data ?: mutableListOf())
                adapter._setItemToUpdate(list)
                // Showing here, not in showDialog, means the first opening waits until the list
                // has arrived.
                this@SelectStoreDialog.show()
            }
        })

    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_reset).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)

        _setBackgroundColor(Color.TRANSPARENT)
        setGravity(Gravity.BOTTOM, 0.8f)

        adapter = object : _BaseRecyclerAdapter<StoreListEntity>(R.layout.item_list_select_item) {
            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: StoreListEntity) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = "[${s.id}]${s.shopName}"
                // Selection is matched by id, not by object, so any rows sharing the selected id
                // are all highlighted.
                holder.getView<View>(R.id.layout_name).isSelected = selectStore?.id == s.id
                holder.getView<View>(R.id.layout_name).setOnClickListener {
                    selectStore = s
                    // Rebinds every row so the previously highlighted row loses its selected
                    // state.
                    notifyDataSetChanged()
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private lateinit var adapter: _BaseRecyclerAdapter<StoreListEntity>

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_reset -> {
                selectStore = null
                adapter.notifyDataSetChanged()
            }
            com.melvozo.business.R.id.tv_confirm -> {
                // Passes null when nothing was picked or after a reset.
                _callBackListener?.callBack(1, selectStore)
                dismiss()
            }
            com.melvozo.business.R.id.iv_close -> dismiss()
        }
    }

    fun showDialog() {
        // A cached result was already pushed into the adapter by the completion callback, so the
        // dialog can open without a new request.
        if (loadData._hasCache()) {
            show()
        } else {
            loadData._refreshData("shopType" to "2", "shopIdStringList" to UserInfoManager.getStore()?.id)
        }

    }
}
