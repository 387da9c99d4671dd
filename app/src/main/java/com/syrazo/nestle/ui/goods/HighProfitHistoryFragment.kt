/*
 * Shows one history list for a single status. The host sets status, which picks one of four row
 * binders in initView and is sent as the "status" parameter on every load of
 * Api.HighProfitHistory. onViewCreated must run initView before initRequest, because the refresh
 * listener is built around the adapter. The list reloads each time the fragment is shown, and
 * status survives recreation through the saved-state bundle.
 */
package com.syrazo.nestle.ui.goods

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.ControlHistoryEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Doubles
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import kotlinx.android.synthetic.main.fragment_list_refresh.*

class HighProfitHistoryFragment : BaseFragment() {

    // Assigned by the host before attachment; stays null in a fragment the system recreated, so
    // onViewCreated falls back to the saved bundle.
    var status: String? = null
    // One of four adapters chosen by status in initView, then shared with the refresh listener in
    // initRequest.
    private lateinit var adapter: _BaseRecyclerAdapter<ControlHistoryEntity.Item>
    // Created once in initRequest and reused by every refreshData call.
    private lateinit var loadData: LoadData<ControlHistoryEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_list_refresh, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A status set by the host wins; the bundle is read only when none was set, as after the
        // system recreates this fragment.
        if (status == null) status = savedInstanceState?.getString("status")
        initView()
        initRequest()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with the restore in onViewCreated under the same "status" key.
        outState.putString("status", status)
    }

    private fun initRequest() {
        loadData = LoadData(Api.HighProfitHistory, this)
        // The listener receives the refresh layout, the loader and the adapter together, so the
        // adapter must already exist when this runs.
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
    }

    /** Two decimals for a numeric price; blank gives "", unparsable text is shown as it is. */
    private fun formatPrice(value: String?): String {
        if (value.isNullOrBlank()) return ""
        return value.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: value
    }

    private fun initView() {
        // Statuses "2" and "1" bind rows with item_list_profit_history_1, while "0" and "-1" use
        // item_list_profit_history_2. A null status is compared as an empty string.
        when (status ?: "") {
            "2" -> adapter = object : _BaseRecyclerAdapter<ControlHistoryEntity.Item>(R.layout.item_list_profit_history_1) {
                override fun getEmptyLayoutResource() = R.layout.layout_empty

                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ControlHistoryEntity.Item) {
                    holder.getView<ImageView>(R.id.iv_image).run {
                        // Glide applies CenterCrop first and RoundedCorners second, so the corners
                        // are rounded on the cropped bounds, with a radius of 10 dp.
                        Glide.with(this).load(s.frontCoverImage?.refererUrl()).apply(bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(10.dp())))).into(this)
                    }
                    holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                    holder.getView<TextView>(R.id.tv_market).apply {
                        // In this binder tv_market carries priceB2bOriginal after the 原价 label,
                        // and tv_price carries price.
                        text = "原价¥${formatPrice(s.priceB2bOriginal)}"
                    }
                    holder.getView<TextView>(R.id.tv_price).apply {
                        text = "¥${formatPrice(s.price)}"
                    }
                    holder.getView<TextView>(R.id.tv_message).setText("申请时间：${s.createTime}")
                    holder.getView<TextView>(R.id.tv_message2).apply {
                        visibility = View.GONE
                    }
                    holder.getView<TextView>(R.id.tv_message3).apply {
                        visibility = View.GONE
                    }
                    holder.getView<View>(R.id.layout_goods).setOnClickListener {
                    }
                }
            }
            "1" -> adapter = object : _BaseRecyclerAdapter<ControlHistoryEntity.Item>(R.layout.item_list_profit_history_1) {
                override fun getEmptyLayoutResource() = R.layout.layout_empty

                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ControlHistoryEntity.Item) {
                    holder.getView<ImageView>(R.id.iv_image).run {
                        Glide.with(this).load(s.frontCoverImage?.refererUrl()).apply(bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(10.dp())))).into(this)
                    }
                    holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                    // This binder hides the original-price line and fills the three message lines
                    // with auditTimeStr, end and remarks.
                    holder.getView<TextView>(R.id.tv_market).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_price).apply {
                        text = "¥${formatPrice(s.price)}"
                    }
                    holder.getView<TextView>(R.id.tv_message).setText("审核时间：${s.auditTimeStr}")
                    holder.getView<TextView>(R.id.tv_message2).apply {
                        // Visibility is set on every bind, so each row shows these lines whatever
                        // state its views held before.
                        visibility = View.VISIBLE
                        text = "失效时间：${s.end}"
                    }
                    holder.getView<TextView>(R.id.tv_message3).apply {
                        visibility = View.VISIBLE
                        text = "备注信息：${s.remarks}"
                    }
                    holder.getView<View>(R.id.layout_goods).setOnClickListener {
                    }
                }
            }
            "0" -> adapter = object : _BaseRecyclerAdapter<ControlHistoryEntity.Item>(R.layout.item_list_profit_history_2) {
                override fun getEmptyLayoutResource() = R.layout.layout_empty

                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ControlHistoryEntity.Item) {
                    holder.getView<ImageView>(R.id.iv_image).run {
                        Glide.with(this).load(s.frontCoverImage?.refererUrl()).apply(bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(10.dp())))).into(this)
                    }
                    holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                    // For this status the single price line shows priceB2bOriginal, not price.
                    holder.getView<TextView>(R.id.tv_price).apply {
                        text = "¥${formatPrice(s.priceB2bOriginal)}"
                    }
                    holder.getView<TextView>(R.id.tv_message).setText("驳回时间：${s.auditTimeStr}")
                    holder.getView<TextView>(R.id.tv_message2).apply {
                        visibility = View.VISIBLE
                        text = "备注信息：${s.remarks}"
                    }
                    holder.getView<View>(R.id.layout_goods).setOnClickListener {
                        // Opens GoodsDetailActivity with the row's goodsId under EXTRA-ID and
                        // goodsBatchId under EXTRA-SUB_ID. Only the "0" and "-1" binders start
                        // anything on click.
                        Intents.internalStartActivity(this@HighProfitHistoryFragment, GoodsDetailActivity::class.java, arrayOf<Pair<String, Any?>>("EXTRA-ID" to s.goodsId, "EXTRA-SUB_ID" to s.goodsBatchId))
                    }
                }
            }
            "-1" -> adapter = object : _BaseRecyclerAdapter<ControlHistoryEntity.Item>(R.layout.item_list_profit_history_2) {
                override fun getEmptyLayoutResource() = R.layout.layout_empty

                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ControlHistoryEntity.Item) {
                    holder.getView<ImageView>(R.id.iv_image).run {
                        Glide.with(this).load(s.frontCoverImage?.refererUrl()).apply(bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(10.dp())))).into(this)
                    }
                    holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                    holder.getView<TextView>(R.id.tv_price).apply {
                        text = "¥${formatPrice(s.priceB2bOriginal)}"
                    }
                    // For this status tv_message shows the end time, and no remarks line is shown.
                    holder.getView<TextView>(R.id.tv_message).setText("失效时间：${s.end}")
                    holder.getView<TextView>(R.id.tv_message2).apply {
                        visibility = View.GONE
                    }
                    // tv_noStock is hidden only in this binder; the "0" binder leaves it as
                    // inflated.
                    holder.getView<View>(R.id.tv_noStock).visibility = View.GONE
                    holder.getView<View>(R.id.layout_goods).setOnClickListener {
                        Intents.internalStartActivity(this@HighProfitHistoryFragment, GoodsDetailActivity::class.java, arrayOf<Pair<String, Any?>>("EXTRA-ID" to s.goodsId, "EXTRA-SUB_ID" to s.goodsBatchId))
                    }
                }
            }
        }
        // This must be set before initRequest, which passes the same adapter to the refresh
        // listener.
        recyclerView.adapter = adapter
    }

    override fun onShowFragment(isFirst: Boolean) {
        // Reloads on every show, whether or not isFirst is set, so switching back to a tab fetches
        // the list again.
        refreshData()
    }

    private fun refreshData() {
        // Sends status as the "status" parameter; the pair carries null when status was never set.
        loadData._refreshDataWithQueue("status" to status)
    }
}
