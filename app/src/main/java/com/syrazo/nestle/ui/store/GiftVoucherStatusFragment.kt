/*
 * Shows a pull-to-refresh list of gift vouchers filtered by one usage status, taken from the
 * fragment's "index" argument (1 unused, 2 used, 3 expired). After the view is inflated, initView
 * builds the row adapter and attaches it to the RecyclerView. Then initRequest wires a LoadData
 * for Api.GiftingList to the refresh layout and that adapter, and starts the first load with the
 * matching status. The index also decides whether each row shows a verification date or an expiry
 * date. Each row's remark expanded state is kept on its data item, so it survives row recycling.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.GiftingListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._TextViews
import com.zhusx.core.utils._Views
import com.zhusx.kotlin.dp

/**
 * 使用状态
 * 1：未使用，2：已使用，3：已过期
 */
@Deprecated("未使用")
class GiftVoucherStatusFragment : BaseFragment() {

    /**
     * Created in initView. initRequest then hands it to the list listener, so initView must run
     * first or this lateinit is read before it is assigned.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<GiftingListEntity.Item>

    private lateinit var loadData: LoadData<GiftingListEntity>

    /**
     * Kept in the arguments bundle, so it is restored when the fragment is recreated. Reads fall
     * back to 1 when there are no arguments or no key, and the setter creates the bundle if none
     * exists yet.
     */
    var index: Int
        get() = arguments?.getInt("index", 1) ?: 1
        set(value) {
            (arguments ?: Bundle().also { arguments = it }).putInt("index", value)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_list_refresh, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<GiftingListEntity.Item>(R.layout.item_list_gift2) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GiftingListEntity.Item) {
                // 礼品券图片
                val imageView = holder.getView<ImageView>(R.id.iv_image)
                // CenterCrop runs before RoundedCorners, so the corners are cut from the already
                // cropped bitmap.
                Glide.with(imageView)
                    .load(item.giftImg?.let { refererUrl(it) })
                    .apply(
                        RequestOptions.bitmapTransform(
                            MultiTransformation(
                                CenterCrop(),
                                RoundedCorners(8.dp)
                            )
                        )
                    )
                    .into(imageView)

                // 名称
                holder.getView<TextView>(R.id.tv_name).text = item.voucherName

                // 手机号
                holder.getView<TextView>(R.id.tv_phone).text = "会员手机号：${item.receivePhone ?: "暂无"}"

                // 时间
                holder.getView<TextView>(R.id.tv_date).text = "领取时间：" + item.createTime

                // Used vouchers (index 2) show the verification date; unused and expired ones show
                // the expiry date instead.
                if (index == 2) {
                    holder.getView<TextView>(R.id.tv_validDate).text = "核销时间：" + item.verifyDate
                } else {
                    holder.getView<TextView>(R.id.tv_validDate).text = "失效时间：" + item.expirationTime
                }

                // 备注
                val messageView = holder.getView<TextView>(R.id.tv_message)
                // Reset before measuring, since a reused holder may still carry the one-line limit
                // from a collapsed row.
                messageView.maxLines = Int.MAX_VALUE
                messageView.text = item.remarks
                // The expand arrow appears only when the remark needs more than one line at the
                // measured width. Short remarks hide the arrow and keep no line limit.
                if (_TextViews.getTextViewLine(messageView, _Views.getWidth(requireActivity())) > 1) {
                    holder.getView<ImageView>(R.id.iv_more).visibility = View.VISIBLE
                    holder.getView<ImageView>(R.id.iv_more).isSelected = item.isOpen
                    if (item.isOpen) {
                        messageView.maxLines = Int.MAX_VALUE
                    } else {
                        messageView.maxLines = 1
                    }
                    // 展开更多
                    holder.getView<ImageView>(R.id.iv_more).setOnClickListener {
                        // The open flag lives on the data item, so rebinding this position redraws
                        // the row with the new line limit and arrow state.
                        item.isOpen = !item.isOpen
                        notifyItemChanged(position)
                    }
                } else {
                    holder.getView<ImageView>(R.id.iv_more).visibility = View.GONE
                }
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "暂无礼品券记录"
                holder.getView<TextView>(R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_coupon,0,0)
            }

            override fun getEmptyLayoutResource() = R.layout.layout_empty

        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
    }

    private fun initRequest() {
        loadData = LoadData(Api.GiftingList, this)
        val smartRefreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        refreshData()
    }

    private fun refreshData() {
        // Values other than 1, 2 or 3 match no branch, so no refresh is started.
        when (index) {
            1 -> {
                loadData._refreshData("status" to "1")
            }
            2 -> {
                loadData._refreshData("status" to "2")
            }
            3 -> {
                loadData._refreshData("status" to "3")
            }

        }
    }

}
