/*
 * Shows shipment tracking for one order, with one tab per tracking number. The activity reads an
 * order code, a list of tracking numbers and an order code type from its intent, then builds a
 * pager whose pages are LogisticsFragment instances. Each fragment is handed those three values
 * through its arguments bundle. Once a fragment's view exists, it sets up a recycler adapter for
 * trace entries, then calls the Logistics API with those values and fills in the carrier name,
 * tracking number and trace list when the result completes. Tapping the tracking number copies it
 * to the clipboard.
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
import kotlinx.android.synthetic.main.fragment_order_logistices.view.*

class OrderLogisticsActivity :BaseActivity(){
    private lateinit var orderCode: String
    private var codes: List<String>? = null
    private var orderCodeType: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_logistics)

        // The three extras are read before initView because the pager adapter's getItem hands them
        // to every fragment it creates.
        orderCode = intent?.getStringExtra("JASJFSALFJSA")!!
        codes = intent?.getStringArrayListExtra("SFSAFAFS")
        orderCodeType = intent?.getStringExtra("ASDA")

        initView()
    }

    private fun initView() {

        viewPager.adapter = object: FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int {
                // There is one page per tracking number, so codes must come from the intent before
                // the pager asks for its count.
                return codes!!.size
            }

            override fun getItem(position: Int): Fragment {
                val frag = LogisticsFragment()
                // These setters write into the fragment's arguments bundle, so the values stay
                // with the fragment when the framework restores it.
                frag.orderCode = orderCode
                frag.trackingSn = codes!![position]
                frag.orderCodeType = orderCodeType
                return frag
            }

            override fun getPageTitle(position: Int): CharSequence? {
                // Titles count from 1: position 0 shows "包裹1" and position 1 shows "包裹2".
                return "包裹${position + 1}"
            }
        }
        // Once linked, the tabs take their titles from getPageTitle.
        tabLayout.setupWithViewPager(viewPager)

        // A single package needs no tab strip, so the tabs are hidden when the count is 0 or 1 and
        // shown from 2 up.
        if (viewPager.adapter!!.count <= 1) tabLayout.visibility = View.GONE else tabLayout.visibility =
            View.VISIBLE
    }

    class LogisticsFragment : BaseFragment() {
        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            return inflater.inflate(R.layout.fragment_order_logistices, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // initView runs before initRequest so that adapter is already assigned when
            // __onComplete passes it the trace list.
            initView()
            initRequest()
        }

        private lateinit var loadData: LoadData<LogisticsEntity>
        /**
         * Each of these three properties is stored in the arguments bundle, which is created on
         * the first write; a read returns null until its key has been set.
         */
        var orderCode: String?
            get() = arguments?.getString("orderCode")
            set(value) {
                (arguments ?: Bundle().also { arguments = it }).putString("orderCode", value)
            }
        var trackingSn: String?
            get() = arguments?.getString("trackingSn")
            set(value) {
                (arguments ?: Bundle().also { arguments = it }).putString("trackingSn", value)
            }
        var orderCodeType: String?
            get() = arguments?.getString("orderCodeType")
            set(value) {
                (arguments ?: Bundle().also { arguments = it }).putString("orderCodeType", value)
            }
        /**
         * Holds the last loaded result so onClick can copy its tracking number; it stays null
         * until a request completes.
         */
        var data: LogisticsEntity? = null

        private fun initRequest() {
            loadData = LoadData(Api.Logistics, this)
            // LoadingHelper is bound to the layout_context view and to loadData; __onComplete
            // receives the loaded entity.
            loadData._setOnLoadingListener(object :
                LoadingHelper<LogisticsEntity>(requireView().layout_context, loadData) {
                override fun __onComplete(
                    request: HttpRequest,
                    result: IHttpResult<LogisticsEntity>
                ) {
                    val data = result.data
                    // The result is kept in the fragment field, not just the local value, so a
                    // later click can reach it.
                    this@LogisticsFragment.data = data
                    requireView().tv_name?.text = data.logisticsCompanyName
                    requireView().tv_code?.text = "快递单号：${data.trackingSn}"
                    // Passes the traces to the adapter, whose bindViewHolder styles each row by
                    // its position.
                    adapter?._setItemToUpdate(data.traceList)
                }
            })
            // Starts the first load, sending the three argument values keyed by name.
            loadData._refreshData(
                "orderCodeType" to orderCodeType,
                "orderCode" to orderCode,
                "trackingSn" to trackingSn
            )
        }

        var adapter: _BaseRecyclerAdapter<LogisticsEntity.Trace>? = null
        private fun initView() {
            // The fragment itself is the click listener, and its onClick handles tv_code.
            requireView().tv_code.setOnClickListener(this)
            adapter = object :
                _BaseRecyclerAdapter<LogisticsEntity.Trace>(R.layout.item_list_logistics) {
                // This layout is used for the no-entry state, and onBindEmptyViewHolder sets its
                // label.
                override fun getEmptyLayoutResource(): Int = R.layout.layout_empty_height_120

                override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                    holder.getView<TextView>(R.id.tv_name).text = "暂无物流信息"
                }

                override fun bindViewHolder(
                    holder: _ViewHolder,
                    position: Int,
                    s: LogisticsEntity.Trace
                ) {
                    holder.apply {
                        // Rows are drawn as a timeline. The first row hides line, shows line2, and
                        // uses icon 1 with bold dark text. The last row does the reverse with icon
                        // 3, and middle rows show both lines with icon 2. With three traces, the
                        // rows get icons 1, 2 and 3. With a single trace, position 0 takes the
                        // first branch, so the last-row style is not applied.
                        if (position == 0) {

                            val line2 = getView<View>(R.id.line2)
                            val line = getView<View>(R.id.line)
                            val iv_image = getView<ImageView>(R.id.iv_image)
                            val tv_message = getView<TextView>(R.id.tv_message)
                            val tv_date = getView<TextView>(R.id.tv_date)
                            // Every branch sets all five views because row holders are reused; a
                            // recycled row would otherwise keep the look of its earlier position.
                            line.visibility = View.GONE
                            line2.visibility = View.VISIBLE
                            iv_image.setImageResource(R.drawable.ic_logistics_1)
                            tv_message.setTextColor(resources.getColor(R.color.font_black))
                            tv_message.setTextBold(true)
                            tv_date.setTextColor(resources.getColor(R.color.font_gray_dark))
                        } else if (position == itemCount - 1) {

                            val line2 = getView<View>(R.id.line2)
                            val line = getView<View>(R.id.line)
                            val iv_image = getView<ImageView>(R.id.iv_image)
                            val tv_message = getView<TextView>(R.id.tv_message)
                            val tv_date = getView<TextView>(R.id.tv_date)
                            line.visibility = View.VISIBLE
                            line2.visibility = View.GONE
                            iv_image.setImageResource(R.drawable.ic_logistics_3)
                            tv_message.setTextColor(resources.getColor(R.color.font_gray))
                            tv_message.setTextBold(false)
                            tv_date.setTextColor(resources.getColor(R.color.font_gray))
                        } else {

                            val line2 = getView<View>(R.id.line2)
                            val line = getView<View>(R.id.line)
                            val iv_image = getView<ImageView>(R.id.iv_image)
                            val tv_message = getView<TextView>(R.id.tv_message)
                            val tv_date = getView<TextView>(R.id.tv_date)
                            line.visibility = View.VISIBLE
                            line2.visibility = View.VISIBLE
                            iv_image.setImageResource(R.drawable.ic_logistics_2)
                            tv_message.setTextColor(resources.getColor(R.color.font_gray))
                            tv_message.setTextBold(false)
                            tv_date.setTextColor(resources.getColor(R.color.font_gray))
                        }

                        // Message and time text are the same for every row, so they are set after
                        // the branches.
                        getView<TextView>(R.id.tv_message).text = s.content
                        getView<TextView>(R.id.tv_date).text = s.time
                    }
                }
            }
            requireView().recyclerView.adapter = adapter
        }


        override fun onClick(v: View) {
            when (v.id) {
                R.id.tv_code -> {
                    showToast("已复制")
                    // The toast shows first. The copy then uses the loaded tracking number, or an
                    // empty string if no result has arrived yet.
                    _Systems.copy(requireActivity(), data?.trackingSn ?: "")
                }
            }
        }

    }
}
