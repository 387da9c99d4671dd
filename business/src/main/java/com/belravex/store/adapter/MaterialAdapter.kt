/*
 * Binds each material item to a list row showing a brand header, a title, HTML body text that can
 * be folded to three lines, and a nested grid of images. Through the single Activity it holds, the
 * adapter measures text, opens the image viewer and shows toasts, dialogs and alerts. Every share
 * action first checks for a visitor account, then downloads images through DownloadUtils. In the
 * download callback it opens a bottom dialog whose confirm button hands off to WxUtils and copies
 * the body text to the clipboard.
 */
package com.belravex.store.adapter

import android.app.Activity
import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.goods.MaterialListEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.ui.common.PhotoViewActivity
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.DownloadUtils
import com.belravex.store.utils.WxUtils
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IComplete
import com.zhusx.core.utils._Systems
import com.zhusx.core.utils._Views
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import java.io.File

/**
 * Rows use the item_list_material layout; the item type is MaterialListEntity.Item.
 */
class MaterialAdapter : _BaseRecyclerAdapter<MaterialListEntity.Item> {

    /**
     * Assigned in both constructors and read in every click handler, so the Activity must outlive
     * the rows it backs.
     */
    private var activity: Activity

    constructor(activity: Activity) : super(R.layout.item_list_material) {
        this.activity = activity
    }

    /**
     * Same as the one-argument constructor, but passes the given list to the base adapter.
     */
    constructor(activity: Activity, list: MutableList<MaterialListEntity.Item>) : super(R.layout.item_list_material, list) {
        this.activity = activity
    }

    /**
     * Runs on each bind, so every listener and the nested grid adapter are rebuilt for a recycled
     * row.
     */
    override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, s: MaterialListEntity.Item) {
        // Only the header's visibility depends on the brand code; the brand name and logo are
        // bound whether or not the header shows.
        if (s.goodsBrandCode.isNullOrBlank()) {
            viewHolder.getView<View>(R.id.layout_header).visibility = View.GONE
        } else {
            viewHolder.getView<View>(R.id.layout_header).visibility = View.VISIBLE
        }
        viewHolder.getView<TextView>(R.id.tv_brandName).text = s.goodsBrandName
        viewHolder.getView<ImageView>(R.id.iv_header).let {
            Glide.with(it).load(s.goodsBrandLogo).into(it)
        }
        viewHolder.getView<TextView>(R.id.tv_title).text = s.title
        val content = viewHolder.getView<TextView>(R.id.tv_content)
        content.text = Html.fromHtml(s.content)
        val tvExpand = viewHolder.getView<TextView>(R.id.tv_expand)
        // Reset before measuring, because a recycled TextView may still hold maxLines = 3 from an
        // earlier row.
        content.maxLines = Integer.MAX_VALUE
        // Line count is measured at the width from _Views.getWidth(activity); for example, text
        // that wraps to 5 lines is cut to 3 and shows the toggle, while 3 lines or fewer hides it.
        if (_Views.getTextViewLine(content, _Views.getWidth(activity)) > 3) {
            tvExpand.visibility = View.VISIBLE
            content.maxLines = 3
            tvExpand.text = "全部"
            tvExpand.setOnClickListener {
                // The current maxLines is the toggle's only state: 3 means folded, anything else
                // means expanded.
                if (content.maxLines == 3) {
                    content.maxLines = Integer.MAX_VALUE
                    tvExpand.text = "折叠"
                } else {
                    content.maxLines = 3
                    tvExpand.text = "全部"
                }
            }
        } else {
            tvExpand.visibility = View.GONE
        }

        viewHolder.getView<RecyclerView>(R.id.recyclerView).run {
            // A fresh grid adapter over this item's imageVOList is created on every outer bind.
            adapter = object : _BaseRecyclerAdapter<MaterialListEntity.ImageVO>(R.layout.item_grid_img, s.imageVOList) {
                override fun bindViewHolder(holder: _ViewHolder, p1: Int, s2: MaterialListEntity.ImageVO) {
                    holder.getView<ImageView>(R.id.iv_image).let {
                        Glide.with(it).load(s2.url).into(it)
                    }
                    holder.rootView.setOnClickListener {
                        // Passes every image URL of the item together with the tapped position p1
                        // under the key "FDSAF".
                        activity.startActivity<PhotoViewActivity>("data" to s.imageVOList.map { it.url }, "FDSAF" to p1)
                    }
                }
            }
        }

        viewHolder.getView<TextView>(R.id.tv_share).setOnClickListener {
            // Visitors get the register prompt instead of any download or share.
            if (UserInfoManager.isVisitor()) {
                DialogUtils.showVisitorsToRegister(activity)
            } else {
                // only the first image is shared to the moments feed
                DownloadUtils.downloadToDir(activity, false, s.imageVOList.filterIndexed { index, _ -> index == 0 }.map { it.url }, IComplete<List<File>> { list ->
                    Toast.makeText(activity, "已下载到:${list[0].parentFile.path}", Toast.LENGTH_SHORT).show()
                    // Built inside the download callback, so the dialog appears only after the
                    // files have been delivered.
                    val dialog = BaseDialog(activity)
                    dialog.setContentView(R.layout.dialog_share_material_1)
                    dialog._setGravity(Gravity.BOTTOM)
                    dialog._setBackgroundColor(Color.WHITE)
                    dialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
                    dialog.findViewById<TextView>(R.id.tv_submit).setOnClickListener {
                        // Shares the title with the first downloaded file, then copies the body
                        // text shown in the row.
                        WxUtils.shareToCircle(s.title, list[0])
                        _Systems.copy(activity, content.text.toString())
                        dialog.dismiss()
                    }
                    dialog.show()
                })
            }
        }

        viewHolder.getView<TextView>(R.id.tv_shareMore).setOnClickListener {
            if (UserInfoManager.isVisitor()) {
                DialogUtils.showVisitorsToRegister(activity)
            } else {
                // Unlike tv_share, this downloads every image of the item.
                DownloadUtils.downloadToDir(activity, false, s.imageVOList.map { it.url }, IComplete<List<File>> { list ->
                    Toast.makeText(activity, "已下载到:${list[0].parentFile.path}", Toast.LENGTH_SHORT).show()
                    val dialog = BaseDialog(activity)
                    dialog.setContentView(R.layout.dialog_share_material_2)
                    dialog._setGravity(Gravity.BOTTOM)
                    dialog._setBackgroundColor(Color.WHITE)
                    dialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
                    dialog.findViewById<TextView>(R.id.tv_submit).setOnClickListener {
                        // Only opens WeChat; the downloaded files are not passed to it, and the
                        // body text goes to the clipboard.
                        WxUtils.openWx(activity)
                        _Systems.copy(activity, content.text.toString())
                        dialog.dismiss()
                    }
                    dialog.show()
                })
            }
        }

        // The alert has one item, and choosing it copies the displayed body text to the clipboard.
        viewHolder.getView<TextView>(R.id.tv_content).setOnLongClickListener {
            activity.alert {
                items(arrayListOf<String>("复制")) { dialogInterface, i ->
                    _Systems.copy(activity, content.text.toString())
                }
            }.show()
            // Returning true consumes the long press, so no click handling follows it.
            true
        }
    }

}
