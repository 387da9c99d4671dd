/*
 * A screen for writing off gift vouchers: the user types or scans a code, and pressing confirm
 * sends it through submitData. Below that, a pull-to-refresh list shows the write-off history
 * fetched by loadData. The history is reloaded when the row dialog calls back, or when the detail
 * screen returns RESULT_OK. onCreate must run initView before initRequest, because initRequest
 * hands the lateinit adapter to the list listener. The code field accepts typing only while it has
 * focus.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.text.method.TextKeyListener
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.king.zxing.CameraScan
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GiftWriteEntity
import com.syrazo.nestle.entity.ShopWriteHistoryEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.ScanQrcodeActivity
import com.syrazo.nestle.widget.dialog.GiftWriteDialog
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import kotlinx.android.synthetic.main.activity_gift_voucher_write.*

@Deprecated("未使用")
class GiftVoucherWriteActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 启动全屏展示
        initFullScreen()
        setContentView(R.layout.activity_gift_voucher_write)
        // Builds the adapter and dialog first; running initRequest before this would read the
        // uninitialised adapter and throw.
        initView()
        initRequest()
    }

    private lateinit var adapter: _BaseRecyclerAdapter<ShopWriteHistoryEntity.Item>
    private lateinit var submitData: LoadData<GiftWriteEntity>
    lateinit var loadData: LoadData<ShopWriteHistoryEntity>
    private fun initRequest() {
        // The response to a submitted code is handled by GiftWriteListener, not by this activity.
        submitData = LoadData(Api.GiftWrite, this)
        submitData._setOnLoadingListener(GiftWriteListener(this))
        loadData = LoadData(Api.GiftWriteHistory, this)
        // SimpleListRequestListener receives the refresh layout, the request and the adapter, so
        // the history list is driven from one place.
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        loadData._refreshData()
    }

    private fun initView() {
        tv_confirm.setOnClickListener(this)
        iv_QRCode.setOnClickListener(this)
        // 获得焦点时才允许输入，失去焦点时省略显示
        edit_code.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // While focused, ellipsizing is removed and a key listener is installed so the
                // full code can be edited.
                edit_code.ellipsize = null
                edit_code.keyListener = TextKeyListener(TextKeyListener.Capitalize.NONE, false)
            } else {
                edit_code.keyListener = null
                edit_code.ellipsize = TextUtils.TruncateAt.END
            }
        }
        // Sets the unfocused state by hand, because the focus listener only runs when focus
        // changes.
        edit_code.keyListener = null
        edit_code.ellipsize = TextUtils.TruncateAt.END
        // The dialog must exist before any row is bound, since the row button's click handler uses
        // it.
        dialog = GiftWriteDialog(this)
        // Whatever the dialog reports, the history list is reloaded with true.
        dialog._setOnCallBackListener { _, _ ->
            loadData._reLoadData(true)
        }
        adapter = object : _BaseRecyclerAdapter<ShopWriteHistoryEntity.Item>(R.layout.item_list_gift_voucher) {
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setText("暂无礼品券核销记录")
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_80
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ShopWriteHistoryEntity.Item) {
                (holder.getView<View>(com.melvozo.business.R.id.iv_image) as ImageView).also {
                    Glide.with(it).load(s.giftImg?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(MultiTransformation<Bitmap>(CenterCrop(), RoundedCorners(10.dp))))
                            .into(it)
                }
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.voucherName
                holder.getView<TextView>(com.melvozo.business.R.id.tv_code).text = "兑换码：${s.redeemCode}"
                holder.getView<TextView>(com.melvozo.business.R.id.tv_date).text = "核销时间：${s.verifyDate}"
                // Decides the row's action bar. sendStatus "1" or "2" hides it. Otherwise it is
                // shown only when writeOffType is "2", and the button reads express shipping if
                // deliveryType is "1" and member pickup for any other value. For example,
                // sendStatus "0", writeOffType "2" and deliveryType "3" shows the bar labelled
                // member pickup.
                if (TextUtils.equals(s.sendStatus, "1") || TextUtils.equals(s.sendStatus, "2")) {
                    holder.getView<View>(R.id.layout_tools).visibility = View.GONE
                } else {
                    if (TextUtils.equals(s.writeOffType, "2")) {
                        holder.getView<View>(R.id.layout_tools).visibility = View.VISIBLE
                        if (TextUtils.equals(s.deliveryType, "1")) {
                            holder.getView<TextView>(com.melvozo.business.R.id.tv_confirm).text = "快递发货"
                        } else {
                            holder.getView<TextView>(com.melvozo.business.R.id.tv_confirm).text = "会员提货"
                        }
                    } else {
                        holder.getView<View>(R.id.layout_tools).visibility = View.GONE
                    }
                }
                // The click handler is set on every row, but it can only be reached while
                // layout_tools is visible.
                holder.getView<TextView>(com.melvozo.business.R.id.tv_confirm).setOnClickListener {
                    dialog.setData(s)
                    dialog.show()
                }

                holder.rootView.setOnClickListener {
                    // Request code 22 is matched in onActivityResult, which then refreshes the
                    // history.
                    Intents.internalStartActivityForResult(this@GiftVoucherWriteActivity, GiftVoucherDetailActivity::class.java, 22, arrayOf("EXTRA-ID" to s.id))
                }
            }
        }
        recyclerView.adapter = adapter
    }

    lateinit var dialog: GiftWriteDialog

    override fun onClick(v: View) {
        when (v.id) {
            // The scanner is started with request code 55, and its result is handled in
            // onActivityResult.
            com.melvozo.business.R.id.iv_QRCode -> {
                // 启动二维码识别
                Intents.internalStartActivityForResult(this, ScanQrcodeActivity::class.java, 55, arrayOf())
            }
            com.melvozo.business.R.id.tv_confirm -> {
                val trim = edit_code.text.toString()
                // Only empty text is rejected; the value is not trimmed, so leading or trailing
                // spaces are sent as typed.
                if (trim.isNullOrEmpty()) {
                    showToast("核销码不能为空")
                    return
                }
                // The code is sent as the "code" parameter of the write-off request.
                submitData._refreshData("code" to trim)

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                22 -> loadData._reLoadData(true)
                55 -> {
                    // The scanned text is read from the returned intent with the scanning
                    // library's parser.
                    val result = CameraScan.parseScanResult(data)
                    edit_code.setText(result);
                    // Clearing focus runs the focus listener, which turns the field back to
                    // read-only and ellipsized.
                    edit_code.clearFocus();
                }

            }
        }
    }

}
