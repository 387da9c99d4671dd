/*
 * Lists the user's withdrawal bank accounts and lets them add one, edit or view an account, or
 * pick one for the caller. onCreate reads the mode, builds the adapter in initView, and then
 * initRequest wires the list and delete loaders and starts the first load. List results fill the
 * adapter and decide whether the bottom add bar shows. Add and edit screens report back through
 * onActivityResult with request codes 66 and 77, which reload the list. A main account whose store
 * has chainShopType "1" gets no edit button and no bottom bar, and sees a toast when it tries to
 * add.
 */
package com.syrazo.nestle.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AccountListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRefreshRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents

/**
 * 银行卡
 */
class BankAccountActivity : BaseActivity() {

    private lateinit var loadData: LoadData<List<AccountListEntity>>
    private lateinit var deleteData: LoadData<Void>
    private lateinit var adapter: _BaseRecyclerAdapter<AccountListEntity>
    /**
     * Stays 0 unless the caller passed an int under "ASDA"; the value 1 turns row taps into a
     * selection that returns the entity.
     */
    private var mode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_bank)

        mode = intent?.getIntExtra("ASDA", 0) ?: 0

        // initView must run first, because the list listener writes into the lateinit adapter.
        initView()
        initRequest()
    }

    private fun initRequest() {
        deleteData = LoadData(Api.AccountDel, this)
        // When a delete finishes, the whole list is reloaded so the removed account disappears.
        deleteData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@BankAccountActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                loadData._reLoadData(true)
            }
        })

        loadData = LoadData(Api.AccountList, this)
        loadData._setOnLoadingListener(object : SimpleRefreshRequestListener<List<AccountListEntity>>(findViewById(R.id.smartRefreshLayout), loadData) {
            override fun __onComplete(request: HttpRequest, data: IHttpResult<List<AccountListEntity>>) {
                // Both casts are nullable, so a result with null data does not throw here.
                adapter._setItemToUpdate(data.data as List<AccountListEntity>?)
                // The add button is only offered while no account exists yet
                if ((data.data as Collection<*>?).isNullOrEmpty()) {
                    // Even with no accounts, the bar stays hidden for a main account whose store
                    // has chainShopType "1", which matches the toast in onClick.
                    if (UserInfoManager.isStoreMainAccount && UserInfoManager.getStore()?.chainShopType == "1") {
                        findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
                    } else findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.VISIBLE
                } else findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
            }
        })
        loadData._setRequestParams()
        // The first fetch is started through the refresh layout that was given to the list
        // listener, after the request params are set.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<AccountListEntity>(R.layout.item_list_account) {
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                // The empty view reuses tv_name for a no-records message and puts the icon in the
                // top drawable slot, above the text.
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = "暂无提现账户记录"
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_account, 0, 0)

            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: AccountListEntity) {
                holder.getView<TextView>(R.id.tv_backName).text = s.bankName
                // Masks the name to its first and last characters with one star between them, so
                // "AB" becomes "A*" and "ABCD" becomes "A*D", while one character is left as it
                // is. The code keeps its first four and last four characters, so "1234567890123"
                // becomes "1234 **** **** 0123". A code of four characters or fewer shows "*****",
                // and a blank code shows nothing.
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = (s.bankAccountName?.let {
                    if (it.length > 1) {
                        if (it.length == 2) "${it.take(1)}*"
                        else "${it.take(1)}*${it.takeLast(1)}"
                    } else it
                } ?: "") + "  " + (s.bankAccountCode?.let {
                    if (it.isBlank()) ""
                    else if (it.length <= 4) "*****"
                    else "${it.subSequence(0, 4)} **** **** ${it.subSequence(it.length - 4, it.length)}"
                } ?: "")
                val ivShow = holder.getView<View>(com.melvozo.business.R.id.iv_show)
                // The selected state of iv_show is the toggle: selected shows the raw name and
                // code, and unselected repeats the masking above.
                ivShow.setOnClickListener {
                    ivShow.isSelected = !ivShow.isSelected
                    if (ivShow.isSelected) {
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.bankAccountName + "  " + s.bankAccountCode
                    } else {
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = (s.bankAccountName?.let {
                            if (it.length > 1) {
                                if (it.length == 2) "${it.take(1)}*"
                                else "${it.take(1)}*${it.takeLast(1)}"
                            } else it
                        } ?: "") + "  " + (s.bankAccountCode?.let {
                            if (it.isBlank()) ""
                            else if (it.length <= 4) "*****"
                            else "${it.subSequence(0, 4)} **** **** ${it.subSequence(it.length - 4, it.length)}"
                        } ?: "")
                    }
                }
                // Edit is hidden under the same main-account and chainShopType "1" condition that
                // hides the add bar.
                if (UserInfoManager.isStoreMainAccount && UserInfoManager.getStore()?.chainShopType == "1") {
                    holder.getView<View>(com.melvozo.business.R.id.tv_edit).visibility = View.GONE
                } else {
                    holder.getView<View>(com.melvozo.business.R.id.tv_edit).visibility = View.VISIBLE
                    holder.getView<View>(com.melvozo.business.R.id.tv_edit).setOnClickListener {
                        // Request code 77 marks an edit, so onActivityResult refreshes the list
                        // when the edit screen returns RESULT_OK.
                        Intents.internalStartActivityForResult(this@BankAccountActivity, BankAccountEditActivity::class.java, 77, arrayOf("EXTRA-ID" to s.id))
                    }
                }

                holder.rootView.setOnClickListener {
                    // In mode 1 the tapped entity goes back to the caller under "SFSAFAFS"; in any
                    // other mode the tap opens the detail screen by id.
                    if (mode == 1) {
                        setResult(Activity.RESULT_OK, Intent().putExtra("SFSAFAFS", s))
                        finish()
                    } else Intents.internalStartActivity(this@BankAccountActivity, BankAccountInfoActivity::class.java, arrayOf("EXTRA-ID" to s.id))
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_confirm -> {
                if (UserInfoManager.isStoreMainAccount && UserInfoManager.getStore()?.chainShopType == "1") {
                    showToast("直营门店不允许添加账户，如有疑问请联系客服")
                } else {
                    // Request code 66 marks an add, which opens the edit screen without an id.
                    Intents.internalStartActivityForResult(this, BankAccountEditActivity::class.java, 66, arrayOf())
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the add or edit screen triggers a reload; a cancelled screen leaves
        // the list as it is.
        if (resultCode == RESULT_OK && requestCode in listOf(66, 77)) loadData._refreshData()
    }
}
