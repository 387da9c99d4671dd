/*
 * Fills the goods detail coupon block from the loaded coupon list. An empty result hides the
 * block; otherwise the list shows each coupon's rule text. Taps on a row, on the list or on the
 * block itself all open DialogUtils.showGoodsCoupon with the whole list.
 */
package com.syrazo.nestle.ui.goods

import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.GoodsCouponEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import android.widget.TextView

class GoodsCouponListener(private val activity:GoodsDetailActivity) : SimpleRequestListener<List<GoodsCouponEntity>>() {
	override fun onLoadComplete(
		api: Api,
		request: HttpRequest,
		result: IHttpResult<List<GoodsCouponEntity>>
	) {
		// A null list and an empty list are treated alike.
		if (result.data.isNullOrEmpty()) {
			activity.findViewById<LinearLayout>(R.id.layout_coupon).visibility = View.GONE
		} else {
			// layout_activeCoupon is shared with the rebate and package gift listeners; any one of
			// them may show it, and this listener never hides it.
			activity.findViewById<LinearLayout>(R.id.layout_activeCoupon).visibility = View.VISIBLE
			activity.findViewById<LinearLayout>(R.id.layout_coupon).visibility = View.VISIBLE
			activity.findViewById<RecyclerView>(R.id.recyclerViewCoupon).adapter = object :
				_BaseRecyclerAdapter<GoodsCouponEntity>(
					R.layout.item_list_goods_coupon,
					result.data
				) {
				// A row tap opens the dialog with the full list, not just the tapped coupon.
				override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: GoodsCouponEntity) {
					(holder.getView(com.melvozo.business.R.id.tv_name) as TextView).text = s.couponRuleDesc
					(holder.getView(com.melvozo.business.R.id.tv_name) as TextView).setOnClickListener {
						DialogUtils.showGoodsCoupon(activity, result.data)
					}
				}
			}
			// Opens the dialog on ACTION_UP when the list is not scrolling and returns false, so the
			// event is not consumed and the list still scrolls and gets clicks.
			activity.findViewById<RecyclerView>(R.id.recyclerViewCoupon)
				.setOnTouchListener { v, event ->
					if (v.id != View.NO_ID) {
						if (event.action == MotionEvent.ACTION_UP &&
							(v as RecyclerView).scrollState == RecyclerView.SCROLL_STATE_IDLE
						) {
							DialogUtils.showGoodsCoupon(activity, result.data)
						}
					}
					false
				}
			// Covers taps on the block outside the list.
			activity.findViewById<LinearLayout>(R.id.layout_coupon).setOnClickListener {
				DialogUtils.showGoodsCoupon(activity, result.data)
			}
		}
	}
}
