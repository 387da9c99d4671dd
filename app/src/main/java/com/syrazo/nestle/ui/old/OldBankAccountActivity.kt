/*
 * Lists the store's withdrawal bank account and lets the user pick, add or edit it. onCreate runs
 * initView, which builds the adapter, before initRequest, whose completion callback writes into
 * that adapter. A loaded account with a real id is shown as the only row, and the bottom add
 * button is hidden. Otherwise the button's visibility depends on the store's account type. Adding
 * or editing opens OldBankAccountAppendActivity, and a successful return reloads the data and sets
 * this screen's own result to OK.
 */
package com.syrazo.nestle.ui.old

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.old.OldAccountListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRefreshRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents

class OldBankAccountActivity : BaseActivity() {
    /**
     * This is assigned in initView and read by the load callback, so initView has to run first.
     */
    lateinit var adapter: _BaseRecyclerAdapter<OldAccountListEntity>
    private lateinit var loadData: LoadData<OldAccountListEntity>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_account_bank)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.OldAccountInfo, this)
        loadData._setOnLoadingListener(object : SimpleRefreshRequestListener<OldAccountListEntity>(findViewById(R.id.smartRefreshLayout), loadData) {
            override fun __onComplete(request: HttpRequest?, data: IHttpResult<OldAccountListEntity>) {
                // This check is true only when id is non-null, non-empty and not "0". For example,
                // id "12" shows one row, while id "" or "0" falls through to the button rules.
                if (data.data?.id?.isEmpty() == false && data.data!!.id != "0") {
                    adapter._setItemToUpdate(arrayListOf(data.data))
                    findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
                    return
                }
                // This point is reached when there is no account. A main account whose store has
                // chainShopType "1" keeps the add button hidden, and every other case shows it.
                if (UserInfoManager.isStoreMainAccount) {
                    //主账户
                    if (UserInfoManager.getStore()?.chainShopType == "1") {
                        //连锁总部（不显示底部的按钮）
                        findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
                        return
                    }
                }
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.VISIBLE
            }
        })
        // The request params are set before autoRefresh, which starts the refresh on the layout
        // that the listener above was bound to.
        loadData._setRequestParams()
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<OldAccountListEntity>(R.layout.item_list_account) {
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = "暂无提现账户记录"
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_account, 0, 0)

            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OldAccountListEntity) {
                holder.getView<TextView>(R.id.tv_backName).text = s.bankName
                // Masks the row. A two-letter name becomes its first letter plus "*" ("AB" gives
                // "A*"). A longer name keeps its first and last letters around one "*" ("ABCD"
                // gives "A*D"). A one-character name stays as it is, and null gives "". A blank
                // card number gives "", and one of up to 4 characters gives "*****". Any longer
                // number shows its first four, two groups of stars and its last four:
                // "6222021234567890" gives "6222 **** **** 7890".
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = "${s.accountName?.let {
                    when {
                        it.length > 1 -> when (it.length) {
                            2 -> "${it.take(1)}*"
                            else -> "${it.take(1)}*${it.takeLast(1)}"
                        }
                        else -> it
                    }
                } ?: ""}  ${if (s.bankCardNumber.isNullOrBlank()) "" else if (s.bankCardNumber!!.length <= 4) "*****" else "${s.bankCardNumber.subSequence(0, 4)} ${"*".repeat(4)} ${"*".repeat(4)} ${s.bankCardNumber.subSequence(s.bankCardNumber.length - 4, s.bankCardNumber.length)}"}"

                // The eye toggle keeps its state in the view's selected flag. When selected, the
                // row shows the raw name and number; when deselected, it rebuilds the same mask as
                // above.
                holder.getView<View>(com.melvozo.business.R.id.iv_show).setOnClickListener {
                    it.isSelected = !it.isSelected
                    if (it.isSelected) {
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = "${s.accountName}  ${s.bankCardNumber}"
                    } else {
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = "${s.accountName?.let {
                            when {
                                it.length > 1 -> when (it.length) {
                                    2 -> "${it.take(1)}*"
                                    else -> "${it.take(1)}*${it.takeLast(1)}"
                                }
                                else -> it
                            }
                        } ?: ""}  ${if (s.bankCardNumber.isNullOrBlank()) "" else if (s.bankCardNumber!!.length <= 4) "*****" else "${s.bankCardNumber.subSequence(0, 4)} ${"*".repeat(4)} ${"*".repeat(4)} ${s.bankCardNumber.subSequence(s.bankCardNumber.length - 4, s.bankCardNumber.length)}"}"
                    }
                }

                // Edit is hidden only for a main account whose store has chainShopType "1".
                // Otherwise it opens the append screen with request code 77 and the row's id under
                // EXTRA-ID.
                if (UserInfoManager.isStoreMainAccount) {
                    //主账户
                    if (UserInfoManager.getStore()?.chainShopType == "1") {
                        //连锁总部（主账户信息不允许修改）
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_edit).visibility = View.GONE
                    } else {
                        //不是连锁总部
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_edit).visibility = View.VISIBLE
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_edit).setOnClickListener {
                            Intents.internalStartActivityForResult(this@OldBankAccountActivity, OldBankAccountAppendActivity::class.java, 77, arrayOf("EXTRA-ID" to s.id))
                        }
                    }
                } else {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_edit).visibility = View.VISIBLE
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_edit).setOnClickListener {
                        Intents.internalStartActivityForResult(this@OldBankAccountActivity, OldBankAccountAppendActivity::class.java, 77, arrayOf("EXTRA-ID" to s.id))
                    }
                }

                // Tapping a row hands the whole entity back to the caller with RESULT_OK and
                // closes this screen.
                holder.rootView.setOnClickListener {
                    setResult(Activity.RESULT_OK, Intent().putExtra("SFSAFAFS", s))
                    finish()
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_confirm -> {
                // Request code 66 with no extras opens the append screen for a new account.
                Intents.internalStartActivityForResult(this, OldBankAccountAppendActivity::class.java, 66, arrayOf())
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from code 66 or 77 counts. The setResult call makes this screen
        // report OK even if the user then leaves with back. _reLoadData(true) fetches the account
        // again, so the row and the bottom button are worked out anew.
        if (resultCode == Activity.RESULT_OK && (requestCode == 66 || requestCode == 77)) {
            setResult(Activity.RESULT_OK)
            loadData._reLoadData(true)
        }
    }
}
