/*
 * Fills a reusable single-choice layout with the list given at construction and shows it
 * bottom-aligned on a transparent background. The submit button is hidden, so choosing means
 * tapping a row. The choice reaches the caller only through the Callback set with setCallback.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.LogisticsCompanyEntity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

/**
 * Bottom sheet listing the logistics companies; a tap hands the company to the callback and
 * closes the sheet.
 */
class AddressNameDialog(activity: Activity, list: List<LogisticsCompanyEntity>?) : BaseDialog(activity) {

    interface Callback {
        fun onSelectCompany(company: LogisticsCompanyEntity)
    }

    /**
     * Stays null until setCallback is called; until then a row tap only closes the sheet.
     */
    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    init {
        setContentView(R.layout.dialog_select_item)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        findViewById<TextView>(R.id.tv_title).text = "选择物流公司"
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_submit).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recyclerView).adapter =
            object : _BaseRecyclerAdapter<LogisticsCompanyEntity>(R.layout.item_list_select_item, list) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: LogisticsCompanyEntity) {
                    holder.getView<TextView>(R.id.tv_name).text = item.name
                    holder.getView<View>(R.id.layout_name).setOnClickListener {
                        // Dismissal is requested before the callback runs, and the callback gets
                        // the tapped row's entity itself.
                        dismiss()
                        callback?.onSelectCompany(item)
                    }
                }
            }
    }
}
