/*
 * Sets up the package gift section of the goods detail from the loaded rules. A non-empty list
 * swaps the buy buttons for their group variants and lists each rule with image, name and
 * discount. It also writes the largest discount into tv_discount. Tapping a rule opens
 * GoodsGroupDetailActivity for a logged-in user and the visitor login dialog otherwise. An empty
 * or null list hides layout_active only.
 */
package com.syrazo.nestle.ui.goods

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.PackageGiftEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.TTFTextView2
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.widget.view._RecyclerView
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.doubleValue

class GoodsPackageGiftListener(private val activity: GoodsDetailActivity) :
    SimpleRequestListener<List<PackageGiftEntity>>() {

    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<PackageGiftEntity>>) {
        if (result.data?.isNotEmpty() == true) {
            // Shows the tv_add2/tv_buy2 pair and layout_groupBuy in place of tv_add/tv_buy. The
            // else branch does not switch them back.
            activity.findViewById<LinearLayout>(R.id.layout_activeCoupon).visibility = View.VISIBLE
            activity.findViewById<LinearLayout>(R.id.layout_active).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.tv_add2).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.tv_buy2).visibility = View.VISIBLE
            activity.findViewById<LinearLayout>(R.id.layout_groupBuy).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.tv_add).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tv_buy).visibility = View.GONE

            activity.findViewById<_RecyclerView>(R.id.recyclerViewActive).adapter =
                object : _BaseRecyclerAdapter<PackageGiftEntity>(
                    R.layout.item_list_goods_active_coupon, result.data
                ) {
                    @SuppressLint("SetTextI18n")
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, data: PackageGiftEntity) {
                        val image = holder.getView<ImageView>(com.melvozo.business.R.id.iv_image)
                        // ruleImage may hold several addresses. It is split on commas if any are
                        // present, otherwise on semicolons, otherwise kept whole, and only the
                        // first entry is loaded. For example, "a.jpg;b.jpg" loads "a.jpg", and
                        // "a,b;c" splits only on the comma and loads "a".
                        val ruleImages =
                            data.ruleImage?.let { if (it.contains(",")) it.split(",") else if (it.contains(";")) it.split(";") else listOf(it) }
                        // The address goes through refererUrl and is drawn center-cropped, then
                        // with RoundedCorners(4.dp).
                        Glide.with(image).load(ruleImages?.firstOrNull()?.let { refererUrl(it) })
                            .apply(
                                RequestOptions.bitmapTransform(
                                    MultiTransformation(
                                        CenterCrop(), RoundedCorners(
                                            4.dp
                                        )
                                    )
                                )
                            )
                            .into(image)

                        holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = data.ruleName
                        // The row shows discount as received, without the formatting applied to
                        // tv_discount.
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_market).text = "¥" + data.discount

                        holder.rootView.setOnClickListener {
                            // A visitor gets the login dialog and does not reach the detail
                            // screen.
                            if (!UserInfoManager.isLogin()) {
                                DialogUtils.showVisitorLogin(activity)
                                return@setOnClickListener
                            }
                            // Passes ruleId under EXTRA-ID and false under SFSAFAFS.
                            Intents.internalStartActivity(
                                activity,
                                GoodsGroupDetailActivity::class.java,
                                arrayOf("EXTRA-ID" to data.ruleId, "SFSAFAFS" to false)
                            )
                        }
                    }
                }
            // Takes the largest discount.doubleValue() over all rules, turns that Double into a
            // string, parses it back and formats it with _Doubles.format(value, 2, true). For
            // example, discounts "5" and "12.5" give 12.5, which is what gets formatted.
            activity.findViewById<TTFTextView2>(R.id.tv_discount).text =
                "省¥" + result.data.maxOf { it.discount.doubleValue() }.toString()
                    .let {
                        it.takeIf { it.isNotBlank() }
                            ?.let { value -> value.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: value }
                            ?: ""
                    }
        } else {
            // Only layout_active is hidden here; the buttons keep whatever state they had.
            activity.findViewById<LinearLayout>(R.id.layout_active).visibility = View.GONE
        }
    }
}
