/*
 * Models the home screen payload as nested data classes and turns a tapped advert into navigation
 * to another screen. The same BannerAdvert type backs the banner, open and activity advert lists,
 * and each advert carries a LinkTool. Its linkType picks the target activity, and its url or id1
 * supplies the extra that activity receives.
 */
package com.syrazo.nestle.entity

import android.content.Intent
import android.view.View
import com.syrazo.nestle.ui.common.WebActivity
import com.syrazo.nestle.ui.common.WebInfoActivity
import com.syrazo.nestle.ui.goods.GoodsDetailActivity
import com.syrazo.nestle.ui.goods.GoodsSetActivity
import com.zhusx.kotlin.Intents

data class HomeEntity(
    val bannerAdvertList: List<BannerAdvert>,
    val messageList: List<Message>,
    val openAdvertList: List<BannerAdvert>,
    val activityAdvCoverImg: String,
    val activityAdvertList: List<BannerAdvert>
){

    /**
     * readStatus is nullable, so a message can arrive with no read state at all, unlike the other
     * fields.
     */
    data class Message(
        val content: String,
        val createTime: String,
        val id: String,
        val readStatus: Boolean?,
        val title: String
    )

    data class BannerAdvert(
        val adFrontCoverImage: String,
        val adName: String,
        val id: String,
        val linkTool: LinkTool,
        val linkToolId: String,
        val isNotice: String,
        val noticeContent: String
    ){
        /**
         * The property getter already compiles to a JVM method named isNotice, so the function is
         * renamed for the JVM to avoid a clashing signature.
         */
        @JvmName("isNoticeCall") fun isNotice() = isNotice

        // Opens the screen matching the advert's link type; unknown types do nothing.
        fun clickAdvert(view: View) {
            // A null link type falls back to the empty string, which matches no branch. Types such
            // as "2" or "6" also fall through with no screen opened.
            when (linkTool?.linkType ?: "") {
                "1" -> {
                    // Type "1" sends the advert name as the title and the LinkTool url, tagged
                    // "web" under the same key that type "3" tags "material".
                    Intents.internalStartActivity(view.context, WebActivity::class.java, arrayOf<Pair<String, Any?>>(
                        "ASDA" to "web",
                        Intent.EXTRA_TITLE to adName,
                        "SFSAFAFS" to linkTool.url
                    ))
                }
                "3" -> {
                    Intents.internalStartActivity(view.context, WebActivity::class.java, arrayOf<Pair<String, Any?>>(
                        "ASDA" to "material",
                        "EXTRA-ID" to linkTool.id1,
                        Intent.EXTRA_TITLE to adName
                    ))
                }
                "4" -> {
                    // Types "4", "5" and "7" each pass only id1 under "EXTRA-ID", differing just
                    // in the activity opened.
                    Intents.internalStartActivity(view.context, WebInfoActivity::class.java, arrayOf<Pair<String, Any?>>(
                        "EXTRA-ID" to linkTool.id1
                    ))
                }
                "5" -> {
                    Intents.internalStartActivity(view.context, GoodsDetailActivity::class.java, arrayOf<Pair<String, Any?>>(
                        "EXTRA-ID" to linkTool.id1
                    ))
                }
                "7" -> {
                    Intents.internalStartActivity(view.context, GoodsSetActivity::class.java, arrayOf<Pair<String, Any?>>(
                        "EXTRA-ID" to linkTool.id1
                    ))
                }
            }
        }
    }

    /**
     * Of these fields, clickAdvert reads only linkType, url and id1.
     */
    data class LinkTool(
        val id: String,
        val id1: String,
        val id2: String,
        val id3: String,
        val linkToolRemark: String,
        val linkToolUrl: String,
        val linkType: String,
        val url: String,
        val var1: String,
        val var2: String,
        val var3: String
    )
}
