/*
 * Lists message records with pull-to-refresh, choosing one of two row layouts per item: a text row
 * with an optional HTML description, or an image row showing the first image. initView builds the
 * adapter first, because initRequest hands it to SimpleListRequestListener along with the refresh
 * layout and loadData. autoRefresh then starts the first load. Tapping a row opens WebInfoActivity
 * with the item id. Opening an unread item marks it read in memory and sets RESULT_OK, so the
 * caller learns that the read state changed.
 */
package com.syrazo.nestle.ui.user

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.MsgListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.WebInfoActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp

/**
 * 消息记录页面
 */
class MessageActivity : BaseActivity() {

    private lateinit var loadData: LoadData<MsgListEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<MsgListEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.ArticleList, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(
                findViewById(R.id.smartRefreshLayout),
                loadData,
                adapter
        ))
        loadData._setRequestParams()

        // Triggers the first refresh so the list loads when the screen opens; it is handled by the
        // listener attached to the same layout.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<MsgListEntity.Item>() {
            override fun getLayoutResource(viewType: Int): Int {
                // View type 0 maps to item_list_msg and any other value to item_list_msg2;
                // __getItemViewType only produces 0 or 1.
                return when (viewType) {
                    0 -> R.layout.item_list_msg
                    else -> R.layout.item_list_msg2
                }
            }

            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty

            // The shared empty layout is reused here, with this screen's icon drawn above the
            // label and its own text.
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        R.drawable.ic_empty_msg,
                        0,
                        0
                )
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = "暂无消息记录"
            }

            override fun __getItemViewType(position: Int): Int {
                // An item whose getImageOrCharacter is "1" becomes type 1, the image row; every
                // other value, including null, becomes type 0.
                return when (getItem(position).getImageOrCharacter()) {
                    "1" -> 1
                    else -> 0
                }
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: MsgListEntity.Item) {
                val tv_title =
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_title)
                // The type is recomputed from the item rather than read from the holder, so it
                // matches the layout inflated for this position.
                when (__getItemViewType(position)) {
                    0 -> {
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_date).run {
                            text = item.getShowTime()
                        }

                        // Unread items, marked "1", get ic_msg_unread as an inline image and a
                        // space before the title; any other value shows the bare title.
                        if (item.isUnReadMsg() == "1") {
                            tv_title.text = _Span.newSpan("a").setImage(R.drawable.ic_msg_unread).append(" ")
                                    .append(item.getMsgTitle()).build()
                        } else {
                            tv_title.text = item.getMsgTitle()
                        }

                        val content = item.getMsgContent()
                        // Null or empty content hides tv_desc, and anything else is parsed as
                        // HTML. Visibility is set in both branches because holders are reused
                        // across items.
                        if (!content.isNullOrEmpty()) {
                            holder.getView<TextView>(com.melvozo.business.R.id.tv_desc).visibility = View.VISIBLE
                            holder.getView<TextView>(com.melvozo.business.R.id.tv_desc).text = Html.fromHtml(item.getMsgContent())
                        } else {
                            holder.getView<TextView>(com.melvozo.business.R.id.tv_desc).visibility = View.GONE
                        }
                    }
                    else -> {
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_date).run {
                            text = item.getShowTime()
                        }

                        if (item.isUnReadMsg() == "1") {
                            tv_title.text = _Span.newSpan("a").setImage(R.drawable.ic_msg_unread).append(" ")
                                    .append(item.getMsgTitle()).build()
                        } else {
                            tv_title.text = item.getMsgTitle()
                        }

                        val imageView = holder.getView<ImageView>(com.melvozo.business.R.id.iv_image)
                        // A null image list or an empty one leads to loading null. Images are
                        // centre-cropped first and then given 2 dp rounded corners, in that order.
                        Glide.with(imageView)
                                .load(item.getImages()?.firstOrNull()?.refererUrl())
                                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(2.dp()))))
                                .into(imageView)
                    }
                }

                holder.rootView.setOnClickListener {
                    Intents.internalStartActivity(
                            this@MessageActivity,
                            WebInfoActivity::class.java,
                            "EXTRA-ID" to item.getId()
                    )
                    // Only unread items change. The item is marked "0" in memory and RESULT_OK is
                    // set. The title keeps its unread icon for 1000 ms, then the plain title
                    // replaces it.
                    if (item.isUnReadMsg() == "1") {
                        item.setUnReadMsg("0")
                        setResult(RESULT_OK)
                        tv_title.postDelayed({
                            tv_title.text = item.getMsgTitle()
                        }, 1000)
                    }
                }
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes RESULT_OK from any activity started from here on as this activity's own result;
        // other result codes leave the result unchanged.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK)
        }
    }

}
