/*
 * Models the home page as lists of banners and turns a tapped banner into navigation. Each
 * Banner's gotoPage matches jumpType to pick a screen. It passes jumpResource as an id or link
 * through Anko's internalStartActivity, which builds the intent from the given key-value pairs.
 * The live and spread lists may be null; the other three are non-null.
 */
package com.belravex.store.entity.home

import android.app.Activity

import com.belravex.store.entity.goods.GoodsEntity
import com.belravex.store.ui.common.WebActivity
import com.belravex.store.ui.goods.BrandDetailActivity
import com.belravex.store.ui.goods.CategoryActivity
import com.belravex.store.ui.goods.GoodsDetailForPlatformActivity

import org.jetbrains.anko.internals.AnkoInternals

/**
 * All five lists share the Banner type, so an item from any of them can call gotoPage.
 */
data class HomeEntity(
    val banner: List<Banner>,
    val brand: List<Banner>,
    val more: List<Banner>,
    val live: List<Banner>?,
    val spread: List<Banner>?
) {
    /**
     * The meaning of jumpResource depends on jumpType: it is passed as EXTRA-ID for goods,
     * category and brand, and as data for a link.
     */
    data class Banner(
        val advertName: String,
        val appThumbImg: String,
        val goodsSaleList: List<GoodsEntity.Item>,
        val id: Int,
        val jumpResource: String,
        val jumpType: String,
        val propagandaImg: String,
        val ordinary: String
    ) {
        // Opens the screen this banner points to, chosen by jumpType.
        fun gotoPage(activity: Activity) {
            // Matching is exact and case-sensitive: any other value, such as "goods" or "VIDEO",
            // matches no branch, so the call starts nothing.
            when (jumpType?:"") {
                "GOODS" -> {
                    // Several ids separated by commas open a list instead of a single goods page
                    if (jumpResource.contains(",")){
                        // For "12,34" the whole string goes unsplit as EXTRA-ID, with the same
                        // extras as the CATEGORY branch except that 123123 carries "GOODS".
                        AnkoInternals.internalStartActivity(
                            activity,
                            CategoryActivity::class.java,
                            arrayOf(
                                "android.intent.extra.TITLE" to advertName,
                                "ASDA" to "0",
                                "123123" to jumpType,
                                "EXTRA-ID" to jumpResource,
                                "value" to propagandaImg
                            )
                        )
                    }else{
                        // A single id such as "12" opens the platform goods detail with only that
                        // id.
                        AnkoInternals.internalStartActivity(
                            activity,
                            GoodsDetailForPlatformActivity::class.java,
                            arrayOf(
                                "EXTRA-ID" to jumpResource
                            )
                        )

                    }
                }
                "CATEGORY" -> {
                    AnkoInternals.internalStartActivity(
                        activity,
                        CategoryActivity::class.java,
                        arrayOf(
                            "android.intent.extra.TITLE" to advertName,
                            "ASDA" to "0",
                            "123123" to jumpType,
                            "EXTRA-ID" to jumpResource,
                            "value" to propagandaImg
                        )
                    )
                }
                "BRAND" -> {
                    // Only the type and id are passed; no title goes to the brand screen.
                    AnkoInternals.internalStartActivity(
                        activity,
                        BrandDetailActivity::class.java,
                        arrayOf(
                            "123123" to jumpType,
                            "EXTRA-ID" to jumpResource
                        )
                    )
                }
                "LINK" -> {
                    // Here jumpResource is passed under "data" rather than EXTRA-ID, with
                    // advertName as the title.
                    AnkoInternals.internalStartActivity(
                        activity,
                        WebActivity::class.java,
                        arrayOf(
                            "android.intent.extra.TITLE" to advertName,
                            "data" to jumpResource
                        )
                    )
                }
            }

        }
    }
}
