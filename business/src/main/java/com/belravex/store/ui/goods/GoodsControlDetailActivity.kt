/*
 * Lists the goods tied to one control code and lets the user apply to sell any of them. onCreate
 * reads the code from the intent, builds the list adapter in initView, and then initRequest sets
 * up two loaders. loadData fetches the detail and feeds its goods list into the adapter.
 * requestData submits an application and, once it completes, shows the server message and reloads
 * loadData so each row shows its new status. Each row's confirm button reflects the apply and
 * verify state, and applying or re-applying opens the bottom dialog built by showRequest.
 */
package com.belravex.store.ui.goods

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.goods.ControlGoodsEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.DialogUtils
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

class GoodsControlDetailActivity : BaseActivity() {
    /**
     * Row adapter whose items are replaced from goodsVOList every time the detail load completes.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<ControlGoodsEntity.GoodsVO>
    /**
     * Submits one sale application; its completion triggers a reload of loadData.
     */
    private lateinit var requestData: LoadData<Void>
    /**
     * Fetches the detail for code, once at start and again after every completed application.
     */
    private lateinit var loadData: LoadData<ControlGoodsEntity.Item>
    /**
     * Control code sent both in the detail query and in every application.
     */
    private lateinit var code: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_control_detail)
        // The !! throws if the "EXTRA-ID" extra is absent, so any caller must pass the code under
        // that key.
        code = intent?.getStringExtra("EXTRA-ID")!!
        // initView has to run first because it assigns adapter, which the completion callback of
        // loadData writes into.
        initView()
        initRequest()
    }

    private fun initRequest() {
        requestData = LoadData(Api.ControlRequest, this)
        requestData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // requestData's listener refers to loadData before loadData is assigned below,
                // which works because the callback only runs after a submission completes.
                loadData._reLoadData(true)
            }
        })
        loadData = LoadData(
            Api.ControlGoodsDetail, this
        )
        // The loading listener is tied to the layout_context container and to loadData itself.
        loadData._setOnLoadingListener(object : LoadingHelper<ControlGoodsEntity.Item>(findViewById<LinearLayout>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ControlGoodsEntity.Item>) {
                adapter._setItemToUpdate(result.data.goodsVOList)
            }
        })
        // Starts the first detail load, keyed by controlCode.
        loadData._refreshData("controlCode" to code)
    }

    private fun initView() {
        adapter = object :
            _BaseRecyclerAdapter<ControlGoodsEntity.GoodsVO>(R.layout.item_grid_control_goods) {

            // Every view this method touches is set again on each bind, because holders are reused
            // and would otherwise keep another item's icon, tags, button or listener.
            override fun bindViewHolder(holder: _ViewHolder, p: Int, s: ControlGoodsEntity.GoodsVO) {
                //图片
                val iv_image = holder.getView<ImageView>(com.melvozo.business.R.id.iv_image)
                Glide.with(iv_image).load(s.goodsSalePictureUrl).into(iv_image)
                // 交易类型 tradeType 0 一般贸易  1 保税贸易 2保税自营 3跨境直邮
                when (s.tradeType?:"") {
                    "0" -> {
                        holder.getView<ImageView>(R.id.iv_tradeType).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_tradeType).setImageResource(R.drawable.icon_goods_tag_ybmy)
                    }
                    "1" -> {
                        holder.getView<ImageView>(R.id.iv_tradeType).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_tradeType).setImageResource(R.drawable.icon_goods_tag_bsmy)
                    }
                    "2" -> {
                        holder.getView<ImageView>(R.id.iv_tradeType).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_tradeType).setImageResource(R.drawable.icon_goods_tag_bszy)
                    }
                    "3" -> {
                        holder.getView<ImageView>(R.id.iv_tradeType).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_tradeType).setImageResource(R.drawable.icon_goods_tag_kjzy)
                    }
                    else -> {
                        holder.getView<ImageView>(R.id.iv_tradeType).visibility = View.GONE
                    }
                }
                // Tags are split on commas and at most two are shown. For example, "A,B,C" shows A
                // and B and drops C, null hides both, and "" splits into one empty piece, so
                // tv_tag1 shows with empty text.
                val tags = s.goodsTag?.split(",") ?: arrayListOf()
                when (tags.size) {
                    0 -> {
                        //标签
                        holder.getView<TextView>(R.id.tv_tag1).visibility = View.GONE
                        holder.getView<TextView>(R.id.tv_tag2).visibility = View.GONE
                    }
                    1 -> {
                        //标签
                        holder.getView<TextView>(R.id.tv_tag1).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_tag1).text = tags[0]
                        holder.getView<TextView>(R.id.tv_tag2).visibility = View.GONE
                    }
                    else -> {
                        //标签
                        holder.getView<TextView>(R.id.tv_tag1).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_tag1).text = tags[0]
                        holder.getView<TextView>(R.id.tv_tag2).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_tag2).text = tags[1]
                    }
                }
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.goodsNameSale
                // tv_reject is hidden before the status branch and shown again only in the "20"
                // case, so a reused row never keeps a rejected item's button.
                holder.getView<View>(R.id.tv_reject).visibility = View.GONE
                // For applied items, the button follows verifyStatus: "1" is under review with a
                // blue outline, "10" is success with a green outline, and "20" is rejected.
                if (s.isApply == "1") {//是否申请 0未申请  1 已申请
                    when (s.verifyStatus) {
                        "1" -> {
                            holder.getView<TextView>(com.melvozo.business.R.id.tv_confirm).setTextColor(Color.parseColor("#002384"))
                            holder.getView<TextView>(com.melvozo.business.R.id.tv_confirm).let { view ->
                                val strokeColor = Color.parseColor("#002384")
                                // white fill with a 1dp coloured border
                                view.backgroundDrawable = GradientDrawable().apply {
                                    // dip converts dp to pixels for the screen density, so 5dp
                                    // becomes 10px at density 2; the 1dp stroke is converted the
                                    // same way.
                                    cornerRadius = view.context.dip(5).toFloat()
                                    setColor(Color.WHITE)
                                    setStroke(view.context.dip(1), strokeColor)
                                }
                            }
                            holder.getView<TextView>(com.melvozo.business.R.id.tv_confirm).text = "审核中"
                        }
                        "10" -> {
                            holder.getView<TextView>(com.melvozo.business.R.id.tv_confirm).setTextColor(Color.parseColor("#52CF4A"))
                            holder.getView<TextView>(com.melvozo.business.R.id.tv_confirm).let { view ->
                                val strokeColor = Color.parseColor("#52CF4A")
                                // white fill with a 1dp coloured border
                                view.backgroundDrawable = GradientDrawable().apply {
                                    cornerRadius = view.context.dip(5).toFloat()
                                    setColor(Color.WHITE)
                                    setStroke(view.context.dip(1), strokeColor)
                                }
                            }
                            holder.getView<TextView>(com.melvozo.business.R.id.tv_confirm).text = "申请成功"
                        }
                        "20" -> {
                            // A rejected item gets the same white-on-red "apply to sell" look as
                            // an item that was never applied, but its click path goes through
                            // tv_reject instead.
                            holder.getView<TextView>(com.melvozo.business.R.id.tv_confirm).textColorResource = R.color.white
                            holder.getView<TextView>(com.melvozo.business.R.id.tv_confirm).let { view ->
                                val fillColor = Color.parseColor("#FC4A5B")
                                // solid fill, no separate border
                                view.backgroundDrawable = GradientDrawable().apply {
                                    cornerRadius = view.context.dip(5).toFloat()
                                    setColor(fillColor)
                                }
                            }
                            holder.getView<TextView>(com.melvozo.business.R.id.tv_confirm).text = "申请销售"
                            holder.getView<View>(R.id.tv_reject).visibility = View.VISIBLE
                            // The reject button shows rejectReason in an alert, and its "re-apply"
                            // action opens the same application dialog as a first request.
                            holder.getView<View>(R.id.tv_reject).setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    DialogUtils.showAlertDialog2(this@GoodsControlDetailActivity,"被拒原因",s.rejectReason,"重新申请"){
                                        showRequest(s)
                                    }
                                }
                            })
                        }
                    }
                    // Clears any listener left on a reused row, so an applied item's confirm
                    // button does nothing and re-applying is possible only through the reject
                    // dialog.
                    holder.getView<View>(com.melvozo.business.R.id.tv_confirm).setOnClickListener(null)
                } else {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_confirm).textColorResource = R.color.white
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_confirm).let { view ->
                        val fillColor = Color.parseColor("#FC4A5B")
                        // solid fill, no separate border
                        view.backgroundDrawable = GradientDrawable().apply {
                            cornerRadius = view.context.dip(5).toFloat()
                            setColor(fillColor)
                        }
                    }
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_confirm).text = "申请销售"
                    holder.getView<View>(com.melvozo.business.R.id.tv_confirm).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Applying is allowed only when the store's own verifyStatus is "10";
                            // a null vStore or shopVO also fails this check, and the toast says
                            // the store is still under review.
                            if (UserInfoManager.vStore?.shopVO?.verifyStatus != "10") {
                                showToast("门店审核中，此功能暂不可用")
                                return
                            }
                            showRequest(s)
                        }
                    })
                }
                // Tapping anywhere on the row opens the platform goods detail, passing goodsNumber
                // under the same "EXTRA-ID" key.
                holder.rootView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivity<GoodsDetailForPlatformActivity>("EXTRA-ID" to s.goodsNumber)
                    }
                })
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * 申请
     */
    fun showRequest(s: ControlGoodsEntity.GoodsVO) {
        // A new bottom-aligned dialog with a transparent background is built on every call, so no
        // text typed in an earlier dialog carries over.
        val dialog = BaseDialog(this)
        dialog.setContentView(R.layout.dialog_control_goods_request)
        dialog._setGravity(Gravity.BOTTOM)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        val editMessage: EditText = dialog.findViewById(com.melvozo.business.R.id.edit_message)
        dialog.findViewById<ImageView>(com.melvozo.business.R.id.iv_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        dialog.findViewById<TextView>(com.melvozo.business.R.id.tv_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // isBlank also rejects whitespace-only input; the toast asks for an application
                // reason and the dialog stays open.
                if (editMessage.text.toString().isBlank()) {
                    showToast("申请原因")
                    return
                }
                // Sends the goods number, this screen's control code and the typed reason; the
                // outcome arrives later through requestData's listener.
                requestData._refreshData(
                    "goodsNumber" to s.goodsNumber,
                    "controlCode" to code,
                    "applyReason" to editMessage.text.toString()
                )
                // The dialog closes right after the request is sent, without waiting for the
                // response.
                dialog.dismiss()
            }
        })
        dialog.show()
    }
}
