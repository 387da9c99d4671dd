/*
 * Shows a table of staff learning records loaded from Api.StudyStaff. The request is sent only on
 * the first show. The response list goes straight into the adapter. When loading ends, the
 * listener shows either the list or the failure layout. Rows alternate background colours, missing
 * study times show as "0min", and an empty result shows an empty layout with its own text.
 */
package com.syrazo.nestle.ui.store

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.StudyStaffEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.Command
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.OnRequestLoadingListener
import com.syrazo.nestle.network.RequestType
import com.syrazo.nestle.network.Result
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

/**
 * 员工学习记录
 */
@Deprecated("未使用")
class NutritionStaffStudyFragment : BaseFragment() {

    /**
     * Built in initView, before initRequest creates the listener that writes into it.
     */
    internal lateinit var adapter: _BaseRecyclerAdapter<StudyStaffEntity>
    /**
     * Assigned in onViewCreated; onShowFragment reads it to start the first request.
     */
    private lateinit var loadData: LoadData<List<StudyStaffEntity>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_nutrition_staff, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<List<StudyStaffEntity>>(Api.StudyStaff, this).also {
            it._setOnLoadingListener(object : OnRequestLoadingListener<List<StudyStaffEntity>> {
                override fun onRequestSuccess(requestType: RequestType, result: List<StudyStaffEntity>) {
                    // Puts the response list into the adapter, replacing the rows it shows.
                    adapter._setItemToUpdate(result, true)
                }

                override fun onRequestLoadingEnd(command: Command<List<StudyStaffEntity>>, result: Result<*>) {
                    // The list is shown only after a command that is not Loading-type succeeds.
                    // The failure layout is shown only when such a command fails.
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = if (command._type() != Command.Type.Loading && result.success) View.VISIBLE else View.GONE
                    requireView().findViewById<View>(R.id.layout_loadingFailure).visibility = if (command._type() == Command.Type.Loading || result.success) View.GONE else View.VISIBLE
                }

            })
        }
    }

    override fun onShowFragment(isFirst: Boolean) {
        // Loads once, on the first show; later shows keep the current rows.
        if (isFirst) {
            loadData._refreshData()
        }
    }

    private fun initView() {
        adapter = object: _BaseRecyclerAdapter<StudyStaffEntity>(R.layout.item_list_nutrition_staff) {
            override fun getEmptyLayoutResource(): Int {
                // Empty layout shown when the list has no rows; onBindEmptyViewHolder then fills
                // in its tv_name text.
                return R.layout.layout_empty_height_120
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "暂无员工学习记录"
            }

            override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: StudyStaffEntity) {
                // Even positions are transparent and odd positions tinted, so position 0 is clear
                // and position 1 tinted. Both branches set a colour because recycled holders keep
                // the previous row's background.
                if (p1 % 2 == 0) {
                    holder.getView<View>(R.id.layout_1).setBackgroundColor(Color.TRANSPARENT)
                } else {
                    holder.getView<View>(R.id.layout_1).setBackgroundColor(Color.parseColor("#F9FBFC"))
                }
                holder.getView<TextView>(R.id.tv_name).text = s.accountName
                holder.getView<TextView>(R.id.tv_allRank).text = s.rankingInCountry
                holder.getView<TextView>(R.id.tv_rank).text = s.rankingInServiceProvider
                // A null total or monthly study time shows as "0min" instead of a missing value.
                holder.getView<TextView>(R.id.tv_total).text = "${s.learnTimeTotal ?: "0"}min"
                holder.getView<TextView>(R.id.tv_month).text = "${s.learnTimeThisMonth ?: "0"}min"
                // The course counts and rankings are shown as given, with no default for null.
                holder.getView<TextView>(R.id.tv_totalCount).text = s.courseCompleteTotal
                holder.getView<TextView>(R.id.tv_completeCount).text = s.courseCompleteThisMonth
                holder.getView<TextView>(R.id.tv_unCompleteCount).text = s.courseNotComplete
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

}
