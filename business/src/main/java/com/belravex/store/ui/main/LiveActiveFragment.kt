/*
 * Shows one of two lists of live rooms, picked by the type argument: type 0 loads Api.LiveList
 * into detail rows, and any other value loads Api.LiveApplyList into share rows. onViewCreated
 * picks the branch. Each branch builds its own adapter and LoadData and joins them through a
 * SimpleListRequestListener tied to the layout's SmartRefreshLayout. Opening LiveDetailActivity
 * uses request code 55, and an OK result under that code makes the list refresh itself again.
 */
package com.belravex.store.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseFragment
import com.belravex.store.entity.active.LiveListEntity
import com.belravex.store.entity.active.LiveListEntity.Item
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.statistics.Key
import com.belravex.store.statistics.YOStatService
import com.belravex.store.ui.active.LiveDetailActivity
import com.belravex.store.utils.DialogUtils
import com.belravex.store.widget.dialog.LiveShareDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals

class LiveActiveFragment : BaseFragment() {

    /**
     * Both fields are lateinit and set only by initApply or initList, so they must not be read
     * before onViewCreated has run.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<LiveListEntity.Item>
    private lateinit var loadData: LoadData<LiveListEntity>

    /**
     * Set only in initList, so only the share branch may touch it.
     */
    private lateinit var shareDialog: LiveShareDialog

    /**
     * Kept in the arguments Bundle, not in a field, so the value survives when the system
     * recreates the fragment. It reads 0 when no arguments exist, and the setter creates the
     * Bundle on first write.
     */
    var type: Int
        get() = arguments?.getInt("type") ?: 0
        set(value) {
            (arguments ?: Bundle().also { arguments = it }).putInt("type", value)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only 0 takes the initApply path, so the pager's page 1, or any other number, gets
        // initList.
        if (type == 0) {
            initApply()
        } else {
            initList()
        }
    }

    private fun initApply() {
        adapter = object : _BaseRecyclerAdapter<Item>(R.layout.item_list_live) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: Item) {
                holder.getView<ImageView>(R.id.iv_image).let {
                    Glide.with(it).load(s.feedsImg).apply(RequestOptions.bitmapTransform(RoundedCorners(it.context.dip(8)))).into(it)
                }
                holder.getView<TextView>(R.id.tv_title).text = s.name
                holder.getView<TextView>(R.id.tv_desc).text = s.introduce
                holder.getView<View>(R.id.tv_detail).setOnClickListener {
                    // Request code 55 must match the check in onActivityResult, or returning from
                    // the detail screen won't refresh the list.
                    startActivityForResult(AnkoInternals.createIntent(requireActivity(), LiveDetailActivity::class.java, arrayOf("EXTRA-ID" to s.roomCode)), 55)
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        // The view is non-null here because this runs from onViewCreated.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        loadData = LoadData(Api.LiveList, this)
        // The listener gets the refresh layout, the loader and the adapter, so pull-to-refresh and
        // load results can reach the list. _refreshData then starts the first load.
        loadData._setOnLoadingListener(SimpleListRequestListener(view!!.findViewById(R.id.smartRefreshLayout), loadData, adapter))
        loadData._refreshData()
    }

    private fun initList() {
        shareDialog = LiveShareDialog(activity!!)
        adapter = object : _BaseRecyclerAdapter<Item>(R.layout.item_list_live_share) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: Item) {
                holder.getView<ImageView>(R.id.iv_image).let {
                    Glide.with(it).load(s.feedsImg).apply(RequestOptions.bitmapTransform(RoundedCorners(it.context.dip(8)))).into(it)
                }
                holder.getView<TextView>(R.id.tv_title).text = s.name
                holder.getView<TextView>(R.id.tv_desc).text = s.introduce
                holder.getView<View>(R.id.tv_detail).setOnClickListener {
                    YOStatService.post(Key.ShareLive)
                    // Visitors are sent to the register dialog and never reach the share dialog.
                    if (UserInfoManager.isVisitor) DialogUtils.showVisitorsToRegister(activity!!)
                    else {
                        // Sharing is allowed only when verifyStatus equals "10". Any other value,
                        // or a null store, shop or status, shows the toast instead.
                        when (UserInfoManager.vStore?.shopVO?.verifyStatus) {
                            "10" -> {
                                shareDialog.setData(s.roomCode, true)
                            }
                            else -> showToast("抱歉，您的门店正在审核中，该功能暂不可用，如有问题，请联系客服处理")
                        }
                    }
                }
                // In this branch a tap anywhere on the row opens the detail screen, while
                // tv_detail is kept for sharing.
                holder.rootView.setOnClickListener {
                    startActivityForResult(AnkoInternals.createIntent(requireActivity(), LiveDetailActivity::class.java, arrayOf("EXTRA-ID" to s.roomCode)), 55)
                }
            }
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        loadData = LoadData(Api.LiveApplyList, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(view!!.findViewById(R.id.smartRefreshLayout), loadData, adapter))
        loadData._refreshData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the OK result and request code 55 must match. Cancelled returns or other request
        // codes leave the list alone.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 55) {
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
            }
        }
    }
}
