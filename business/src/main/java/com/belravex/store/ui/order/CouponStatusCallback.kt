/*
 * Sets the tv_coupon label from the available-bonus response, based on whether availableList has
 * entries. The view is looked up through the helper's activity, so that activity's layout must
 * contain tv_coupon when success runs.
 */
package com.belravex.store.ui.order

import com.belravex.store.R
import com.belravex.store.entity.order.AvailableBonusEntity
import com.zhusx.core.interfaces.IExe
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.widget.view._TextView

class CouponStatusCallback(
    private val listener: PreOrderLoadingHelper
) : IExe<AvailableBonusEntity> {
    override fun success(result: IHttpResult<AvailableBonusEntity>) {
        // A null list counts as empty. isSelected true marks the "none available" state, and false
        // marks selectable coupons.
        if (result.data.availableList.isNullOrEmpty()) {
            listener.activity.findViewById<_TextView>(R.id.tv_coupon).text = "无可用优惠券"
            listener.activity.findViewById<_TextView>(R.id.tv_coupon).isSelected = true
        } else {
            // Only the label text and flag change here; no coupon is picked.
            listener.activity.findViewById<_TextView>(R.id.tv_coupon).text = "选择优惠券"
            listener.activity.findViewById<_TextView>(R.id.tv_coupon).isSelected = false
        }
    }
}
