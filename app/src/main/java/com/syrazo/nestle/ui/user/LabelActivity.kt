/*
 * Lists the current store's special labels, each with its name and acquisition time. The data
 * comes straight from UserInfoManager.getStore(), with no request. When there are no labels, the
 * adapter inflates layout_empty and shows a placeholder message instead.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import kotlinx.android.synthetic.main.activity_label.*

class LabelActivity : BaseActivity() {
    private lateinit var adapter: _BaseRecyclerAdapter<StoreInfoEntity.Label>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_label)
        initView()
    }
    private fun initView() {
        // If there is no store or specialLabels is null, an empty list is used, which leads to the
        // empty-view path.
        var list = UserInfoManager.getStore()?.specialLabels ?: ArrayList()
        adapter = object : _BaseRecyclerAdapter<StoreInfoEntity.Label>(R.layout.item_list_label, list) {
            // This runs only for the empty layout from getEmptyLayoutResource, and it reuses that
            // layout's tv_name for the message.
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = "暂无门店标签明细哦~"
            }
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: StoreInfoEntity.Label) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = item.displayActivityName
                // doneTime is used when present, otherwise createTime; for example, a label with a
                // null doneTime shows its createTime after the prefix.
                holder.getView<TextView>(com.melvozo.business.R.id.tv_date).text = "获取时间：" + (item.doneTime ?: item.createTime)
            }
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
         }
        recyclerView.adapter = adapter
    }
}
