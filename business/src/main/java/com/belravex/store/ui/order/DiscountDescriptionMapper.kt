/*
 * Maps a discount entry to its description text, used as its display label.
 */
package com.belravex.store.ui.order

import com.belravex.store.entity.active.DiscountListEntity

internal object DiscountDescriptionMapper: Function1<DiscountListEntity, String> {
    override fun invoke(it: DiscountListEntity): String {
        return it.desc
    }
}
