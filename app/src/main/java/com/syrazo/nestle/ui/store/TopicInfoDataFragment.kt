/*
 * Shows a store's view of one topic campaign: a cover image, either statistics or a message
 * depending on status, and a ranked list of shops. onViewCreated builds the ranking adapter first,
 * then sets up three loaders, then draws whatever topic data it already holds. The ranking loader
 * fills the adapter using the topic's assistId. Tapping a row's info view loads that store's
 * details and opens TopicInfoDialog with them. When the topic loader completes, it replaces the
 * held data and draws again.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.TopicInfoEntity
import com.syrazo.nestle.entity.TopicRankEntity
import com.syrazo.nestle.entity.TopicStoreInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.syrazo.nestle.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.Intents

@Deprecated("未使用")
class TopicInfoDataFragment : BaseFragment() {
    /**
     * Topic being shown. It may be assigned before the view exists and is replaced by the topic
     * loader's result; initData draws nothing while it is null.
     */
    var data:TopicInfoEntity? = null
    private lateinit var adapter:_BaseRecyclerAdapter<TopicRankEntity.Item>
    /**
     * Public and created in initRequest. This class never starts it itself, but its listener
     * stores the result and redraws.
     */
    lateinit var loadData: LoadData<TopicInfoEntity>

    /**
     * Its list listener feeds rows into adapter and drives the refresh layout.
     */
    private lateinit var rankData:LoadData<TopicRankEntity>

    private lateinit var storeInfoData:LoadData<TopicStoreInfoEntity>
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_topic_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first: initRequest passes the lateinit adapter to the ranking
        // listener, so the reverse order would throw UninitializedPropertyAccessException.
        initView()
        initRequest()
        // Draws any data assigned before the view existed; if data is still null, drawing waits
        // for the topic loader.
        initData()
    }
    private fun initRequest() {
        storeInfoData = LoadData(Api.TopicStoreInfo, this)
        storeInfoData._setOnLoadingListener(object :SimpleRequestListener<TopicStoreInfoEntity>(){
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<TopicStoreInfoEntity>
            ) {
                // Only a non-null store result opens the dialog, passed as the intent extra.
                if(result.data != null) {
                    Intents.internalStartActivity(this@TopicInfoDataFragment, TopicInfoDialog::class.java, arrayOf("SFSAFAFSA" to result.data))
                }
            }

            // Errors are ignored, so a failed detail request leaves the screen unchanged.
            override fun onLoadError(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<TopicStoreInfoEntity>?,
                isAPIError: Boolean, msg: String?
            ) {
            }

        })

        loadData = LoadData(Api.TopicInfo, this)
        loadData._setOnLoadingListener(object : SimpleRequestListener<TopicInfoEntity>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<TopicInfoEntity>
            ) {
                // Overwrites data even with a null result; initData then returns at once, and the
                // earlier views stay as drawn.
                this@TopicInfoDataFragment.data = result.data
                this@TopicInfoDataFragment.initData()
            }
        })
        rankData = LoadData(Api.TopicRank, this)
        val smartRefreshLayout = requireView().findViewById<View>(R.id.smartRefreshLayout)
        // The found View is cast, so the layout must declare smartRefreshLayout as a
        // SmartRefreshLayout, or this throws ClassCastException.
        rankData._setOnLoadingListener(object : SimpleListRequestListener<TopicRankEntity>(smartRefreshLayout as SmartRefreshLayout, rankData, adapter) {
            fun onLoadSuccess(list: List<TopicRankEntity.Item>?, isLoadMore: Boolean) {

            }
        })
        // Starts the ranking request at once with the assistId held now, which is null if data is
        // unset. The topic listener only redraws and does not re-run this request.
        rankData._refreshData( "assistId" to data?.assistId)
    }
    private fun initView() {
        (requireView().findViewById<TextView>(R.id.tv_info)).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<TopicRankEntity.Item>(R.layout.item_list_topic_rank) {
            // p1 is the adapter position. Positions 0 to 2 show the rank_1/2/3 images, and any
            // later position shows p1 + 1, so position 3 reads "4". Every branch sets both views'
            // visibility because holders are recycled across positions.
            override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: TopicRankEntity.Item) {
                when(p1){
                    0 -> {
                        (holder.getView<TextView>(R.id.tv_index)).visibility = View.GONE
                        (holder.getView<ImageView>(R.id.iv_index)).visibility = View.VISIBLE
                        (holder.getView<ImageView>(R.id.iv_index)).setImageResource(R.drawable.ic_rank_1)
                    }
                    1 -> {
                        (holder.getView<TextView>(R.id.tv_index)).visibility = View.GONE
                        (holder.getView<ImageView>(R.id.iv_index)).visibility = View.VISIBLE
                        (holder.getView<ImageView>(R.id.iv_index)).setImageResource(R.drawable.ic_rank_2)
                    }
                    2 -> {
                        (holder.getView<TextView>(R.id.tv_index)).visibility = View.GONE
                        (holder.getView<ImageView>(R.id.iv_index)).visibility = View.VISIBLE
                        (holder.getView<ImageView>(R.id.iv_index)).setImageResource(R.drawable.ic_rank_3)
                    }
                    else -> {
                        (holder.getView<TextView>(R.id.tv_index)).visibility = View.VISIBLE
                        (holder.getView<TextView>(R.id.tv_index)).text = (p1 + 1).toString()
                        (holder.getView<ImageView>(R.id.iv_index)).visibility = View.GONE
                    }
                }
                // Highlights the signed-in store's row. If getStore() returns null, the comparison
                // is against null, so only a row with a null shopId is highlighted.
                if (s.shopId == UserInfoManager.getStore()?.id) {
                    (holder.getView<View>(R.id.layout_lines)).setBackgroundResource(R.drawable.round_blue_light_7_bg)
                } else {
                    (holder.getView<View>(R.id.layout_lines)).setBackgroundResource(R.color.white)
                }
                (holder.getView<TextView>(R.id.tv_name)).text = s.shopName
                (holder.getView<TextView>(R.id.tv_likes)).text = s.likes
                (holder.getView<TextView>(R.id.tv_info)).setOnClickListener {
                    // The detail request is keyed by the row's id, not its shopId; storeInfoData's
                    // listener then opens the dialog.
                    storeInfoData._refreshData( "id" to s.id)
                }
            }
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerViewRank)
        recyclerView.adapter = adapter
    }

    /**
     * Called from onViewCreated and again after each topic load. It uses requireView throughout,
     * so it may only run while the view exists.
     */
    private fun initData() {
        if(data ==null)return
        (requireView().findViewById<ImageView>(R.id.iv_image)).let {view->
            Glide.with(view).load(data?.frontCoverImage?.refererUrl()).apply(
                RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp)))
            ).into(view)
        }
        when{
            // Statuses "1" and "2" show the same statistics when signUpFlag is "1" and differ only
            // in the empty-state text. Any other status than "1", "2" or "3" leaves visibility as
            // last set.
            data?.status == "1"-> {//进行中
                if(data?.signUpFlag == "1"){
                    (requireView().findViewById<LinearLayout>(R.id.layout_data)).visibility = View.VISIBLE
                    (requireView().findViewById<LinearLayout>(R.id.layout_rank)).visibility = View.VISIBLE
                    (requireView().findViewById<TextView>(R.id.layout_empty)).visibility = View.GONE
                    (requireView().findViewById<TextView>(R.id.tv_count)).text = data?.views
                    (requireView().findViewById<TextView>(R.id.tv_likes)).text = data?.likes
                    (requireView().findViewById<TextView>(R.id.tv_rank)).text = data?.ranking
                }else{
                    (requireView().findViewById<LinearLayout>(R.id.layout_data)).visibility = View.GONE
                    (requireView().findViewById<LinearLayout>(R.id.layout_rank)).visibility = View.GONE
                    (requireView().findViewById<TextView>(R.id.layout_empty)).visibility = View.VISIBLE
                    (requireView().findViewById<TextView>(R.id.layout_empty)).text = "暂未解锁活动，\n快去上传陈列照片解锁活动吧~"
                }
            }
            data?.status == "2"-> {//已结束
                if(data?.signUpFlag == "1"){
                    (requireView().findViewById<LinearLayout>(R.id.layout_data)).visibility = View.VISIBLE
                    (requireView().findViewById<LinearLayout>(R.id.layout_rank)).visibility = View.VISIBLE
                    (requireView().findViewById<TextView>(R.id.layout_empty)).visibility = View.GONE
                    (requireView().findViewById<TextView>(R.id.tv_count)).text = data?.views
                    (requireView().findViewById<TextView>(R.id.tv_likes)).text = data?.likes
                    (requireView().findViewById<TextView>(R.id.tv_rank)).text = data?.ranking
                }else{
                    (requireView().findViewById<LinearLayout>(R.id.layout_data)).visibility = View.GONE
                    (requireView().findViewById<LinearLayout>(R.id.layout_rank)).visibility = View.GONE
                    (requireView().findViewById<TextView>(R.id.layout_empty)).visibility = View.VISIBLE
                    (requireView().findViewById<TextView>(R.id.layout_empty)).text = "活动已结束，请期待下次活动!"
                }
            }
            data?.status == "3" -> {//未开始
                (requireView().findViewById<LinearLayout>(R.id.layout_data)).visibility = View.GONE
                (requireView().findViewById<LinearLayout>(R.id.layout_rank)).visibility = View.GONE
                (requireView().findViewById<TextView>(R.id.layout_empty)).visibility = View.VISIBLE
                (requireView().findViewById<TextView>(R.id.layout_empty)).text = "活动未开始，敬请期待~"
            }
        }
    }

    /**
     * Only the fragment's own tv_info is routed here; row tv_info views have their own lambdas. It
     * forwards the current data, which may be null.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.tv_info -> {
                Intents.internalStartActivity(this, TopicLikesActivity::class.java, arrayOf("SFSAFAFS" to data))
            }
        }
    }

    var isFirst = true
}
