/*
 * Shows the user's real-name authentication records in a pull-to-refresh list. The list can be
 * searched, and records can be deleted, added or picked. `initView` must run before `initRequest`,
 * because the list listener is built with the lateinit adapter. Deleting a record and returning
 * from the add screen with `RESULT_OK` both reload the list. Tapping a row hands that record back
 * to the caller and closes the screen.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AuthListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.Utils
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._EditTexts
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_user_auth.*

import java.io.Serializable

/**
 * 实名认证选择
 */
class UserAuthActivity : BaseActivity() {
    private var selectId: String? = null
    private lateinit var adapter: _BaseRecyclerAdapter<AuthListEntity.Item>
    private lateinit var loadData: LoadData<AuthListEntity>
    internal lateinit var delData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_auth)
        selectId = intent?.getStringExtra("EXTRA-ID")
        initView()
        initRequest()
    }

    private fun initRequest() {
        // After a delete completes, the server message is shown and the list reloads with no
        // search key.
        delData = LoadData(Api.UserAuthDel, this)
        delData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message);
                //移除实名认证信息之后，刷新页面
                refreshData();
            }
        })
        loadData = LoadData(Api.UserAuthList, this)
        // `adapter` is already set here because `onCreate` calls `initView` first.
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        refreshData()
    }

    private fun initView() {
        tv_search.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        // The keyboard's search action is routed through the search button, so both paths run the
        // same query.
        edit_query.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                tv_search.performClick()
                true
            } else false
        }
        edit_query.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing the field re-runs the search with an empty key.
                if (s?.length == 0) tv_search.performClick()
            }

        })
        Utils.checkEditCleanEye(edit_query, iv_clean, null)
        // Rows show masked personal data. Each row has a delete button, and tapping the row
        // selects that record.
        adapter = object : _BaseRecyclerAdapter<AuthListEntity.Item>(R.layout.item_list_user_auth) {
            override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: AuthListEntity.Item) {
                holder.getView<TextView>(R.id.tv_name).text = let {
                    var name = s.realName ?: ""
                    if (name.length > 1) {
                        // Masks the name. A null name becomes "". One character is left as is.
                        // "AB" becomes "A*". "ABC" and "ABCD" both become "A*" plus the last
                        // character, giving "A*C" and "A*D".
                        name = if (name.length == 2) name.take(1) + "*" else name.take(1) + "*" + name.takeLast(1)
                    }
                    name
                }
                holder.getView<TextView>(R.id.tv_identity).text = s.idCardNumber?.let {
                    // At 7 characters or fewer, the first 3 and last 4 would overlap or cover
                    // everything, so a fixed mask is shown instead. An 18-character value
                    // "ABCDEFGHIJKLMNOPQR" becomes "ABC************OPQR". A null value becomes "".
                    if (it.length <= 7) "*****"
                    else it.subSequence(0, 3).toString() + "************" + it.subSequence(it.length - 4, it.length)
                } ?: ""
                holder.getView<View>(R.id.tv_delete).setOnClickListener {
                    DialogUtils.showAlertDialog(this@UserAuthActivity,
                            R.drawable.ic_dialog_status_warn,
                            "提示",
                            "你确定要删除该实名认证信息吗？",
                            btnCancelName = "取消", btnConfirmName = "确定") {
                        // Deletes the record by id only after the user confirms the dialog.
                        delData._refreshData("id" to s.id)
                    }
                }
                holder.rootView.setOnClickListener {
                    // Returns the tapped item under "SFSAFAFS". The cast throws if
                    // `AuthListEntity.Item` is not `Serializable`.
                    setResult(RESULT_OK, Intent().putExtra("SFSAFAFS", s as Serializable))
                    finish()
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        recyclerView.adapter = adapter
    }

    internal fun refreshData() {
        // Reloads with no parameters, so any typed search key is dropped.
        loadData._refreshData()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                //添加实名认证信息界面
                Intents.internalStartActivityForResult(this, UserAuthAppendActivity::class.java, 22)
            }
            R.id.tv_search -> {
                _EditTexts.hideInputMethod(edit_query)
                val query = edit_query.text.toString()
                loadData._refreshData("key" to query)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any `RESULT_OK` result reloads the list, so a newly added record appears.
        if (resultCode == Activity.RESULT_OK) {
            //添加实名认证信息之后，刷新实名认证列表
            refreshData()
        }
    }
}
