/*
 * Lists the user's identity-card records from Api.IdCardList and lets each one be made default,
 * edited or deleted, or, in selection mode, picked and returned to the caller. Three LoadData
 * objects drive the server calls: setting a default reloads the list, deleting drops the row
 * locally, and coming back from the edit screen with RESULT_OK reloads the list. initView must run
 * before initRequest because the list listener takes the adapter built there. Cards go back to the
 * caller through setResult under the "data" extra.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.IdCardListEntity
import com.belravex.store.entity.order.IdCardListEntity.IdCard
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.refreshDataForExtra
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_name_auth.*

import org.jetbrains.anko.startActivityForResult

class RealNameAuthActivity : BaseActivity(), View.OnClickListener {

    private lateinit var adapter: _BaseRecyclerAdapter<IdCard>
    private lateinit var loadData: LoadData<IdCardListEntity>
    lateinit var delData: LoadData<Void>
    lateinit var defaultData: LoadData<Void>
    /**
     * Request code of the last screen that returned here; 11 marks an edit started while a
     * selected id was passed in, and onLoadComplete checks for it to send back the refreshed card.
     */
    private var currentRequestId: Int = 0
    var isSelectMode = false
    var selectId: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_name_auth)
        isSelectMode = intent?.getBooleanExtra("ASDA", false)?:false
        selectId = intent?.getStringExtra("EXTRA-ID")

        initView()
        initRequest()
    }

    private fun initRequest() {
        // The delete request only shows the server message here; the row itself is removed by the
        // callback given to refreshDataForExtra in the adapter.
        delData = LoadData<Void>(Api.IdCardDel, this@RealNameAuthActivity).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@RealNameAuthActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                }
            })
        }

        defaultData = LoadData<Void>(Api.IdCardDefault, this@RealNameAuthActivity).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@RealNameAuthActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    // A new default changes which card has isDefault == "1", so the whole list is
                    // reloaded instead of one row being patched.
                    this@RealNameAuthActivity.loadData._reLoadData(true)
                }
            })
        }


        // Assigned before apply because the list listener below takes loadData itself as an
        // argument, and adapter must already exist from initView.
        loadData = LoadData(Api.IdCardList, this@RealNameAuthActivity)
        loadData.apply {
            _setOnLoadingListener(object : SimpleListRequestListener<IdCardListEntity>(
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                    loadData,
                    adapter
            ) {

                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<IdCardListEntity>) {
                    super.onLoadComplete(api, request, result)
                    // reselect the edited card so the caller gets its updated data
                    if (selectId != null && currentRequestId == 11) {
                        result.data.listData?.forEach {
                            if (it.id == selectId) {
                                setResult(Activity.RESULT_OK, Intent().putExtra("data", it))
                            }
                        }
                    }
                }
            })
            _refreshData()
        }

    }


    private fun initView() {
        tv_titleBar_right.setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<IdCard>(R.layout.item_list_name_auth) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: IdCard) {
                holder.getView<TextView>(R.id.tv_name).text = s.name
                // A card counts as uploaded only when both the front and the reverse photo fields
                // are non-blank; if either is missing, it shows the not-uploaded state.
                if (s.idCardFront.isNullOrBlank() || s.idCardReverse.isNullOrBlank()) {
                    holder.getView<TextView>(R.id.tv_status).isSelected = false
                    holder.getView<TextView>(R.id.tv_status).text = "未上传身份证照"
                } else {
                    holder.getView<TextView>(R.id.tv_status).isSelected = true
                    holder.getView<TextView>(R.id.tv_status).text = "已上传身份证照"
                }

                holder.getView<TextView>(R.id.tv_identity).text = s.idCardNumber
                holder.getView<TextView>(R.id.tv_default).isSelected = s.isDefault == "1"
                holder.getView<TextView>(R.id.tv_default).setOnClickListener {
                    defaultData._refreshData("id" to s.id)
                }

                holder.getView<TextView>(R.id.tv_edit).setOnClickListener {
                    // The request code records whether a selected id was passed in, which lets
                    // onLoadComplete decide whether to return the edited card.
                    if (selectId == null) {
                        startActivityForResult<AppendNameAuthActivity>(22, "EXTRA-ID" to s.id)
                    } else {
                        startActivityForResult<AppendNameAuthActivity>(11, "EXTRA-ID" to s.id)
                    }
                }

                holder.getView<TextView>(R.id.tv_delete).setOnClickListener {
                    DialogUtils.showConfirmDialog(this@RealNameAuthActivity, "是否删除此实名认证人信息") {

                        refreshDataForExtra(
                                delData,
                                "id" to s.id
                        ) {
                            // In the delete callback the row is dropped locally without a reload,
                            // and if it was the caller's selected card an OK result with no data
                            // is set.
                            _removeItemToUpdate(s)
                            if (s.id == selectId) {
                                setResult(Activity.RESULT_OK)
                            }
                        }

                    }

                }

                // Row clicks are bound only in selection mode; a click returns that card under
                // "data" and closes the screen.
                if (isSelectMode) {
                    holder.rootView.setOnClickListener {
                        setResult(Activity.RESULT_OK, Intent().putExtra("data", s))
                        finish()
                    }
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

        }


        recyclerView.adapter = adapter


    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_titleBar_right -> {
                    // Adding a card uses code 22, the same code as editing without a selection, so
                    // its return reloads the list but never triggers reselection.
                    startActivityForResult<AppendNameAuthActivity>(22)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Stored for every returned result, even a cancelled one, before the reload whose
        // completion reads it.
        currentRequestId = requestCode
        if (resultCode == Activity.RESULT_OK) {
            loadData._reLoadData(true)
        }
    }
}
