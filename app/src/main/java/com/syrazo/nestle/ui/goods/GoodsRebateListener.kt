/*
 * Fills the goods detail rebate block from the loaded rebate list. An empty result hides the
 * block; otherwise each rebate is listed, and touches on a row, the list or the block open
 * DialogUtils.showRebateDialog with the whole list.
 */
package com.syrazo.nestle.ui.goods

import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.GoodsRebateEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._RecyclerView

class GoodsRebateListener(private val activity:GoodsDetailActivity) : SimpleRequestListener<List<GoodsRebateEntity>>() {
	override fun onLoadComplete(
		api: Api,
		request: HttpRequest,
		result: IHttpResult<List<GoodsRebateEntity>>
	) {
		// A null list and an empty list are treated alike.
		if (result.data.isNullOrEmpty()) {
			activity.findViewById<LinearLayout>(R.id.layout_rebate).visibility = View.GONE
		} else {
			activity.findViewById<LinearLayout>(R.id.layout_activeCoupon).visibility = View.VISIBLE
			activity.findViewById<LinearLayout>(R.id.layout_rebate).visibility = View.VISIBLE
			activity.findViewById<_RecyclerView>(R.id.recyclerViewRebate).adapter = object :
				_BaseRecyclerAdapter<GoodsRebateEntity>(R.layout.item_list_goods_rebate, result.data) {
				// Each row reads "返利" plus rebate plus "元", so a rebate of 5 shows "返利5元".
				override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: GoodsRebateEntity) {
					(holder.getView(com.melvozo.business.R.id.tv_name) as TextView).text = "返利${s.rebate}元"
					holder.rootView.setOnClickListener {
						DialogUtils.showRebateDialog(activity, result.data)
					}
				}
			}
			activity.findViewById<_RecyclerView>(R.id.recyclerViewRebate)
				.setOnTouchListener { v, event ->
					if (v.id != View.NO_ID) {
						// Unlike the coupon list, the dialog opens on ACTION_DOWN with no
						// scroll-state check, as soon as a finger touches the list. Returning
						// false leaves the event to the list.
						if (event.action == MotionEvent.ACTION_DOWN) {
							DialogUtils.showRebateDialog(activity, result.data)
						}
					}
					false
				}
			// Covers taps on the block outside the list.
			activity.findViewById<LinearLayout>(R.id.layout_rebate).setOnClickListener {
				DialogUtils.showRebateDialog(activity, result.data)
			}
		}
	}

}
