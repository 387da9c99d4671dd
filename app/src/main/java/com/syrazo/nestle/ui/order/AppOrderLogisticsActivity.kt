/*
 * Fetches an order's logistics records and shows each record as a swipeable page holding its
 * carrier name, tracking number and a timeline of trace events. The activity reads the order code,
 * an optional code type and an optional tracking number from intent extras. It requests
 * Api.LogisticsList through LoadData, and a LoadingHelper drives the loading UI on layout_root.
 * When the request completes, initData builds a FragmentPagerAdapter with one LogisticsFragment
 * per record. Each fragment's record can arrive before or after its view exists, so both setData
 * and onViewCreated push the record into the views. Tapping the tracking number copies it to the
 * clipboard.
 */
package com.syrazo.nestle.ui.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.LogisticsEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Systems
import com.zhusx.kotlin.setTextBold
import kotlinx.android.synthetic.main.activity_order_logistics.*

class AppOrderLogisticsActivity : BaseActivity() {

    lateinit var orderCode: String
    private var orderCodeType: String? = null
    private var trackingSn: String? = null
    private lateinit var loadData: LoadData<List<LogisticsEntity>>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_logistics)
        // The !! throws if the activity was started without this extra, while the next two extras
        // may be absent and then stay null.
        orderCode = intent?.getStringExtra("JASJFSALFJSA")!!
        orderCodeType = intent?.getStringExtra("ASDA")
        trackingSn = intent?.getStringExtra("SFSAFAFS")
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.LogisticsList, this)
        loadData._setOnLoadingListener(object : LoadingHelper<List<LogisticsEntity>>(findViewById(R.id.layout_root), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<LogisticsEntity>>) {
                // The list from the completed request goes straight into the pager, and nothing
                // else keeps a copy of it.
                initData(result.data)
            }
        })
        // orderCodeType and trackingSn are sent even when null, so the request always carries the
        // same three parameter names.
        loadData._refreshData(Pair("orderCode", orderCode), Pair("orderCodeType", orderCodeType), Pair("trackingSn", trackingSn))
    }

    fun initData(data: List<LogisticsEntity>) {
        // One page per package of the order
        val adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // An empty list gives zero pages, and the tab strip below is then hidden.
            override fun getCount(): Int = data.size

            override fun getItem(position: Int): Fragment {
                val fragment = LogisticsFragment()
                // Every page gets the same order code, and only the record differs by position.
                fragment.orderCode = orderCode
                fragment.setData(data[position])
                return fragment
            }

            // A fragment restored by the fragment manager skips getItem, so its entry is set here.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val fragment = super.instantiateItem(container, position) as LogisticsFragment
                fragment.orderCode = orderCode
                fragment.setData(data[position])
                return fragment
            }
        }
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)
        // With one record (count 1) or none, the tab strip is gone because there is nothing to
        // switch between, and with 3 records it is shown.
        if (viewPager.adapter!!.count <= 1) {
            tabLayout.visibility = View.GONE
        } else {
            tabLayout.visibility = View.VISIBLE
        }
    }

    // Holds one record in data and renders it in the fragment's view. setData may be called before
    // the view is created, in which case only the field is set and onViewCreated applies it later.
    class LogisticsFragment : BaseFragment() {

        var orderCode: String? = null
        /**
         * Stays null until initView runs, so an early setData cannot update the list.
         */
        private var adapter: _BaseRecyclerAdapter<LogisticsEntity.Trace>? = null
        private var data: LogisticsEntity? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_order_logistices, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
            // initView must come first so the adapter exists when the stored trace list is handed
            // to it.
            initRequest()
        }

        private fun initRequest() {
            // Applies the record that setData stored before the view existed, and does nothing if
            // none was set.
            data?.let { data ->
                view!!.findViewById<TextView>(R.id.tv_name)?.text = data.logisticsCompanyName
                view!!.findViewById<TextView>(R.id.tv_code)?.text = "快递单号：${data.trackingSn}"
                adapter?._setItemToUpdate(data.traceList)
            }
        }

        private fun initView() {
            view!!.findViewById<TextView>(R.id.tv_code).setOnClickListener(this)
            adapter = object : _BaseRecyclerAdapter<LogisticsEntity.Trace>(R.layout.item_list_logistics) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, logistics: LogisticsEntity.Trace) {
                    // Row 0 drops the upper connector and is drawn bold and dark, the last row
                    // drops the lower connector, and the rest keep both. For 3 traces that gives
                    // rows 0, 2 and 1 in those three styles, while a single trace matches only the
                    // first branch.
                    if (position == 0) {
                        holder.getView<View>(R.id.line).visibility = View.GONE
                        holder.getView<View>(R.id.line2).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_1)
                        holder.getView<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_black))
                        holder.getView<TextView>(R.id.tv_message).setTextBold(true)
                        holder.getView<TextView>(R.id.tv_date).setTextColor(resources.getColor(R.color.font_gray_dark))
                    } else if (position == itemCount - 1) {
                        holder.getView<View>(R.id.line).visibility = View.VISIBLE
                        holder.getView<View>(R.id.line2).visibility = View.GONE
                        holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_3)
                        holder.getView<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_gray))
                        holder.getView<TextView>(R.id.tv_message).setTextBold(false)
                        holder.getView<TextView>(R.id.tv_date).setTextColor(resources.getColor(R.color.font_gray))
                    } else {
                        holder.getView<View>(R.id.line).visibility = View.VISIBLE
                        holder.getView<View>(R.id.line2).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_2)
                        holder.getView<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_gray))
                        holder.getView<TextView>(R.id.tv_message).setTextBold(false)
                        holder.getView<TextView>(R.id.tv_date).setTextColor(resources.getColor(R.color.font_gray))
                    }
                    // Text is set after the branch for every row, whatever its position.
                    holder.getView<TextView>(R.id.tv_message).text = logistics.content
                    holder.getView<TextView>(R.id.tv_date).text = logistics.time
                }
            }
            view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }

        /**
         * Always replaces the stored record, and only touches the views if they already exist.
         * Passing null clears the field but leaves the displayed text and list as they were.
         */
        fun setData(logistics: LogisticsEntity?) {
            this.data = logistics
            logistics?.let { data ->
                view?.findViewById<TextView>(R.id.tv_name)?.text = data.logisticsCompanyName
                view?.findViewById<TextView>(R.id.tv_code)?.text = "快递单号：${data.trackingSn}"
                adapter?._setItemToUpdate(data.traceList)
            }
        }

        override fun onClick(view: View) {
            if (view.id == R.id.tv_code) {
                showToast("已复制")
                // With no record set, an empty string is copied, and the toast is shown either
                // way.
                _Systems.copy(requireActivity(), data?.trackingSn ?: "")
            }
        }
    }
}
