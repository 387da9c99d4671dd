/*
 * Builds the "mine" page as it appears to a user who is not logged in. It fills in fixed guest
 * labels and attaches this fragment as the click listener of nine header views. It also fills two
 * grids, one with three entries and one with four, sharing one item layout. Whichever header view
 * or grid item is tapped, the result is the visitor login dialog, shown either from onClick or
 * from the listener set on each grid row.
 */
package com.syrazo.nestle.ui.main.temp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.ItemClass
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.ui.order.AddressActivity
import com.syrazo.nestle.ui.user.BankAccountActivity
import com.syrazo.nestle.ui.user.CouponActivity
import com.syrazo.nestle.ui.user.HelpActivity
import com.syrazo.nestle.ui.user.ProtocolActivity
import com.syrazo.nestle.ui.user.SettingActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class TempMineFragment : BaseFragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs here rather than in onCreateView because requireView() throws until
        // onCreateView has returned the inflated view.
        initView()
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tv_name).text = "游客状态，请先登录"
        requireView().findViewById<TextView>(R.id.tv_loginName).text = "游客您好~"

        // All nine views share this fragment as their listener, and onClick does not look at which
        // view was tapped.
        requireView().findViewById<TextView>(R.id.tv_unGet).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_unPay).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_unSend).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_complete).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_after).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_more).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.layout_message).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.tv_service).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_store).setOnClickListener(this)

        // Entries for the first grid. The binder below reads only res and name from each item, so
        // the target class, null for the third entry, has no effect on what a tap does.
        val dataList = ArrayList<ItemClass>()
        dataList.add(ItemClass(1, "收货地址", R.drawable.ic_mine_1_1, AddressActivity::class.java))
        dataList.add(ItemClass(2, "优惠券", R.drawable.ic_mine_1_2, CouponActivity::class.java))
        dataList.add(ItemClass(3, "收藏夹", R.drawable.ic_mine_1_3, null))

        // The adapter binds each row's icon and label from its item. A tap on the row's root view
        // opens the login dialog whatever the item is.
        requireView().findViewById<RecyclerView>(R.id.recyclerView1)!!.adapter = object : _BaseRecyclerAdapter<ItemClass>(R.layout.item_grid_txt_image, dataList) {
            override fun bindViewHolder(holder: _ViewHolder, pos: Int, item: ItemClass) {
                (holder.getView(R.id.iv_image) as ImageView).setImageResource(item.res)
                (holder.getView(R.id.tv_name) as TextView).text = item.name
                // The listener is set again on every bind, so a recycled holder always ends up
                // with this same action.
                holder.rootView.setOnClickListener {
                    DialogUtils.showVisitorLogin(requireActivity())
                }
            }
        }

        // Entries for the second grid. It uses the same item layout and the same binding and tap
        // behaviour as the first grid.
        val dataList2 = ArrayList<ItemClass>()
        dataList2.add(ItemClass(1, "提现账户", R.drawable.ic_mine_2_1, BankAccountActivity::class.java))
        dataList2.add(ItemClass(2, "平台协议", R.drawable.ic_mine_2_2, ProtocolActivity::class.java))
        dataList2.add(ItemClass(3, "帮助中心", R.drawable.ic_mine_2_3, HelpActivity::class.java))
        dataList2.add(ItemClass(4, "个人设置", R.drawable.ic_mine_2_4, SettingActivity::class.java))
        requireView().findViewById<RecyclerView>(R.id.recyclerView2)!!.adapter = object : _BaseRecyclerAdapter<ItemClass>(R.layout.item_grid_txt_image, dataList2) {
            override fun bindViewHolder(holder: _ViewHolder, pos: Int, item: ItemClass) {
                (holder.getView(R.id.iv_image) as ImageView).setImageResource(item.res)
                (holder.getView(R.id.tv_name) as TextView).text = item.name
                holder.rootView.setOnClickListener {
                    DialogUtils.showVisitorLogin(requireActivity())
                }
            }
        }
    }

    override fun onClick(v: View) {
        // The tapped view v is ignored, so every wired header view gets the same dialog.
        DialogUtils.showVisitorLogin(requireActivity())
    }

}
