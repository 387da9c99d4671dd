/*
 * Handles the discount-list response for the confirm-order screen: a null or empty list only shows
 * a toast, otherwise the list fills the activity's dialog, which is then shown.
 */
package com.belravex.store.ui.order

import com.belravex.store.R
import com.belravex.store.entity.active.DiscountListEntity
import com.zhusx.core.interfaces.IExe
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.widget.view._TextView

class ActiveDiscountCallback<Result>(private val activity: ConfirmOrderActivity) : IExe<Result> {
    override fun success(result: IHttpResult<Result>) {
        // A null result data is cast to a nullable collection, so it counts as empty here.
        if ((result.data as Collection<*>?).isNullOrEmpty()) {
            activity.showToast("暂无满减活动")
            return
        }
        activity.activeDialog.setData(result.data as List<DiscountListEntity>)
        activity.findViewById<_TextView>(R.id.tv_active).postDelayed({
            activity.activeDialog.show()
        }, 50)
    }
}
