/*
 * Sets the tv_active label once the discount-list request succeeds: a null or empty list shows the
 * no-discount text with the view selected, otherwise it shows the choose-activity prompt
 * unselected.
 */
package com.belravex.store.ui.order

import com.belravex.store.R
import com.belravex.store.entity.active.DiscountListEntity
import com.zhusx.core.interfaces.IExe
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.widget.view._TextView

class ActiveStatusCallback(
    private val listener: PreOrderLoadingHelper
) : IExe<List<DiscountListEntity>> {
    override fun success(result: IHttpResult<List<DiscountListEntity>>) {
        // Data must be a Collection or null; any other type throws ClassCastException here.
        if ((result.data as Collection<*>?).isNullOrEmpty()) {
            // Each branch sets both text and isSelected, so neither state keeps the other's flag.
            listener.activity.findViewById<_TextView>(R.id.tv_active).text = "无可用满减"
            listener.activity.findViewById<_TextView>(R.id.tv_active).isSelected = true
        } else {
            listener.activity.findViewById<_TextView>(R.id.tv_active).text = "选择活动"
            listener.activity.findViewById<_TextView>(R.id.tv_active).isSelected = false
        }
    }
}
