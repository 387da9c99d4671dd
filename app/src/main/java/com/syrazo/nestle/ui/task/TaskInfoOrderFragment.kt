/*
 * Lists a task's shop orders in a RecyclerView, one row per order with its code, time and can
 * count, plus a button that copies the code. setData can arrive before or after the view exists.
 * If it comes first, the entity is kept and onViewCreated pushes it once the adapter is built. If
 * it comes later, it updates the adapter directly.
 */
package com.syrazo.nestle.ui.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.TaskInfoEntity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Systems

class TaskInfoOrderFragment : BaseFragment() {

    private var data: TaskInfoEntity? = null
    private var adapter: _BaseRecyclerAdapter<TaskInfoEntity.ShopOrder>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    /**
     * Pushes stored orders only when both the entity and the adapter exist, which covers setData
     * calls made before the view was created.
     */
    private fun initData() {
        if (data != null && adapter != null) {
            adapter?._setItemToUpdate(data?.shopOrders)
        }
    }

    private fun initView() {
        // A new adapter is made on each view creation, with layout_empty given as its empty
        // layout.
        adapter = object : _BaseRecyclerAdapter<TaskInfoEntity.ShopOrder>(R.layout.item_list_task_order) {

            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: TaskInfoEntity.ShopOrder) {
                holder.getView<TextView>(R.id.tv_orderCode).text = "订单编号：${s.orderCode}"
                holder.getView<TextView>(R.id.tv_date).text = "下单时间：${s.createTime}"
                holder.getView<TextView>(R.id.tv_count).text = "商品罐数：${s.buyCount}"
                // The listener is set on every bind, so a recycled row copies the order code it
                // currently shows.
                holder.getView<View>(R.id.iv_copy).setOnClickListener {
                    _Systems.copy(requireActivity(), s.orderCode)
                    showToast("已复制到剪贴板")
                }
            }

        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .adapter = adapter
    }


    /**
     * Before onViewCreated the adapter is null, so only the stored entity changes and initData
     * applies it later.
     */
    fun setData(data: TaskInfoEntity) {
        this.data = data
        adapter?._setItemToUpdate(data.shopOrders)
    }
}
