/*
 * Shows a list of questions, each with a nested list of answer options, lets the user pick one
 * option per question, and submits the chosen options. onCreate builds the views first and then
 * sets up two LoadData requests. loadData fetches the questions at once through a listener that
 * gets this activity, the content layout and the request itself. submitData sends the answers when
 * confirm is tapped. Option taps change isSelect on the entity objects in place, and onClick later
 * reads those same flags from adapter.listData to build the request.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.StoreHelpEntity
import com.syrazo.nestle.entity.StoreHelpResultEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Activitys

import org.json.JSONArray
import org.json.JSONObject

@Deprecated("未使用")
class StoreHelpDetailActivity : BaseActivity() {
    private lateinit var loadData: LoadData<MutableList<StoreHelpEntity>>
    private lateinit var submitData: LoadData<StoreHelpResultEntity>
    /**
     * The confirm button is enabled only when selectCount equals totalCount. selectCount rises by
     * one per question, the first time any of its options is picked.
     */
    var totalCount = 0
    var selectCount = 0
    lateinit var adapter: _BaseRecyclerAdapter<StoreHelpEntity>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_store_help_info)
        initView()
        initRequest()
    }

    private fun initRequest() {
        submitData = LoadData(Api.StoreHelpSubmit, this)
        submitData._setOnLoadingListener(SubmitLoadingListener(this))
        loadData = LoadData(Api.StoreHelp, this)
        loadData._setOnLoadingListener(
            StoreHelpLoadingListener(this, findViewById(R.id.layout_context), loadData)
        )
        // Starts the first fetch of the question list.
        loadData._refreshData()
    }

    private fun initView() {
        _Activitys.setStatusBarTextColorWhite(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<StoreHelpEntity>(R.layout.item_list_store_help_select) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: StoreHelpEntity) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_index).text = (position + 1).toString()
                // The name is split at its first space. For "1. Sleep habits" the title is "1."
                // and the description is "Sleep habits". With no space, the title is blank and the
                // whole name becomes the description.
                val index = s.problemName.indexOf(" ")
                if (index == -1) {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_title).text = ""
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_desc).text = s.problemName
                } else {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_title).text = s.problemName.substring(0, index)
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_desc).text = s.problemName.substring(index + 1)
                }
                val recyclerView = holder.getView<RecyclerView>(com.melvozo.business.R.id.recyclerView)
                // A fresh inner adapter is built on each bind around the same detailsList object,
                // so selections made here are the ones onClick later reads.
                recyclerView.adapter = object : _BaseRecyclerAdapter<StoreHelpEntity.Details>(
                    R.layout.item_list_store_help_select_item, s.detailsList
                ) {
                    override fun bindViewHolder(
                        holder: _ViewHolder,
                        position: Int,
                        details: StoreHelpEntity.Details
                    ) {
                        holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = details.optionAnswer
                        holder.getView<View>(com.melvozo.business.R.id.iv_select).isSelected = details.isSelect
                        // Single choice per question; the first answer to a question counts towards the total
                        holder.rootView.setOnClickListener {
                            // The loop clears every other option and marks only the tapped one,
                            // keeping one choice per question. isFirstSelect stays true only if no
                            // option of this question was already selected, so switching answers
                            // does not raise selectCount again.
                            var isFirstSelect = true
                            s.detailsList.forEach {
                                if (it.isSelect) isFirstSelect = false
                                it.isSelect = details == it
                            }
                            if (isFirstSelect) {
                                selectCount++
                                findViewById<TextView>(R.id.tv_confirm)
                                    .isEnabled = selectCount == totalCount
                            }
                            // Redraws this question's options, showing the new check mark and
                            // removing the cleared one.
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_confirm -> {
                // Gathers every selected option from all questions into one JSON array, one object
                // of four copied fields per option, sent as the detailsList parameter.
                val list = JSONArray()
                adapter.listData.forEach {
                    it.detailsList.forEach { details ->
                        if (details.isSelect) {
                            val obj = JSONObject()
                            obj.put("doctorHelpId", details.doctorHelpId)
                            obj.put("fraction", details.fraction)
                            obj.put("id", details.id)
                            obj.put("optionAnswer", details.optionAnswer)
                            list.put(obj)
                        }
                    }
                }
                submitData._refreshData("detailsList" to list)
            }
        }
    }
}
