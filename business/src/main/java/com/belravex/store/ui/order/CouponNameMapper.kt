/*
 * Maps a coupon to its name, as a function object usable wherever a label is needed.
 */
package com.belravex.store.ui.order

import com.belravex.store.entity.order.AvailableBonusEntity

internal object CouponNameMapper: Function1<AvailableBonusEntity.Coupon, String> {
    override fun invoke(it: AvailableBonusEntity.Coupon): String {
        return it.name
    }
}
