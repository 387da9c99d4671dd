/*
 * Shows the user's delivery addresses in a refreshable list. From it the user can search, set a
 * default, delete, edit or add an address, and in select mode a tapped address is returned to the
 * caller. onCreate reads the mode and current id from the intent, builds the views and the
 * adapter, then wires three LoadData requests and loads the list. Search, the clear-on-empty
 * watcher and returning from the add or edit screen all lead to refreshData, which reloads the
 * list with the current keyword. Row contact and address text stays masked until the name is
 * tapped, and revealedIds remembers which rows are unmasked across rebinds.
 */
package com.syrazo.nestle.ui.order

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AddressListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.Utils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._EditTexts
import com.zhusx.core.utils._Strings
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents

/**
 * 选择，管理地址
 */
class AddressActivity : BaseActivity() {
    /**
     * Request codes for the add and edit screens. onActivityResult matches on them, and both only
     * trigger a reload.
     */
    private val WHAT_FLAG_APPEND = 22
    private val WHAT_FLAG_EDIT = 11
    private lateinit var loadData: LoadData<AddressListEntity> //地址列表请求
    private lateinit var defaultData: LoadData<Void> //设置默认地址
    private lateinit var delData: LoadData<Void> //删除

    private lateinit var adapter: _BaseRecyclerAdapter<AddressListEntity.Item>
    /**
     * Read in onCreate from the int extra. Only the value 1 changes behaviour, by making whole
     * rows clickable to return their item.
     */
    var mode: Int = 0 //1 为选择模式
    /**
     * Id of the address the caller currently holds. The delete handler compares against it to
     * decide whether the caller's pick must be cleared.
     */
    var currentSelectId: String? = null //当前的id

    /**
     * Sent as the key parameter of the list request, where null means no filter. It also picks
     * which empty-state text is shown.
     */
    var keyword: String? = null

    /**
     * Keyed by item id rather than position, so the revealed state follows the item when views are
     * recycled or the list reloads.
     */
    private val revealedIds = mutableSetOf<String?>() //已显示全部信息的地址


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)
        mode = intent?.getIntExtra("ASDA", 0) ?: 0
        currentSelectId = intent?.getStringExtra("EXTRA-ID")
        // initView must run first: it creates adapter, which initRequest hands to the list
        // listener, and reading the lateinit field earlier would throw.
        initView()
        initRequest()
    }


    private fun initRequest() {
        // The default and delete requests each carry their own loading listener, while their
        // result handling is supplied per call as a lambda in the row click handlers.
        defaultData = LoadData<Void>(Api.AddressDefault, this)
            .also { it._setOnLoadingListener(AddressDefaultListener(this)) }
        delData = LoadData<Void>(Api.AddressDel, this)
            .also { it._setOnLoadingListener(AddressDelListener(this)) }
        loadData = LoadData<AddressListEntity>(Api.AddressList, this)
        loadData._setOnLoadingListener(
            SimpleListRequestListener(
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                loadData,
                adapter
            )
        )
        // First load of the list, with keyword still null.
        refreshData()
    }


    private fun initView() {
        findViewById<TextView>(R.id.tv_append).setOnClickListener(this)
        //搜索
        findViewById<_TextView>(R.id.tv_search).setOnClickListener(this)
        // Only the IME search action is consumed; other actions return false so the EditText keeps
        // its default handling.
        findViewById<EditText>(R.id.edit_query).setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = findViewById<EditText>(R.id.edit_query).text.toString()
                refreshData()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        // 清空输入后重新加载全部地址
        findViewById<EditText>(R.id.edit_query).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Fires on every edit but reloads only when the field becomes empty, for example
                // after clearing, so the unfiltered list returns without pressing search.
                if (p0 != null && p0.isEmpty()) {
                    keyword = null
                    refreshData()
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }

        })
        Utils.checkEditCleanEye(
            findViewById<EditText>(R.id.edit_query),
            findViewById<ImageView>(R.id.iv_clean),
            null
        )

        adapter = object : _BaseRecyclerAdapter<AddressListEntity.Item>(R.layout.item_list_address) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                // No keyword means there are no addresses at all; otherwise the empty list is a
                // search miss. Each branch sets its own message and icon.
                if (keyword.isNullOrEmpty()) {
                    holder.getView<TextView>(R.id.tv_name).text = "暂无收货地址"

                    holder.getView<TextView>(R.id.tv_name)
                        .setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            R.drawable.ic_empty_address,
                            0,
                            0
                        )
                } else {
                    holder.getView<TextView>(R.id.tv_name).text = (
                            "抱歉，没找到地址。\n" +
                                    "请检查或换个关键词搜索~"
                            )

                    holder.getView<TextView>(R.id.tv_name)
                        .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_search, 0, 0)
                }
            }

            override fun bindViewHolder(
                holder: _ViewHolder,
                position: Int,
                s: AddressListEntity.Item
            ) {
                val tvName = holder.getView<TextView>(R.id.tv_name)
                val tvAddress = holder.getView<TextView>(R.id.tv_address)
                // The name view's selected state decides between full and masked text. The bind
                // step sets that state from the item, and a tap on the name flips it.
                tvName.isSelected = s.id in revealedIds
                if (tvName.isSelected) {
                    tvName.text = s.contact + "  " + s.phone
                    tvAddress.text = (s.areaNames ?: (s.areaName1 + "-" + s.areaName2 + "-" + s.areaName3)) + " " + s.address
                } else {
                    // One-character names stay as they are. Two characters keep the first plus '*'
                    // ("Li" becomes "L*"), and longer names keep the first and last around one '*'
                    // ("Wang Wei" becomes "W*i"). The phone goes through _Strings.hideMiddleText
                    // with 3 and 4, and a null contact or phone becomes empty text.
                    tvName.text = (s.contact?.run {
                        if (length > 1) {
                            if (length == 2) {
                                take(1) + "*"
                            } else {
                                take(1) + "*" + takeLast(1)
                            }
                        } else {
                            this
                        }
                    } ?: "") + "  " + (s.phone?.run {
                        _Strings.hideMiddleText(this, 3, 4)
                    } ?: "")

                    // The area prefix is areaNames when present, else the three area names joined
                    // by '-'. The street address loses its last six characters, which are replaced
                    // by six '*' ("Road 12 Unit 5", 14 chars, becomes "Road 12 ******"). An
                    // address of six or fewer characters becomes five '*'.
                    tvAddress.text = (s.areaNames ?: (s.areaName1 + "-" + s.areaName2 + "-" + s.areaName3)) + " " + (s.address?.run {
                        if (length > 6) {
                            subSequence(0, length - 6).toString() + "******"
                        } else {
                            "*****"
                        }
                    } ?: "")
                }
                // The tap flips the selected state and records it in revealedIds so a later bind
                // repeats it. It then redraws just this row with the same formatting as the bind
                // step.
                tvName.setOnClickListener {
                    tvName.isSelected = !tvName.isSelected
                    if (tvName.isSelected) revealedIds.add(s.id) else revealedIds.remove(s.id)
                    if (tvName.isSelected) {
                        //全部
                        tvName.text = s.contact + "  " + s.phone
                        tvAddress.text = (s.areaNames ?: (s.areaName1 + "-" + s.areaName2 + "-" + s.areaName3)) + " " + s.address
                    } else {
                        //部分
                        tvName.text = (s.contact?.run {
                            if (length > 1) {
                                if (length == 2) {
                                    take(1) + "*"
                                } else {
                                    take(1) + "*" + takeLast(1)
                                }
                            } else {
                                this
                            }
                        } ?: "") + "  " + (s.phone?.run {
                            _Strings.hideMiddleText(this, 3, 4)
                        } ?: "")

                        tvAddress.text = (s.areaNames ?: (s.areaName1 + "-" + s.areaName2 + "-" + s.areaName3)) + " " + (s.address?.run {
                            if (length > 6) {
                                subSequence(0, length - 6).toString() + "******"
                            } else {
                                "*****"
                            }
                        } ?: "")
                    }

                }
                // The tick reflects isDefault() being 1; any other value shows it unselected.
                holder.getView<View>(R.id.tv_select).isSelected = (s.isDefault() == 1)
                holder.getView<View>(R.id.tv_select).setOnClickListener {
                    // The lambda handed over with the id sets 1 on the tapped item and 0 on every
                    // other loaded item, so at most one row shows as default. It then redraws the
                    // whole list.
                    defaultData._refreshDataWithExtra({
                        for (item in listData) {
                            if (item.id == s.id) {
                                item.setDefault(1)
                            } else {
                                item.setDefault(0)
                            }
                        }
                        notifyDataSetChanged()
                    }, "id" to s.id)
                }
                holder.getView<View>(R.id.tv_delete).setOnClickListener {
                    // After removal, if the deleted address is the one the caller holds, the
                    // result is set with a null value under the same extra key a pick uses. The
                    // screen does not finish.
                    delData._refreshDataWithExtra({
                        _removeItemToUpdate(s)
                        notifyDataSetChanged()
                        if (s.id == currentSelectId) {
                            setResult(RESULT_OK, Intent().putExtra("SFSAFAFS", null as String?))
                        }
                    }, "id" to s.id)
                }
                // Edit reuses the add screen with the item's id, and the result comes back with
                // WHAT_FLAG_EDIT.
                holder.getView<View>(R.id.tv_edit).setOnClickListener {
                    Intents.internalStartActivityForResult(
                        context = this@AddressActivity,
                        entryInnerActivity = AddressAppendActivity::class.java,
                        what = WHAT_FLAG_EDIT, "EXTRA-ID" to s.id
                    )
                }
                // Only select mode sets a row click, which returns the item itself under the extra
                // key and closes the screen.
                if (mode == 1) {
                    holder.rootView.setOnClickListener {
                        setResult(RESULT_OK, Intent().putExtra("SFSAFAFS", s))
                        finish()
                    }
                }
            }

        }


        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_append -> {
                Intents.internalStartActivityForResult(
                    context = this@AddressActivity,
                    entryInnerActivity = AddressAppendActivity::class.java,
                    what = WHAT_FLAG_APPEND
                )
            }
            // Same as the IME search action: take the current text as the keyword, even if empty,
            // and reload.
            R.id.tv_search -> {
                keyword = findViewById<EditText>(R.id.edit_query).text.toString()
                refreshData()
            }
        }
    }

    internal fun refreshData() {
        // Hides the keyboard before every reload, so search, clearing and returning from another
        // screen all leave it closed.
        _EditTexts.hideInputMethod(findViewById<EditText>(R.id.edit_query))
        loadData._refreshData("key" to keyword)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed add or edit screen leaves the list as it is. A successful one
        // reloads with the current keyword so new or changed entries appear.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                WHAT_FLAG_EDIT -> {
                    refreshData()
                }
                WHAT_FLAG_APPEND -> {
                    refreshData()
                }
            }
        }
    }
}
