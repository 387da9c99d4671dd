/*
 * Opens the goods detail screen from the home list on an item tap, passing the item's goodsId as
 * EXTRA-ID and goodsBatchId as EXTRA-SUB_ID.
 */
package com.syrazo.nestle.ui.main

import android.view.View
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.ui.goods.GoodsDetailActivity
import com.zhusx.kotlin.Intents

class GoodsItemClick(private val homeFragment: HomeFragment, private val item: GoodsListEntity.Item): (View)->Unit {

    override fun invoke(it: View) {
        Intents.internalStartActivity(homeFragment, GoodsDetailActivity::class.java, arrayOf("EXTRA-ID" to item.goodsId, "EXTRA-SUB_ID" to item.goodsBatchId))
    }
}
