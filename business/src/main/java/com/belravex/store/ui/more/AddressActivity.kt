/*
 * Shows the user's saved addresses in a list and lets them add, edit, delete or mark one as
 * default. onCreate builds the adapter in initView, then initRequest creates three LoadData
 * requests (list, set default, delete) and starts the first list load. Each row's buttons call the
 * matching request with the row's id and then update the adapter's in-memory list instead of
 * reloading. Add and edit open AddressAppendActivity with request code 11, and a RESULT_OK reply
 * reloads the whole list. When mode is 1, tapping a row returns that address to the caller
 * instead.
 */
package com.belravex.store.ui.more

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.AddressListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.refreshDataForExtra
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_address.*
import org.jetbrains.anko.startActivityForResult

class AddressActivity : BaseActivity(), View.OnClickListener {

    lateinit var adapter: _BaseRecyclerAdapter<AddressListEntity.Item>
    private lateinit var loadData: LoadData<AddressListEntity>
    lateinit var defaultData: LoadData<Void>
    lateinit var deleteData: LoadData<Void>

    /**
     * Read from the "ASDA" extra; only the value 1 changes behaviour, by making row taps return
     * the address.
     */
    var mode: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)
        // A null intent or a missing extra both leave mode at 0.
        mode = intent?.getIntExtra("ASDA", 0) ?: 0

        // initView must run first: initRequest passes adapter to the list listener, and reading
        // the lateinit adapter earlier would throw.
        initView()
        initRequest()
    }

    private fun initRequest() {
        defaultData = LoadData(Api.AddressSetDefault, this)
        defaultData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
            }
        })
        deleteData = LoadData(Api.DeleteAddress, this)
        deleteData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
            }

        })
        loadData = LoadData(Api.AddressList, this)
        // The list request feeds its results into adapter, with smartRefreshLayout passed to the
        // same listener.
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        loadData._refreshData()
    }

    private fun initView() {
        tv_titleBar_right.setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<AddressListEntity.Item>(R.layout.item_list_address) {

            override fun getEmptyLayoutResource() = R.layout.layout_empty

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: AddressListEntity.Item) {
                holder.getView<TextView>(R.id.tv_name).text = s.name + "   " + s.phone
                holder.getView<TextView>(R.id.tv_address).text = "${s.provinceName} ${s.municipalityName} ${s.districtName} ${s.address}"
                // The server flag is a string, so only exactly "1" marks the default tag as
                // selected.
                holder.getView<TextView>(R.id.tv_default).isSelected = s.isDefault == "1"
                holder.getView<TextView>(R.id.tv_edit).setOnClickListener {
                    startActivityForResult<AddressAppendActivity>(11, "data" to s)
                }
                holder.getView<TextView>(R.id.tv_default).setOnClickListener {
                    // Tapping the tag of a row that is already the default sends no request.
                    if (s.isDefault == "1") return@setOnClickListener
                    defaultData.refreshDataForExtra("id" to s.id) {
                        // The block keeps a single default in the local list. For example, with
                        // three rows where the second is default, tapping the third sets every
                        // flag to "0", then the third to "1", and redraws the whole list.
                        listData.forEach { it.isDefault = "0" }
                        s.isDefault = "1"
                        adapter.notifyDataSetChanged()
                    }
                }
                holder.getView<TextView>(R.id.tv_delete).setOnClickListener {
                    DialogUtils.showConfirmDialog(this@AddressActivity, "确认删除此地址吗") {
                        deleteData.refreshDataForExtra("id" to s.id) {
                            // The block removes only this entry from the adapter and leaves the
                            // other rows unchanged.
                            adapter._removeItemToUpdate(s)
                        }
                    }

                }
                holder.rootView.setOnClickListener {
                    if (mode == 1) {
                        // The whole Item is returned under "data", the same key the edit screen
                        // receives it by.
                        setResult(Activity.RESULT_OK, Intent().putExtra("data", s))
                        finish()
                    }
                }
            }
        }
        recyclerView.adapter = adapter

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_titleBar_right -> {
                // No "data" extra is passed, unlike the edit button, which sends the row; both
                // share request code 11.
                startActivityForResult<AddressAppendActivity>(11)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // Any add or edit that returns RESULT_OK reloads the full list, because the new or
            // changed entry is not merged locally.
            loadData._reLoadData(true)
        }
    }
}
