/*
 * Formats one discount entry as its rule description followed by a semicolon, for use as a mapping
 * function.
 */
package com.belravex.store.ui.goods

import com.belravex.store.entity.active.DetailDiscountEntity

object ActivityRuleDescFormatter : (DetailDiscountEntity) -> String {
    override fun invoke(it: DetailDiscountEntity): String {
        return "${it.activityRuleDesc};"
    }

}
