/*
 * Binds goods items into a grid cell layout for a RecyclerView built on _BaseRecyclerAdapter. Each
 * bind walks the item in a fixed order: trade type badge and tax line, price or restocking text,
 * up to two tags, control status, image, name badge and visitor overlay. It then sets a click that
 * opens the goods detail screen. The adapter keeps only the Activity, and all per-row state comes
 * from the item. Because rows are recycled, each branch sets visibility and text on the views it
 * touches, so no earlier item's state lingers.
 */
package com.belravex.store.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.entity.goods.GoodsEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.ui.goods.GoodsDetailForPlatformActivity
import com.belravex.store.utils.showRMB
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Span
import org.jetbrains.anko.startActivity

class GoodsAdapter : _BaseRecyclerAdapter<GoodsEntity.Item> {

    /**
     * Used for color lookups in the tax span and as the context that starts the detail screen.
     */
    private var activity: Activity

    constructor(activity: Activity) : super(R.layout.item_grid_goods) {
        this.activity = activity
    }

    /**
     * Works like the first constructor but also passes emptyLayout on to _setEmptyLayout.
     */
    constructor(activity: Activity, emptyLayout: Int = -1) : super(R.layout.item_grid_goods) {
        this.activity = activity
        _setEmptyLayout(emptyLayout)
    }

    constructor(activity: Activity, list: MutableList<GoodsEntity.Item>) : super(R.layout.item_grid_goods, list) {
        this.activity = activity
    }

    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GoodsEntity.Item) {

        // A null tradeType is treated as empty and falls to else, which hides the badge. Only "1"
        // writes a tax line, built as a span with a red ¥ sign at size 8 followed by item.taxes in
        // red.
        when (item.tradeType ?: "") {
            "0" -> {
                holder.getView<ImageView>(R.id.iv_tradeType).visibility = View.VISIBLE
                holder.getView<ImageView>(R.id.iv_tradeType).setImageResource(R.drawable.icon_goods_tag_ybmy)
                holder.getView<TextView>(R.id.tv_tax).setText("")
            }
            "1" -> {
                holder.getView<ImageView>(R.id.iv_tradeType).visibility = View.VISIBLE
                holder.getView<ImageView>(R.id.iv_tradeType).setImageResource(R.drawable.icon_goods_tag_bsmy)
                holder.getView<TextView>(R.id.tv_tax).setText(
                        _Span.newSpan("税金:")
                                .append("¥").setTextColor(activity.resources.getColor(R.color.font_red)).setTextSize(8)
                                .append(item.taxes).setTextColor(activity.resources.getColor(R.color.font_red))
                                .build()
                )
            }
            "2" -> {
                holder.getView<ImageView>(R.id.iv_tradeType).visibility = View.VISIBLE
                holder.getView<ImageView>(R.id.iv_tradeType).setImageResource(R.drawable.icon_goods_tag_bszy)
                holder.getView<TextView>(R.id.tv_tax).setText("")
            }
            "3" -> {
                holder.getView<ImageView>(R.id.iv_tradeType).visibility = View.VISIBLE
                holder.getView<ImageView>(R.id.iv_tradeType).setImageResource(R.drawable.icon_goods_tag_kjzy)
                holder.getView<TextView>(R.id.tv_tax).setText("")
            }
            else -> {
                holder.getView<ImageView>(R.id.iv_tradeType).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_tax).setText("")
            }
        }

        //价格
        if ((item.showSaleTaxesPrice.toDoubleOrNull() ?: 0.0) == 0.0) {
            holder.getView<View>(R.id.iv_stock).visibility = View.VISIBLE
            holder.getView<TextView>(R.id.tv_price).text = "补货中"
            holder.getView<TextView>(R.id.tv_tax).text = ""
        } else {
            holder.getView<View>(R.id.iv_stock).visibility = View.GONE
            holder.getView<TextView>(R.id.tv_price).text = item.showSaleTaxesPrice.showRMB()
        }

        if (item.goodsTag.isNullOrBlank()) {
            //标签
            holder.getView<TextView>(R.id.tv_tag1).visibility = View.INVISIBLE
            holder.getView<TextView>(R.id.tv_tag2).visibility = View.INVISIBLE
        } else {
            //标签
            val tags = item.goodsTag?.split(",") ?: arrayListOf()
            when (tags.size) {
                0 -> {
                    holder.getView<TextView>(R.id.tv_tag1).visibility = View.INVISIBLE
                    holder.getView<TextView>(R.id.tv_tag2).visibility = View.INVISIBLE
                }
                1 -> {
                    holder.getView<TextView>(R.id.tv_tag1).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_tag1).text = tags[0]
                    holder.getView<TextView>(R.id.tv_tag2).visibility = View.INVISIBLE
                }
                else -> {
                    holder.getView<TextView>(R.id.tv_tag1).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_tag1).text = tags[0]
                    holder.getView<TextView>(R.id.tv_tag2).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_tag2).text = tags[1]
                }
            }
        }


        //状态
        when (item.controlStatus ?: "") {
            "", "normalSale" -> {
                holder.getView<View>(R.id.tv_control).visibility = View.GONE
            }
            else -> {
                holder.getView<View>(R.id.tv_control).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_control).text = item.controlName
            }
        }


        //图片
        Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(item.goodsSalePictureUrl).into(holder.getView<ImageView>(R.id.iv_image))

        //商品名称
        when (item.reduceLabel ?: "") {
            "1" -> {
                holder.getView<TextView>(R.id.tv_name).text = "\u3164  " + item.goodsNameSale
                holder.getView<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
                holder.getView<ImageView>(R.id.iv_tag).setImageResource(R.drawable.ic_goods_tag_2)
            }
            "2" -> {
                holder.getView<TextView>(R.id.tv_name).text = "\u3164  " + item.goodsNameSale
                holder.getView<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
                holder.getView<ImageView>(R.id.iv_tag).setImageResource(R.drawable.ic_goods_tag_1)
            }
            "3" -> {
                holder.getView<TextView>(R.id.tv_name).text = "\u3164  " + item.goodsNameSale
                holder.getView<ImageView>(R.id.iv_tag).visibility = View.VISIBLE
                holder.getView<ImageView>(R.id.iv_tag).setImageResource(R.drawable.ic_goods_tag_3)
            }
            else -> {
                holder.getView<TextView>(R.id.tv_name).text = item.goodsNameSale
                holder.getView<ImageView>(R.id.iv_tag).visibility = View.GONE
            }
        }


        // isVisitor is read on every bind, so a change in login state shows up as rows are
        // rebound.
        if (UserInfoManager.isVisitor()) {
            holder.getView<View>(R.id.iv_yk).visibility = View.VISIBLE
            holder.getView<View>(R.id.layout_default).visibility = View.GONE
        } else {
            holder.getView<View>(R.id.iv_yk).visibility = View.GONE
            holder.getView<View>(R.id.layout_default).visibility = View.VISIBLE
        }

        holder.rootView.setOnClickListener {
            // Passes goodsCodeSale under the "EXTRA-ID" key to the detail activity through Anko's
            // startActivity helper.
            activity.startActivity<GoodsDetailForPlatformActivity>("EXTRA-ID" to item.goodsCodeSale)
        }

    }


}
