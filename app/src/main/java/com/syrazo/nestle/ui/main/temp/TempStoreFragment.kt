/*
 * Shows a store dashboard to a visitor who is not logged in: the earnings, sales and user counters
 * are filled with zero text, and two grids list store functions with icons and labels.
 * onViewCreated first wires listeners in initView and then fills the counters in initData. Both
 * steps look views up through requireView(). Every tap wired here, whether on a header view, a
 * counter block or a grid cell, ends in DialogUtils.showVisitorLogin, so none of the listed
 * activities is opened from this screen.
 */
package com.syrazo.nestle.ui.main.temp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.ItemClass
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.ui.goods.StoreGoodsActivity
import com.syrazo.nestle.ui.old.OldMoneyManagerActivity
import com.syrazo.nestle.ui.old.OrderAfterSaleForStoreActivity
import com.syrazo.nestle.ui.old.OrderListForStoreActivity
import com.syrazo.nestle.ui.store.ClientManagerActivity
import com.syrazo.nestle.ui.store.CouponManagerActivity
import com.syrazo.nestle.ui.store.MoneyManagerActivity
import com.syrazo.nestle.ui.store.SalesDetailActivity
import com.syrazo.nestle.ui.store.StaffManagerActivity
import com.syrazo.nestle.widget.TTFTextView
import com.syrazo.nestle.widget.TTFTextView2
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.widget.view._LinearLayout

class TempStoreFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_main_store, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both helpers find views through requireView(), which only succeeds once onCreateView has
        // returned a view, so they cannot run earlier than this callback.
        initView()
        initData()
    }

    private fun initData() {
        // Money counters get the two-decimal text "0.00" and user counts get "0". Nothing in this
        // class updates these views afterward.
        requireView().findViewById<TTFTextView>(R.id.tv_totalEarnings).text = "0.00"
        requireView().findViewById<TTFTextView2>(R.id.tv_monthEarnings).text = "0.00"
        requireView().findViewById<TTFTextView2>(R.id.tv_canEarnings).text = "0.00"
        requireView().findViewById<TTFTextView>(R.id.tv_totalSales).text = "0.00"
        requireView().findViewById<TTFTextView2>(R.id.tv_monthSales).text = "0.00"
        requireView().findViewById<TTFTextView2>(R.id.tv_todaySales).text = "0.00"
        requireView().findViewById<TTFTextView>(R.id.tv_totalUser).text = "0"
        requireView().findViewById<TTFTextView2>(R.id.tv_todayUser).text = "0"
        requireView().findViewById<TTFTextView2>(R.id.tv_monthUser).text = "0"
    }

    private fun initView() {
        // The fragment itself is the click listener for each of these views, so every one of them
        // lands in onClick below, no matter which was tapped.
        requireView().findViewById<_LinearLayout>(R.id.layout_refresh).setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.layout_sales).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_earnings).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_user).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_setting).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_share).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_goShop).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tv_unGet).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_unPay).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_unSend).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_after).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_more).setOnClickListener(this)


        // The codes are chained with inc(), giving 1 through 6 in the order of the list below.
        // Each ItemClass carries its code, label, icon and activity class.
        val goodsCode = 1
        val orderCode = goodsCode.inc()
        val couponCode = orderCode.inc()
        val earningsCode = couponCode.inc()
        val clientCode = earningsCode.inc()
        val staffCode = clientCode.inc()
        val itemClassList = ArrayList<ItemClass>()
        itemClassList.add(ItemClass(goodsCode, "微店商品", R.drawable.ic_store_tp_1, StoreGoodsActivity::class.java))
        itemClassList.add(ItemClass(orderCode, "营销管理", R.drawable.ic_store_tp_2, CouponManagerActivity::class.java))
        itemClassList.add(ItemClass(couponCode, "佣金收益", R.drawable.ic_store_tp_3, MoneyManagerActivity::class.java))
        itemClassList.add(ItemClass(earningsCode, "销售数据", R.drawable.ic_store_tp_4, SalesDetailActivity::class.java))
        itemClassList.add(ItemClass(clientCode, "员工管理", R.drawable.ic_store_tp_5, StaffManagerActivity::class.java))
        itemClassList.add(ItemClass(staffCode, "会员数据", R.drawable.ic_store_tp_6, ClientManagerActivity::class.java))
        // The adapter gets the full list up front. bindViewHolder copies only the icon and label,
        // leaving the code and activity class unread, and sets a click handler on the cell's root
        // view.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<ItemClass>(R.layout.item_grid_txt_image, itemClassList) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ItemClass) {
                holder.getView<ImageView>(com.melvozo.business.R.id.iv_image).setImageResource(s.res)
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.name

                // The listener is set again on every bind, which replaces the one left from the
                // recycled view's previous position.
                holder.rootView.setOnClickListener {
                    DialogUtils.showVisitorLogin(requireActivity())
                }
            }
        }


        // The second grid starts its codes again at 1 and goes into recyclerView3, using the same
        // cell layout and binding as the first grid.
        val orderCode1 = 1
        val orderCode2 = orderCode1.inc()
        val itemClassList2 = ArrayList<ItemClass>()
        itemClassList2.add(ItemClass(orderCode1, "微店订单", R.drawable.ic_store_tp_7, OrderListForStoreActivity::class.java))
        itemClassList2.add(ItemClass(orderCode2, "微店售后单", R.drawable.ic_store_tp_8, OrderAfterSaleForStoreActivity::class.java))
        itemClassList2.add(ItemClass(orderCode2, "收益", R.drawable.ic_store_tp_9, OldMoneyManagerActivity::class.java))
        requireView().findViewById<RecyclerView>(R.id.recyclerView3).adapter = object : _BaseRecyclerAdapter<ItemClass>(R.layout.item_grid_txt_image, itemClassList2) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ItemClass) {
                holder.getView<ImageView>(com.melvozo.business.R.id.iv_image).setImageResource(s.res)
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.name
                holder.rootView.setOnClickListener {
                    DialogUtils.showVisitorLogin(requireActivity())
                }
            }
        }
    }

    /**
     * This is the single handler for every view registered with setOnClickListener(this). It
     * ignores v, so each of those views shows the visitor login dialog.
     */
    override fun onClick(v: View) {
        DialogUtils.showVisitorLogin(requireActivity())
    }


}
