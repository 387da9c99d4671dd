/*
 * Shows a searchable, pull-to-refresh list of staff members and lets the user add, edit, copy and
 * enable or disable each one. onCreate builds the views and row adapter first, then sets up the
 * two requests. The list request feeds the adapter through a list listener bound to the refresh
 * layout. The status-update request reloads that list when it completes. Row taps open either the
 * shared NewStaffDialog or a confirm dialog, and both the dialog's success callback and a finished
 * status update reload the whole list.
 */
package com.belravex.store.ui.store

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView

import com.belravex.store.R
import com.melvozo.business.R as BusinessR
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.user.StaffListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.refreshDataForExtra
import com.belravex.store.widget.dialog.NewStaffDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Systems
import com.zhusx.core.widget.view._TextView
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip

/**
 * Handles the title bar's right button in onClick, having registered itself as that button's click
 * listener in initView.
 */
class StaffManagerActivity : BaseActivity() {
    /**
     * Row adapter, created in initView; it must exist before initRequest hands it to the list
     * listener.
     */
    @SuppressLint("SetTextI18n")
    private lateinit var adapter: _BaseRecyclerAdapter<StaffListEntity.Staff>
    /**
     * Staff list request; a search sends its text as the "queryObj" extra, and an empty search
     * reloads without it.
     */
    private lateinit var loadData: LoadData<StaffListEntity>
    /**
     * Status toggle request shared by every row; its completion listener shows the result message
     * and reloads the list.
     */
    lateinit var updateData: LoadData<Void>
    /**
     * A single dialog instance, opened with a row's staff from the edit button and with null from
     * the title bar.
     */
    lateinit var staffDialog: NewStaffDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_staff_manager)
        // initView has to run first because initRequest passes the already-built adapter to
        // SimpleListRequestListener; the reverse order would read an uninitialized lateinit.
        initView()
        initRequest()
    }

    private fun initRequest() {
        updateData = LoadData(Api.UpdateStaffStatus, this)
        updateData.`_setOnLoadingListener`(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // Reloads the list after a toggle so rows show the stored status rather than only
                // the locally flipped one.
                loadData._reLoadData(true)
            }
        })
        loadData = LoadData(Api.StaffList, this)
        loadData.`_setOnLoadingListener`(
            SimpleListRequestListener(
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter
            )
        )
        // Initial load, with no search filter.
        loadData._refreshData()
    }

    private fun initView() {
        staffDialog = NewStaffDialog(this)
        staffDialog.setListener(object : NewStaffDialog.OnListener {
            override fun onSuccess() {
                // Once the dialog reports success, the list is reloaded so the added or edited
                // staff member appears.
                loadData._reLoadData(true)
            }
        })
        findViewById<_TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
        adapter =
            @SuppressLint("SetTextI18n") object : BaseRecyclerAdapter<StaffListEntity.Staff>(R.layout.item_list_staff) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: StaffListEntity.Staff) {
                    holder.getView<TextView>(BusinessR.id.tv_name).text = s.name
                    holder.getView<TextView>(BusinessR.id.tv_role).text = s.typeName
                    holder.getView<TextView>(BusinessR.id.tv_account).text = s.account
                    holder.getView<TextView>(BusinessR.id.tv_phone).text = s.phone

                    // The role label gets a rounded, filled background whose color depends on the staff type
                    when (s.type ?: "") {
                        "3" -> {
                            val roleTv = holder.getView<TextView>(BusinessR.id.tv_role)
                            val color = resources.getColor(R.color.theme)
                            val radius = dip(1)
                            roleTv.backgroundDrawable = GradientDrawable().apply {
                                cornerRadius = roleTv.context.dip(radius).toFloat()
                                setColor(color)
                            }
                            holder.getView<TextView>(BusinessR.id.tv_type).text = "分润比例:"
                            // The ratio is string concatenation, so a royaltyRate of "15" shows as
                            // "15%".
                            holder.getView<TextView>(R.id.tv_ratio).text = s.royaltyRate + "%"

                        }
                        "4" -> {
                            val roleTv = holder.getView<TextView>(BusinessR.id.tv_role)
                            val color = Color.parseColor("#7A9DFF")
                            val radius = dip(1)
                            roleTv.backgroundDrawable = GradientDrawable().apply {
                                cornerRadius = roleTv.context.dip(radius).toFloat()
                                setColor(color)
                            }
                            holder.getView<TextView>(BusinessR.id.tv_type).text = "加价比例:"
                            // Type "4" shows the price raise rate instead of the royalty rate.
                            holder.getView<TextView>(R.id.tv_ratio).text = s.raisePriceRate + "%"
                        }
                        else -> {
                            val roleTv = holder.getView<TextView>(BusinessR.id.tv_role)
                            val color = resources.getColor(R.color.theme)
                            val radius = dip(1)
                            roleTv.backgroundDrawable = GradientDrawable().apply {
                                cornerRadius = roleTv.context.dip(radius).toFloat()
                                setColor(color)
                            }
                            // The default branch uses the same theme-colored badge and royalty
                            // rate as type "3", but leaves the tv_type label untouched.
                            holder.getView<TextView>(R.id.tv_ratio).text = s.royaltyRate + "%"
                        }
                    }
                    holder.getView<View>(BusinessR.id.tv_edit).setOnClickListener {
                        staffDialog.show(s)
                    }
                    val btnSwitch = holder.getView<Switch>(R.id.btnSwitch)
                    val staffStatus = holder.getView<TextView>(BusinessR.id.tv_status)

                    // Only the exact string "1" counts as active; any other value renders the
                    // switch off.
                    if (s.status == "1") {
                        btnSwitch.isChecked = true
                        staffStatus.text = "停用"
                    } else {
                        btnSwitch.isChecked = false
                        staffStatus.text = "启用"
                    }

                    // The whole switch area takes the tap, and the request is sent only after the
                    // user confirms.
                    holder.getView<View>(R.id.layout_switch).setOnClickListener {

                        DialogUtils.showConfirmDialog(
                            this@StaffManagerActivity, "确认启用/停用该员工"
                        ) {
                            // Sends the opposite of the current status: a status of "1" sends 0,
                            // and anything else sends 1.
                            updateData!!.refreshDataForExtra(*arrayOf("id" to s.id, "status" to if (s.status != "1") 1 else 0)) {
                                // This trailing block flips the switch and the cached s.status, so
                                // a second tap before the reload sends the opposite value again.
                                btnSwitch.isChecked = !btnSwitch.isChecked
                                if (btnSwitch.isChecked) {
                                    staffStatus.text = "启用"
                                    s.status = "1"
                                } else {
                                    staffStatus.text = "停用"
                                    s.status = "0"
                                }
                            }
                        }
                    }
                    holder.getView<View>(R.id.tv_copy).setOnClickListener {
                        // A null or blank account is ignored, so nothing is copied and no toast
                        // appears.
                        if (s.account.isNullOrBlank()) return@setOnClickListener
                        _Systems.copy(this@StaffManagerActivity, s.account)
                        showToast("复制成功")
                    }
                }
            }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<EditText>(R.id.edit_query).setOnEditorActionListener { v, actionId, event ->
            if (actionId == 3) {
                val query = findViewById<EditText>(R.id.edit_query).text.let {
                    // A blank box clears the filter by reloading the unfiltered list, then returns
                    // early.
                    if (it.isNullOrBlank()) {
                        loadData!!._refreshData()
                        return@setOnEditorActionListener false
                    } else {
                        it.toString()
                    }
                }
                loadData!!._refreshData("queryObj" to query)
            }
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs.
            false
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            BusinessR.id.tv_titleBar_right -> {
                // Opens the shared dialog with no staff member, unlike the row edit button, which
                // passes the row's staff.
                staffDialog.show(null)

            }
        }
    }

}
