/*
 * Shows a filterable, paged list of voice service records, with tabs for all, today, this month or
 * a custom date range. onViewCreated builds the adapter and click handlers, then the LoadData
 * request bound to the refresh layout and adapter. Every query goes through refreshData, which
 * derives timeScope, startDate and endDate from whichever tab is selected and sends them in one
 * refresh. Tab clicks, the date dialog, showing the fragment again and an OK result from a
 * record's detail screen all end in refreshData. The selected flags on the four tab views are the
 * only record of which filter is active.
 */
package com.syrazo.nestle.ui.ai

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.VoiceRecordEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.toJsonString
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class VoiceServiceRecordFragment : BaseFragment(), OnClickListener {

    /**
     * Produces dot-separated dates for the tv_date label. Dialog dates have their hyphens swapped
     * for dots so they match this style.
     */
    private val format = SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE)
    /**
     * Holds the last query sent. Only the date dialog ever sets startDate and endDate to non-null
     * values; the preset tabs clear them.
     */
    private var timeScope: String? = "All"
    private var startDate: String? = null
    private var endDate: String? = null
    /**
     * Assigned in initRequest, after initView, so nothing may call _refreshData or _reLoadData
     * before onViewCreated finishes.
     */
    private lateinit var loadData: LoadData<VoiceRecordEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<VoiceRecordEntity.Item>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_voice_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // initView must run first, because the listener built here reads the lateinit adapter
        // assigned in initView.
        initRequest()
    }

    private fun initRequest() {
        // The request is bound to Api.VoiceServiceRecord, and the listener links the refresh
        // layout, loadData and the adapter for list loading.
        loadData = LoadData(Api.VoiceServiceRecord, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
    }

    private fun initView() {
        requireView().findViewById<_TextView>(R.id.tv_total).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_today).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_month).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_filter).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_date).setOnClickListener(this)
        // The load-more lambda reads loadData, which is assigned only after initView returns. This
        // works because the lambda runs later, when the user scrolls.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            // When _reLoadData returns false, the footer is finished here. Otherwise the load-more
            // indicator would stay in its loading state.
            if (!loadData._reLoadData(false)) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
        }

        // The adapter shows layout_empty with its own text when it has no items, instead of a
        // blank list.
        adapter = object : _BaseRecyclerAdapter<VoiceRecordEntity.Item>(R.layout.item_list_voice_record) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "暂无服务分析报告哦~"
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: VoiceRecordEntity.Item) {
                holder.getView<TextView>(R.id.tv_code).text = "服务编号：${item.id}"
                holder.getView<TextView>(R.id.tv_date).text = "服务时间：${item.createTime}"
                holder.getView<TextView>(R.id.tv_times).text = "服务时长：${item.serviceDuration}"
                holder.getView<TextView>(R.id.tv_name).text = "服务店员：${item.loginUserRealName}"
                // overallScore is shown as received, with no label prefix, unlike the other
                // fields.
                holder.getView<TextView>(R.id.tv_score).text = item.overallScore
                // A new PopupWindow is created on every tap of the hint, so repeated taps can
                // stack popups until each is dismissed.
                holder.getView<View>(R.id.tv_hint).setOnClickListener {
                    // The popup is 248dp wide. The -124dp x offset is half that width, which
                    // centers the popup on the hint's left edge. Touching outside dismisses it.
                    val popupWindow = PopupWindow(ImageView(requireActivity()).apply {
                        setImageResource(R.drawable.ic_tip_4)
                    }, dp(248), ViewGroup.LayoutParams.WRAP_CONTENT, false)
                    popupWindow.isOutsideTouchable = true
                    popupWindow.showAsDropDown(it, -dp(124), -dp(3))
                }
                holder.rootView.setOnClickListener {
                    // Each row passes its item as a JSON string in the intent extras. Request code
                    // 77 is what onActivityResult checks before it reloads.
                    Intents.internalStartActivityForResult(this@VoiceServiceRecordFragment, VoiceServiceRecordInfoActivity::class.java, 77, arrayOf("SFSAFAFS" to item.toJsonString()))
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * On the first show, clicking tv_total sets the selection, the date label and the first load.
     * Later shows reload using whatever tab is selected.
     */
    override fun __onShowFragment(isFirst: Boolean) {
        // The first show goes through the tv_total click, so the selection flags and label are set
        // before the first query. Later shows reuse the existing selection.
        if (isFirst) {
            requireView().findViewById<_TextView>(R.id.tv_total).performClick()
        } else {
            refreshData()
        }
    }

    /**
     * The query is derived from the selected tab. The preset tabs clear both dates. tv_filter
     * sends only the dates chosen in the dialog, with timeScope null. If no tab is selected, the
     * previous values are sent again.
     */
    private fun refreshData() {
        // The branches are checked in the order total, month, today, filter. Each onClick branch
        // selects exactly one tab, so at most one branch matches.
        if (requireView().findViewById<_TextView>(R.id.tv_total).isSelected) {
            timeScope = "All"
            startDate = null
            endDate = null
        } else if (requireView().findViewById<_TextView>(R.id.tv_month).isSelected) {
            timeScope = "Month"
            startDate = null
            endDate = null
        } else if (requireView().findViewById<_TextView>(R.id.tv_today).isSelected) {
            timeScope = "Day"
            startDate = null
            endDate = null
        } else if (requireView().findViewById<_TextView>(R.id.tv_filter).isSelected) {
            // Only timeScope is cleared here. startDate and endDate keep the values the dialog
            // callback stored just before calling refreshData.
            timeScope = null
        }
        // All three keys are sent on every refresh, including null ones. For example, the tv_today
        // tab sends timeScope "Day" with both dates null.
        loadData._refreshData("timeScope" to timeScope, "startDate" to startDate, "endDate" to endDate)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_total -> {
                requireView().findViewById<_TextView>(R.id.tv_total).isSelected = true
                requireView().findViewById<_TextView>(R.id.tv_today).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_month).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_filter).isSelected = false

                val calendar = Calendar.getInstance()
                val currentTime = format.format(calendar.time)
                // This range only sets the label. The query for this tab is timeScope "All" with
                // no dates.
                requireView().findViewById<_TextView>(R.id.tv_date).text = "2025.01.01 - ${currentTime}"

                refreshData()
            }

            R.id.tv_today -> {
                requireView().findViewById<_TextView>(R.id.tv_total).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_today).isSelected = true
                requireView().findViewById<_TextView>(R.id.tv_month).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_filter).isSelected = false

                val calendar = Calendar.getInstance()
                val currentTime = format.format(calendar.time)
                val currentTime2 = format.format(calendar.time)
                // Both sides format the same Calendar instant, so the label shows today's date
                // twice, as in "X - X".
                requireView().findViewById<_TextView>(R.id.tv_date).text = "${currentTime} - ${currentTime2}"

                refreshData()
            }

            R.id.tv_month -> {
                requireView().findViewById<_TextView>(R.id.tv_total).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_today).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_month).isSelected = true
                requireView().findViewById<_TextView>(R.id.tv_filter).isSelected = false

                val calendar = Calendar.getInstance()
                // This covers the first to the last day of the current month, so a 30-day month
                // gives ".01 - .30".
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                val startDay = format.format(calendar.time)
                // getActualMaximum gives the month's real length, so a leap-year February ends on
                // .29, not .28 or .31.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
                val endDay = format.format(calendar.time)
                requireView().findViewById<_TextView>(R.id.tv_date).text = "${startDay} - ${endDay}"

                refreshData()
            }

            // Tapping the date label opens the same range dialog as the filter tab.
            R.id.tv_date,
            R.id.tv_filter -> {
                // The previous selection is captured before tv_filter is marked. That lets a
                // cancelled dialog restore it.
                val total = requireView().findViewById<_TextView>(R.id.tv_total).isSelected
                val today = requireView().findViewById<_TextView>(R.id.tv_today).isSelected
                val month = requireView().findViewById<_TextView>(R.id.tv_month).isSelected
                val filter = requireView().findViewById<_TextView>(R.id.tv_filter).isSelected
                requireView().findViewById<_TextView>(R.id.tv_total).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_today).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_month).isSelected = false
                requireView().findViewById<_TextView>(R.id.tv_filter).isSelected = true
                // Nothing is queried until the dialog returns a range. A cancel only restores the
                // flags and sends no request.
                DialogUtils.showSelectDate(requireActivity(), {
                    // Dialog closed without a choice: restore the previous tab selection
                    requireView().findViewById<_TextView>(R.id.tv_total).isSelected = total
                    requireView().findViewById<_TextView>(R.id.tv_today).isSelected = today
                    requireView().findViewById<_TextView>(R.id.tv_month).isSelected = month
                    requireView().findViewById<_TextView>(R.id.tv_filter).isSelected = filter
                }) { startDate, endDate ->
                    requireView().findViewById<_TextView>(R.id.tv_date).text = "${startDate.replace("-", ".")} - ${endDate.replace("-", ".")}"
                    // The flags are set again here because this callback runs later, after the
                    // dialog. That makes sure refreshData takes the tv_filter branch and sends
                    // timeScope as null.
                    requireView().findViewById<_TextView>(R.id.tv_total).isSelected = false
                    requireView().findViewById<_TextView>(R.id.tv_today).isSelected = false
                    requireView().findViewById<_TextView>(R.id.tv_month).isSelected = false
                    requireView().findViewById<_TextView>(R.id.tv_filter).isSelected = true
                    // "this." is required because the lambda parameters shadow the fields of the
                    // same names.
                    this.startDate = startDate
                    this.endDate = endDate
                    this.refreshData()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // 77 is the request code used when a row is opened. An OK result from that screen
            // reloads the list with the current filter.
            if (requestCode == 77) {
                // The reload uses the current tab and any stored custom dates, so the list keeps
                // its filter.
                refreshData()
            }
        }
    }
}
