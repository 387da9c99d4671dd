/*
 * A bottom-anchored dialog with a transparent background that lists a goods item's discount
 * activities and its claimable coupons in two lists, and lets the user claim a coupon. The
 * constructor builds both adapters and the claim loader, and setData later fills the lists.
 * Tapping a coupon's button sends its id through getCouponData, and the callback passed with that
 * request marks the entity and its row as received. The loader's own completion listener shows the
 * server's message as a toast. A claim is refused with a toast unless the store's verify status is
 * "10".
 */
package com.belravex.store.widget.dialog

import android.content.Intent
import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.active.DetailDiscountEntity
import com.belravex.store.entity.goods.GoodsCouponEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.common.WebArticleActivity
import com.belravex.store.utils.refreshDataForExtra
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span

import org.json.JSONArray
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.startActivity

class GoodsActiveDialog(activity: BaseActivity) : BaseDialog(activity) {

    /**
     * Assigned near the end of init, after the adapters. The coupon click handler reads it only
     * when tapped, so by then it is set.
     */
    private lateinit var getCouponData: LoadData<Void>
    private var discountAdapter: _BaseRecyclerAdapter<DetailDiscountEntity>
    private var couponAdapter: _BaseRecyclerAdapter<GoodsCouponEntity>
    init {
        setContentView(R.layout.dialog_goods_activie)
        _setGravity(Gravity.BOTTOM)
        _setBackgroundColor(Color.TRANSPARENT)

        discountAdapter = object : _BaseRecyclerAdapter<DetailDiscountEntity>(R.layout.item_list_goods_discount) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: DetailDiscountEntity) {
                // A null sender becomes "", so it matches neither branch. Any other sender clears
                // the icon.
                when(s.sender ?: ""){
                    "B_CLIENT"->holder.getView<ImageView>(R.id.iv_image).imageResource = R.drawable.ic_discount_store
                    "PLATFORM"-> holder.getView<ImageView>(R.id.iv_image).imageResource = R.drawable.ic_discount_platform
                    else -> holder.getView<ImageView>(R.id.iv_image).setImageDrawable(null)
                }
                // The activity name is followed by its rule in parentheses. For example, name "A"
                // and rule "B" give "A(B)".
                holder.getView<TextView>(R.id.tv_name).text = "${s.activityName}(${s.activityRuleDesc})"
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewDiscount).adapter = discountAdapter

        couponAdapter = object : _BaseRecyclerAdapter<GoodsCouponEntity>(R.layout.item_list_goods_coupon) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsCouponEntity) {
                when(s.sender ?: ""){
                    "B_CLIENT"->holder.getView<ImageView>(R.id.iv_image).imageResource = R.drawable.ic_discount_store
                    "PLATFORM"-> holder.getView<ImageView>(R.id.iv_image).imageResource = R.drawable.ic_discount_platform
                    else -> holder.getView<ImageView>(R.id.iv_image).setImageDrawable(null)
                }
                if(s.type == "DISCOUNT"){
                    // A null or non-numeric bonusValue falls back to 10.0 before formatting. The
                    // number is shown in 30-size text, followed by 折 in 12-size text.
                    holder.getView<TextView>(R.id.tv_price).text = _Span.newSpan(_Doubles.format(s.bonusValue?.toDoubleOrNull() ?: 10.0, 2, false)).setTextSize(30).append("折").setTextSize(12).build()
                }else {
                    // Non-discount coupons show a small ¥ followed by the raw bonusValue in large
                    // text. This string is not parsed.
                    holder.getView<TextView>(R.id.tv_price).text = _Span.newSpan("¥").setTextSize(12).append(s.bonusValue).setTextSize(30).build()
                }
                // The elvis operator binds tighter than ==, so an unparsable threshold counts as
                // 0.0. For example, "0" and "abc" both show 无门槛.
                if(s.thresholdValue.toDoubleOrNull() ?: 0.0 == 0.0){
                    holder.getView<TextView>(R.id.tv_desc).text = "无门槛"
                }else{
                    // A QUANTITY threshold is counted in items and any other type in yuan. For
                    // example, "50" gives 满50件可用 for QUANTITY and 满50元可用 otherwise.
                    if(s.thresholdType == "QUANTITY"){
                        holder.getView<TextView>(R.id.tv_desc).text = "满${s.thresholdValue}件可用"
                    }else{
                        holder.getView<TextView>(R.id.tv_desc).text = "满${s.thresholdValue}元可用"
                    }

                }

                // Both the text and the selected state are set in each branch. Recycled rows carry
                // the previous coupon's state, so every bind must reset both.
                if(s.isReceive){
                    holder.getView<TextView>(R.id.tv_submit).text = "领取\n成功"
                    holder.getView<TextView>(R.id.tv_submit).isSelected = true
                }else{
                    holder.getView<TextView>(R.id.tv_submit).text = "立即\n领取"
                    holder.getView<TextView>(R.id.tv_submit).isSelected = false
                }
                holder.getView<TextView>(R.id.tv_name).text = s.bonusName
                holder.getView<TextView>(R.id.tv_date).text = "${s.useStartTime}-${s.useEndTime}"
                holder.getView<TextView>(R.id.tv_submit).setOnClickListener {
                    if(s.isReceive)
                        // An already received coupon ignores taps, so no second request is sent.
                        return@setOnClickListener

                    // Coupons can only be received when the store's verify status is "10"
                    val shopInfo = UserInfoManager.vStore
                    val verifyStatus = shopInfo?.shopVO?.verifyStatus
                    if(verifyStatus != "10"){
                        activity.showToast("抱歉，您的账号暂未开通微店，该功能也暂不可用，如有问题，请联系客服处理！")
                        return@setOnClickListener
                    }

                    // The request carries a one-element JSON array with this coupon's id. The
                    // callback sets isReceive on the entity so a later rebind shows the claimed
                    // state, and it also updates the button directly.
                    getCouponData.refreshDataForExtra("bonusIdList" to JSONArray().apply { put(s.id) }) {
                        s.isReceive = true
                        holder.getView<TextView>(R.id.tv_submit).isSelected = true
                        holder.getView<TextView>(R.id.tv_submit).text = "领取\n成功"
                    }

                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewCoupon).adapter = couponAdapter

        // Opens the rules article with a title extra and a "data" extra of "bonus_rules".
        findViewById<TextView>(R.id.tv_message).setOnClickListener { activity.startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "活动规则", "data" to "bonus_rules") }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }

        getCouponData = LoadData<Void>(Api.CouponGetForGoods, activity)
        // Every completed claim request shows the server's message, whatever the outcome.
        getCouponData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                activity.showToast(result.message)
            }
        })
    }

    /**
     * Either argument may be null. A null or empty list hides its whole section instead of leaving
     * an empty list on screen.
     */
    fun setData(discountData: List<DetailDiscountEntity>?, couponData: List<GoodsCouponEntity>?){

        if(discountData.isNullOrEmpty()){
            findViewById<LinearLayout>(R.id.layout_discount).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.layout_discount).visibility = View.VISIBLE
            // Only reached with a non-empty list. A previously hidden section is made visible
            // again before its items are replaced.
            discountAdapter._setItemToUpdate(discountData)
        }


        if(couponData.isNullOrEmpty()){
            findViewById<LinearLayout>(R.id.layout_coupon).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.layout_coupon).visibility = View.VISIBLE
            couponAdapter._setItemToUpdate(couponData)
        }

    }

}
