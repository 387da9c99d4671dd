/*
 * Fills the coupon section of the goods detail screen when the coupon list request finishes, and
 * lets the user claim unclaimed coupons from it. The result is stored on the activity and also
 * used as the adapter's backing list. Claiming a coupon changes that same list in place, so the
 * unclaimed count shown in tv_couponCount can be worked out again from it. A claim only goes ahead
 * for a store whose shop has the verified status. Otherwise a toast is shown and no request is
 * sent.
 */
package com.belravex.store.ui.goods

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.entity.goods.GoodsCouponEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.SimpleRequestListener
import com.belravex.store.utils.refreshDataForExtra
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span

import org.json.JSONArray

class CouponRequestListener(private val activity: GoodsDetailForPlatformActivity) : SimpleRequestListener<List<GoodsCouponEntity>>() {


    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<GoodsCouponEntity>>) {
        // The activity's couponList is set even when the result is null or empty, so it always
        // holds the latest response.
        activity.couponList  = result.data

        // When there are no coupons, nothing below runs and the coupon views keep whatever
        // visibility they already had.
        if (result.data != null && (result.data as Collection<GoodsCouponEntity>).isNotEmpty()) {
            (activity.findViewById<LinearLayout>(R.id.layout_active)).visibility = View.VISIBLE
            (activity.findViewById<LinearLayout>(R.id.layout_coupon)).visibility = View.VISIBLE
            (activity.findViewById<ImageView>(R.id.iv_discountMore)).visibility = View.VISIBLE
            val tv_activeEmpty = activity.findViewById<TextView>(R.id.tv_activeEmpty)
            tv_activeEmpty.visibility = View.GONE

            val tv_couponCount = activity.findViewById<TextView>(R.id.tv_couponCount)
            // The badge counts only unclaimed coupons; for example, three coupons with one already
            // received shows "2".
            tv_couponCount.text = (result.data as MutableList<GoodsCouponEntity>).filter {
                !it.isReceive
            }.size.toString()
            val couponRv = activity.findViewById<RecyclerView>(R.id.recyclerViewCoupon)
            // The adapter works on the same list object as result.data, so setting isReceive in a
            // click handler is seen by later recounts and rebinds.
            couponRv.adapter = object : _BaseRecyclerAdapter<GoodsCouponEntity>(R.layout.item_list_goods_coupon_2, result.data as MutableList<GoodsCouponEntity>) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GoodsCouponEntity) {
                    if (item.type == "DISCOUNT") {
                        // A missing or non-numeric bonusValue falls back to 10.0. A value of "8.5"
                        // is formatted to two places and shown with the 折 suffix, with size 30 set
                        // after the number and size 12 after the suffix.
                        holder.getView<TextView>(R.id.tv_value).text = (item.bonusValue?.toDoubleOrNull() ?: 10.0).let {
                            _Span.newSpan(_Doubles.format(it, 2, false))
                                    .setTextSize(30)
                                    .append("折")
                                    .setTextSize(12)
                                    .build()
                        }
                    } else {
                        holder.getView<TextView>(R.id.tv_value).text = _Span.newSpan("¥")
                                .setTextSize(12)
                                .append(item.bonusValue)
                                .setTextSize(30)
                                .build()
                    }
                    // A threshold that is null, unparseable or zero counts as no threshold.
                    // Otherwise "3" with type QUANTITY and bonus "10" reads 满3件减10, and any other
                    // type with "100" and "20" reads 满100元减20.
                    if ((item.thresholdValue.toDoubleOrNull()?:0.0) == 0.0) {
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = "无门槛优惠"
                        holder.getView<TextView>(R.id.tv_name2).text = "无门槛优惠"
                    } else {
                        if (item.thresholdType == "QUANTITY") {
                            holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = "满${item.thresholdValue}件减${item.bonusValue}"
                            holder.getView<TextView>(R.id.tv_name2).text = "满${item.thresholdValue}件减${item.bonusValue}"
                        } else {
                            holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = "满${item.thresholdValue}元减${item.bonusValue}"
                            holder.getView<TextView>(R.id.tv_name2).text = "满${item.thresholdValue}元减${item.bonusValue}"
                        }
                    }
                    // layout_2 is visible only on coupons already received.
                    if (item.isReceive) {
                        holder.getView<View>(com.melvozo.business.R.id.layout_2).visibility = View.VISIBLE
                    } else {
                        holder.getView<View>(com.melvozo.business.R.id.layout_2).visibility = View.GONE
                    }

                    holder.rootView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Taps on a received coupon do nothing, so the same coupon cannot be
                            // claimed twice from this row.
                            if (item.isReceive) return
                            // Coupons can only be received by stores whose shop has been verified ("10")
                            if (UserInfoManager.vStore?.shopVO?.verifyStatus != "10") {
                                // A null vStore or shopVO also reaches this branch, because the
                                // safe-call chain then gives null, which is not "10".
                                activity.showToast("抱歉，您的账号暂未开通微店，该功能也暂不可用，如有问题，请联系客服处理！")
                                return
                            }

                            // The request sends a JSON array that holds only this coupon's id
                            // under bonusIdList.
                            refreshDataForExtra(activity.getCouponData, "bonusIdList" to JSONArray().apply {
                                put(item.id)
                            }) {
                                // When the trailing block runs, it marks the coupon received,
                                // rebinds its row so layout_2 shows and clicks are ignored, and
                                // then recounts the unclaimed coupons for the badge.
                                item.isReceive = true
                                notifyItemChanged(position)
                                tv_couponCount.text = (result.data as MutableList<GoodsCouponEntity>).filter {
                                    !it.isReceive
                                }.size.toString()
                            }
                        }
                    })
                }

            }
        }

    }
}
