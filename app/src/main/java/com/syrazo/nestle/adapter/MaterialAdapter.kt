/*
 * Binds material articles, either image sets or videos, into list rows. Each row can have a linked
 * goods block, download counts and a nested grid adapter, plus a text block that collapses and
 * expands. The constructor builds four LoadData requests tied to the activity, and the row click
 * handlers fire them. The two count requests are sent without handling their results. The QR
 * requests open share or download dialogs when they complete. The selected state of tv_message is
 * the expanded flag that the nested image grid reads, so the text and the grid expand together.
 */
package com.syrazo.nestle.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.MaterialListEntity
import com.syrazo.nestle.entity.MaterialQRCodeEntity
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.WXUtils
import com.syrazo.nestle.tools.clipExpandToTextView
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.tools.requestFileReadWritePermission
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.syrazo.nestle.ui.common.VideoActivity
import com.syrazo.nestle.ui.goods.GoodsDetailActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Systems
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp

/**
 * isFromGoods only decides whether an empty-list layout is installed, and curActivity is passed on
 * to init so the request objects exist before any row is bound.
 */
class MaterialAdapter(curActivity: FragmentActivity, resLayout: Int, isFromGoods: Boolean) : _BaseRecyclerAdapter<MaterialListEntity.Item>(resLayout) {
    /**
     * Assigned in init and used by every click handler for permission prompts, clipboard copies
     * and dialogs.
     */
    private lateinit var curActivity : FragmentActivity
    /**
     * Created in initRequest and posted with an article type and id on each download, with no
     * completion listener attached here.
     */
    lateinit var downloadCountData:LoadData<Void>
    lateinit var shareCountData:LoadData<Void>
    private lateinit var qrGoodsData: LoadData<WxGoodsEntity>
    /**
     * Its shared listener does nothing on completion, so each caller receives the result through
     * the callback passed to _refreshDataWithExtra.
     */
    lateinit var qrMaterialData: LoadData<MaterialQRCodeEntity>

    /**
     * Runs during construction, so all lateinit requests are assigned before bindViewHolder can
     * read them.
     */
    init {
        if(!isFromGoods)
            _setEmptyLayout(R.layout.layout_empty)
        init(curActivity)
    }

    private fun init(curActivity: FragmentActivity){
        this.curActivity = curActivity
        initRequest()
    }

    private fun initRequest(){
        shareCountData = LoadData(Api.AddShareCount, curActivity)
        downloadCountData = LoadData(Api.AddDownloadCount, curActivity)
        qrGoodsData = LoadData(Api.WxGoodsQR2,curActivity)
        // Any completed goods QR request opens the goods share dialog with the returned data,
        // wherever the request was started.
        qrGoodsData._setOnLoadingListener(object : SimpleProgressRequestListener<WxGoodsEntity>(curActivity){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<WxGoodsEntity>) {
                DialogUtils.showShareGoods(curActivity, result.data)
            }
        })
        qrMaterialData = LoadData(Api.WXMaterialQR,curActivity)
        qrMaterialData._setOnLoadingListener(object : SimpleProgressRequestListener<MaterialQRCodeEntity>(curActivity){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<MaterialQRCodeEntity>) {
            }
        })
    }

    /**
     * Rebinds every view state and listener on each call, because holders are recycled and earlier
     * rows may have left views visible or listeners set.
     */
    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: MaterialListEntity.Item) {
        // ASCII commas in the keywords are swapped for full-width ones, so "a,b" is shown as
        // "a，b".
        if(s.keyWord.isNullOrBlank()){
            holder.getView<TextView>(R.id.tv_tag)!!.visibility = View.GONE
        }else{
            holder.getView<TextView>(R.id.tv_tag)!!.visibility = View.VISIBLE
            holder.getView<TextView>(R.id.tv_tag)!!.text = s.keyWord.replace(",","，")
        }
        // A goods id of "0" counts as no linked goods, the same as blank.
        if(s.retailGoodsId.isNullOrBlank() || s.retailGoodsId=="0"){
            holder.getView<View>(R.id.layout_goods)!!.visibility = View.GONE
        }else{
            holder.getView<View>(R.id.layout_goods)!!.visibility = View.VISIBLE
            holder.getView<View>(R.id.layout_goods)!!.setOnClickListener { v ->
                if(s.tradeType=="1"){
                    if(UserInfoManager.isStoreMainAccount())
                        Intents.internalStartActivity(v.context, GoodsDetailActivity::class.java, "EXTRA-ID" to s.retailGoodsId)
                }else{
                    Intents.internalStartActivity(v.context, GoodsDetailActivity::class.java, "EXTRA-ID" to s.retailGoodsId)
                }
            }
            // A null cover URL loads null, so Glide shows the fallback drawable.
            Glide.with(holder.getView<View>(R.id.iv_image)!! as ImageView).load(s.goodsFrontCoverImage?.let { refererUrl(it) })
                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(4)))).
                error(R.drawable.round_gray_4_bg)
                    .placeholder(R.drawable.round_gray_4_bg)
                    .fallback(R.drawable.round_gray_4_bg))
                .into(holder.getView<View>(R.id.iv_image)!! as ImageView)
            holder.getView<TextView>(R.id.tv_name)!!.text = s.goodsName
            // For tradeType "1" the share icon behaves like the detail link instead of requesting
            // a goods QR code.
            if(s.tradeType=="1"){
                holder.getView<ImageView>(R.id.iv_share)!!.setImageResource(R.drawable.ic_share_car)
                holder.getView<ImageView>(R.id.iv_share)!!.setOnClickListener {v->
                    if(UserInfoManager.isStoreMainAccount())
                        Intents.internalStartActivity(v.context,GoodsDetailActivity::class.java,"EXTRA-ID" to s.retailGoodsId)
                }
            }else{
                holder.getView<ImageView>(R.id.iv_share)!!.setImageResource(R.drawable.ic_share_goods)
                holder.getView<ImageView>(R.id.iv_share)!!.setOnClickListener {
                    // The result is handled by the listener set in initRequest, which opens the
                    // goods share dialog.
                    qrGoodsData._refreshData("goodsBatchId" to s.goodsBatchId,
                        "goodsId" to s.retailGoodsId,
                        "buyCount" to "1",
                        "shareType" to "2")
                }
            }

        }

        // With a channel QR code the stats line adds visitor and visit counts. Either way the line
        // shows only once downloadTimes is above zero.
        if(s.isShowQrCode == 1){//显示渠道码

            if(s.downloadTimes>0){
                holder.getView<TextView>(R.id.tv_data)!!.visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_data)!!.text = "下载次数："+s.downloadTimes+"     访问人数："+s.accessTimes+"     访问次数："+s.accessNumberTimes
            }else {
                holder.getView<TextView>(R.id.tv_data)!!.visibility = View.GONE
            }
        }else{
            if(s.downloadTimes>0){
                holder.getView<TextView>(R.id.tv_data)!!.visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tv_data)!!.text = "下载次数："+s.downloadTimes
            }else {
                holder.getView<TextView>(R.id.tv_data)!!.visibility = View.GONE
            }
        }
        // The downloaded badge follows the same downloadTimes > 0 rule as the stats line.
        if(s.downloadTimes>0){
            holder.getView<View>(R.id.tv_downloaded)!!.visibility = View.VISIBLE
        }else{
            holder.getView<View>(R.id.tv_downloaded)!!.visibility = View.GONE
        }
        val tvMessage = holder.getView<TextView>(R.id.tv_message)!!
        // The title is copied to the clipboard on download and share, and it is the text that is
        // clipped below.
        val title = s.articleTitle

        // View type 0 builds a grid of the item's images, and type 1 builds a one-tile adapter
        // holding the video cover.
        val adapter =  if(__getItemViewType(position)==0){
            object: _BaseRecyclerAdapter<String>(R.layout.item_grid_material_image, s.imageList){
                override fun bindViewHolder(holder:_ViewHolder, position_img: Int, imgUrl: String?) {
                    Glide.with(holder.getView<View>(R.id.iv_image)!! as ImageView)
                        .load(imgUrl?.let { refererUrl(it) })
                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(4)))).error(R.drawable.round_gray_4_bg)
                            .placeholder(R.drawable.round_gray_4_bg)
                            .fallback(R.drawable.round_gray_4_bg))
                        .into(holder.getView<View>(R.id.iv_image)!! as ImageView)
                    // the full image count, not the collapsed one from getItemCount()
                    if(position_img==2 && !tvMessage.isSelected && super.getItemCount()>3){
                        // With 7 images and the text collapsed, only 3 tiles show, and the third
                        // is overlaid with "+4".
                        holder.getView<View>(R.id.layout_count)!!.visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_count)!!.text = "+"+(super.getItemCount()-3)
                        holder.getView<TextView>(R.id.tv_count)!!.setOnClickListener {
                            // Marking tvMessage selected is the expand flag, and notifying makes
                            // getItemCount return all images.
                            if(!tvMessage.isSelected) {
                                tvMessage.isSelected = true
                                notifyDataSetChanged()
                            }
                        }
                    }else{
                        // Clears the overlay and its listener, so a recycled tile does not keep a
                        // stale "+N" badge.
                        holder.getView<View>(R.id.layout_count)!!.visibility = View.GONE
                        holder.getView<TextView>(R.id.tv_count)!!.setOnClickListener(null)
                    }
                    // The viewer gets the full image list and the tapped index, even while the
                    // grid is collapsed.
                    holder.getView<View>(R.id.iv_image)!!.setOnClickListener { v->
                        Intents.internalStartActivity(v.context,
                            PhotoViewActivity::class.java,
                            "SFSAFAFS" to s.imageList,
                            "ASDFASDFASF" to position_img)
                    }
                }
                /**
                 * While the text is collapsed at most 3 tiles are shown, so 2 images show 2 and 7
                 * show 3.
                 */
                override fun getItemCount(): Int {
                    return if(!tvMessage.isSelected) Math.min(3,super.getItemCount()) else super.getItemCount()
                }
            }
        }else {
            // The list always has one entry, even when the cover is null, so this adapter is never
            // empty and its one tile shows the fallback.
            object: _BaseRecyclerAdapter<String>(R.layout.item_grid_material_video,  mutableListOf(s.frontCoverImage)){
                override fun bindViewHolder(holder:_ViewHolder, position_img: Int, imgUrl: String?) {
                    Glide.with(holder.getView<View>(R.id.iv_image)!! as ImageView)
                        .load(imgUrl?.let { refererUrl(it) })
                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(4)))).error(R.drawable.round_gray_4_bg)
                            .placeholder(R.drawable.round_gray_4_bg)
                            .fallback(R.drawable.round_gray_4_bg))
                        .into(holder.getView<View>(R.id.iv_image)!! as ImageView)
                    // Tapping anywhere on the tile plays the video.
                    holder.rootView.setOnClickListener { v->
                        Intents.internalStartActivity(v.context,
                            VideoActivity::class.java,
                            "SFSAFAFS" to s.videoUrl)
                    }
                }
            }
        }
        if(__getItemViewType(position)==0){
            holder.getView<View>(R.id.tv_download)!!.setOnClickListener {
                // Counting, copying and the dialog all run only inside the permission callback.
                curActivity.requestFileReadWritePermission {
                    downloadCountData._refreshData("articleType" to "IMAGE","articleId" to s.id)
                    _Systems.copy(curActivity,title)
                    // With a channel QR code the dialog waits for the QR request, and the count is
                    // raised only when that request returns a result.
                    if(s.isShowQrCode == 1){
                        if(s.tradeType=="1"){
                            // tradeType "1" requests the material QR code without a goodsId, while
                            // other trade types also send the retail goods id.
                            qrMaterialData._refreshDataWithExtra({result ->
                                s.downloadTimes++
                                DialogUtils.showMaterialShareOrDownload(curActivity,0,s,result.data)
                                // The captured position is the one from this bind, so the notify
                                // refreshes the stats line and the badge for that row.
                                this@MaterialAdapter.notifyItemChanged(position)
                            },"articleId" to s.id,
                                "qrCodeSize" to s.qrCodeSize)
                        }else{
                            qrMaterialData._refreshDataWithExtra({result ->
                                s.downloadTimes++
                                this@MaterialAdapter.notifyItemChanged(position)
                                DialogUtils.showMaterialShareOrDownload(curActivity,0,s,result.data)
                            },"articleId" to s.id,
                                "qrCodeSize" to s.qrCodeSize,
                                "goodsId" to s.retailGoodsId)

                        }

                    }else{
                        // Without a QR code the dialog opens right away with no QR data, and
                        // downloadTimes is not raised locally.
                        DialogUtils.showMaterialShareOrDownload(curActivity,0,s,null)
                    }
                }
            }
            holder.getView<View>(R.id.tv_share)!!.setOnClickListener {
                _Systems.copy(curActivity,title)
                // The type chosen in the share dialog is passed through unchanged to the final
                // share or download dialog.
                DialogUtils.showShareMaterial(curActivity){type->
                    shareCountData._refreshData("articleType" to "IMAGE","articleId" to s.id)
                    if(s.isShowQrCode == 1){
                        if(s.tradeType=="1"){
                            qrMaterialData._refreshDataWithExtra({result ->
                                DialogUtils.showMaterialShareOrDownload(curActivity,type,s,result.data)
                            },"articleId" to s.id,
                                "qrCodeSize" to s.qrCodeSize)
                        }else{
                            qrMaterialData._refreshDataWithExtra({result ->
                                DialogUtils.showMaterialShareOrDownload(curActivity,type,s,result.data)
                            },"articleId" to s.id,
                                "qrCodeSize" to s.qrCodeSize,
                                "goodsId" to s.retailGoodsId)
                        }

                    }else{
                        DialogUtils.showMaterialShareOrDownload(curActivity,type,s,null)
                    }
                }
            }
        }else{
            holder.getView<View>(R.id.tv_download)!!.setOnClickListener {
                curActivity.requestFileReadWritePermission {
                    downloadCountData._refreshData("articleType" to "IMAGE","articleId" to s.id)
                    _Systems.copy(curActivity,title)
                    // Video downloads raise the local count at once, before the download dialog
                    // opens.
                    s.downloadTimes++
                    this@MaterialAdapter.notifyItemChanged(position)
                    DialogUtils.showVideoDownload(curActivity,s.videoUrl,false)
                }
            }
            holder.getView<View>(R.id.tv_share)!!.setOnClickListener {
                _Systems.copy(curActivity,title)
                DialogUtils.showShareMaterial(curActivity){type->
                    shareCountData._refreshData("articleType" to "IMAGE","articleId" to s.id)
                    // Type 1 calls shareVideo with 0 and type 2 with 1. Any other type only
                    // records the share count.
                    when(type){
                        1 -> WXUtils.shareVideo(curActivity,s,0)
                        2 -> WXUtils.shareVideo(curActivity,s,1)
                    }
                }
            }
        }
        // A new nested adapter is attached on every bind, so expand state comes only from
        // tvMessage and not from an old adapter.
        holder.getView<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
        // An image item with an empty image list hides the grid completely.
        if(adapter._isEmpty()){
            holder.getView<RecyclerView>(R.id.recyclerView)!!.visibility = View.GONE
        }else{
            holder.getView<RecyclerView>(R.id.recyclerView)!!.visibility = View.VISIBLE
        }


        // Clips the title to 4 lines with expand and collapse labels. The nested adapter is passed
        // in as well, since the expand state is shared with the grid.
        tvMessage.clipExpandToTextView(adapter,title,4,"  全文","  收起",s,Color.parseColor("#131313"))
    }

    /**
     * Only fileType "2" counts as video. Any other value, including null, is treated as an image
     * item.
     */
    override fun __getItemViewType(position:Int):Int{
        return if(getItem(position).fileType=="2") 1 else 0
    }
}
