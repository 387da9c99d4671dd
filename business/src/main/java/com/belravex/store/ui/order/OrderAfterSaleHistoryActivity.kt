/*
 * Shows a list of after-sale history rows through a BaseRecyclerAdapter of strings. This code
 * passes the adapter no items, and when a row is bound it sets both tv_message and tv_date to an
 * empty string, whatever the row's value.
 */
package com.belravex.store.ui.order

import android.os.Bundle
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

import kotlinx.android.synthetic.main.activity_order_after_history.*

class OrderAfterSaleHistoryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_after_history)
        initView()
    }

    private fun initView() {
        recyclerView.adapter = object : BaseRecyclerAdapter<String>(R.layout.item_list_order_after_history) {
            override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: String) {
                holder.getView<TextView>(R.id.tv_message).text = ""
                holder.getView<TextView>(R.id.tv_date).text = ""
            }

        }

    }
}
