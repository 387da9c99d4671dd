/*
 * Lists the user's quick-payment bank accounts and lets them add an account, edit an unbound one,
 * or unbind one after confirming. Two loaders share the screen. loadData fetches
 * Api.QuickBankList, and its listener fills the RecyclerView. delData calls Api.QuickUnBind and,
 * when it completes, reloads the whole list instead of removing the row locally. initView attaches
 * the adapter first, and then initRequest starts the first load. Row and button clicks open the
 * append screen for a result, and an OK returned to either request code reloads the list.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.QuickBankListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.SimpleRecyclerViewRequestListener
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.syrazo.nestle.network.SimpleRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents

class QuickPaymentAccountActivity : BaseActivity() {


    /**
     * Created in initRequest, so anything that reads it before onCreate has run initRequest throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loadData: LoadData<List<QuickBankListEntity>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_account)
        initView()
        initRequest()
    }

    lateinit var delData: LoadData<Void>
    private fun initRequest() {
        delData = LoadData(Api.QuickUnBind, this)
        delData._setOnLoadingListener(object : SimpleRequestListener<Void>(){
            override fun onLoadStart(api: Api, request: HttpRequest) {

            }

            // A failed unbind only shows a toast and leaves the list as it is.
            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<Void>?, isAPIError: Boolean, errorMessage: String?) {
                showToast(errorMessage)
            }

            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                loadData._refreshData()
            }
        })

        loadData = LoadData(Api.QuickBankList, this)
        // No callbacks are overridden here, so passing the RecyclerView to
        // SimpleRecyclerViewRequestListener is what sends the list results to the screen.
        loadData._setOnLoadingListener(object : SimpleRecyclerViewRequestListener<List<QuickBankListEntity>>(loadData, findViewById(R.id.recyclerView)) {})
        loadData._refreshData()
    }

    lateinit var adapter: _BaseRecyclerAdapter<QuickBankListEntity>
    private fun initView() {
        findViewById<LinearLayout>(R.id.layout_submit).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<QuickBankListEntity>(R.layout.item_list_quick_account) {
            // The empty state reuses tv_name, showing a message with an icon drawn above the text.
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = "暂无快捷支付账户记录"
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_account, 0, 0)
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: QuickBankListEntity) {
                // Rows alternate their background and icon by position: rows 0, 2 and 4 use the
                // first set, and rows 1 and 3 use the second.
                if (position % 2 == 0) {
                    holder.getView<View>(com.melvozo.business.R.id.layout_1).setBackgroundResource(R.drawable.ic_account_bg)
                    holder.getView<ImageView>(com.melvozo.business.R.id.iv_image).setImageResource(R.drawable.ic_account_icon)
                } else {
                    holder.getView<View>(com.melvozo.business.R.id.layout_1).setBackgroundResource(R.drawable.ic_account_bg22)
                    holder.getView<ImageView>(com.melvozo.business.R.id.iv_image).setImageResource(R.drawable.ic_account_icon2)
                }
                // Only bankType "1" adds the debit-card suffix, and every other value, null
                // included, adds the credit-card suffix.
                if (s.bankType == "1") {
                    holder.getView<TextView>(R.id.tv_backName).text = s.bankName + "储蓄卡"
                } else {
                    holder.getView<TextView>(R.id.tv_backName).text = s.bankName + "信用卡"
                }
                // Masks the holder name: "AB" becomes "A*", "ABCD" becomes "A*D" with one star for
                // any middle length, a single character is shown unchanged, and null gives an
                // empty string.
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = (s.bankAccountName?.let {
                    var a = it
                    if (a.length > 1) {
                        a = if (it.length == 2) {
                            a.take(1) + "*"
                        } else {
                            a.take(1) + "*" + a.takeLast(1)
                        }
                    }
                    a
                } ?: "") + "  " + let {
                    if (s.bankAccountCode.isNullOrBlank()) {
                        ""
                    } else if (s.bankAccountCode.length <= 4) {
                        "*****"
                    } else {
                        s.bankAccountCode.substring(0, 4) + " **** **** " + s.bankAccountCode.substring(s.bankAccountCode.length - 4, s.bankAccountCode.length)
                    }
                }
                // Bound and unbound states both set the icon and the edit visibility explicitly,
                // because recycled holders would otherwise keep the previous row's state.
                if (s.isBind == "1") {
                    holder.getView<ImageView>(com.melvozo.business.R.id.iv_status).setImageResource(R.drawable.ic_quick_account_status_ok)
                    holder.getView<View>(com.melvozo.business.R.id.tv_edit).visibility = View.GONE
                } else {
                    holder.getView<ImageView>(com.melvozo.business.R.id.iv_status).setImageResource(R.drawable.ic_quick_account_status_un)
                    holder.getView<View>(com.melvozo.business.R.id.tv_edit).visibility = View.VISIBLE
                }
                if (s.isDefault == "1") {
                    holder.getView<View>(R.id.iv_default).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.iv_default).visibility = View.GONE
                }
                holder.getView<View>(com.melvozo.business.R.id.tv_edit).setOnClickListener {
                    // Edit passes the row id under "EXTRA-ID" with request code 22, which
                    // onActivityResult answers by reloading.
                    Intents.internalStartActivityForResult(this@QuickPaymentAccountActivity, QuickPaymentAccountAppendActivity::class.java, 22, arrayOf("EXTRA-ID" to s.id))
                }
                holder.getView<View>(R.id.tv_del).setOnClickListener {
                    // The confirmation shows the bank name and the last four digits, and only a
                    // confirm sends the unbind request with this row's id.
                    DialogUtils.showRemoveAccount(this@QuickPaymentAccountActivity, "确认解绑账户" + s.bankName + "\n[**************${s.bankAccountCode.takeLast(4)}]吗?") {
                        delData._refreshData("id" to s.id)
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            // Request code 22 comes from editing and 33 from adding; cancelled or other results
            // leave the list unchanged.
            if (requestCode == 22 || requestCode == 33) {
                loadData._refreshData()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.layout_submit -> {
                // Adding opens the same append screen as editing, but with no id extra, so only
                // the request code tells the two cases apart here.
                Intents.internalStartActivityForResult(this, QuickPaymentAccountAppendActivity::class.java, 33, emptyArray<Pair<String, Any?>>())
            }
        }
    }

}
