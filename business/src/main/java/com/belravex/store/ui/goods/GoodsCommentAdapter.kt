/*
 * Binds each product comment row with a circle-cropped avatar, the commenter name passed through
 * _Strings.hideMiddleText, the date and the text. Each row also gets its own nested grid adapter
 * for the comment's pictures. Tapping a picture opens PhotoViewActivity with every picture URL of
 * that comment and the index of the tapped one.
 */
package com.belravex.store.ui.goods

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.melvozo.business.R
import com.belravex.store.entity.goods.GoodsDetailEntity
import com.belravex.store.ui.common.PhotoViewActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Strings

import kotlin.jvm.internal.Ref

import org.jetbrains.anko.startActivity

class GoodsCommentAdapter(private val activity: GoodsDetailForPlatformActivity, private val commentList1: Ref.ObjectRef<MutableList<GoodsDetailEntity.Comment>>,
                          layoutResId: Int, data: MutableList<GoodsDetailEntity.Comment>?) : _BaseRecyclerAdapter<GoodsDetailEntity.Comment>(layoutResId, data) {
    override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, item: GoodsDetailEntity.Comment) {
        val iv_header = viewHolder.getView<ImageView>(R.id.iv_header)
        // The default header drawable is used both while the avatar loads and when it fails to
        // load.
        Glide.with(iv_header)
                .load(item.commentHeadImg)
                .apply(RequestOptions.bitmapTransform(CircleCrop()).error(com.belravex.store.R.drawable.ic_default_header).placeholder(com.belravex.store.R.drawable.ic_default_header))
                .into(iv_header)
        viewHolder.getView<TextView>(R.id.tv_name).text = _Strings.hideMiddleText(item.commentName,1,1)
        viewHolder.getView<TextView>(R.id.tv_date).text = item.createTime
        viewHolder.getView<TextView>(R.id.tv_message).text = item.content

        // A new picture adapter is created on every bind, so a recycled row always shows the
        // pictures of the comment now bound to it.
        viewHolder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<GoodsDetailEntity.GoodsCommentPictureVO>(com.belravex.store.R.layout.item_grid_img, item.goodsCommentPictureVOList) {
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, picture: GoodsDetailEntity.GoodsCommentPictureVO) {
                val iv = viewHolder.getView<ImageView>(R.id.iv_image)
                Glide.with(iv)
                        .load(picture.url)
                        .into(iv)

                viewHolder.rootView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // This position belongs to the picture, not the comment; for example,
                        // tapping the third of four pictures passes 2 under "FDSAF", together with
                        // all four URLs under "data".
                        activity.startActivity<PhotoViewActivity>(
                                "FDSAF" to position,
                                "data" to item.goodsCommentPictureVOList.map { it.url })
                    }
                })

            }
        }
    }
}
