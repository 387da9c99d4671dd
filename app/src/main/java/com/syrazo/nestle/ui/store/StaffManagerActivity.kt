/*
 * Hosts a two-tab pager for store staff: the first tab lists staff accounts with reset-password
 * and edit actions, and the second shows per-staff sales figures for a chosen date range. Each
 * fragment builds its adapter in initView before initRequest runs, because the request listeners
 * hand their results to that adapter. The account tab reloads its list when the edit or add screen
 * returns RESULT_OK under request code 66 or 77. The sales tab sends startDate and endDate with
 * every load, first when the tab is first shown and again whenever a new range is picked.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.StaffListEntity
import com.syrazo.nestle.entity.StaffResetEntity
import com.syrazo.nestle.entity.StaffSalesEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Strings
import com.zhusx.kotlin.startActivityForResult
import kotlinx.android.synthetic.main.activity_manager_staff.*
import kotlinx.android.synthetic.main.fragment_staff_data.*
import kotlinx.android.synthetic.main.fragment_staff_list.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/****************************************************************************
 *  Description:  店员管理页面
 ****************************************************************************/
class StaffManagerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manager_staff)
        initView()
    }

    private fun initView() {
        // FragmentPagerAdapter asks getItem for a page only when the fragment manager has not
        // cached one for that position; position 0 gives a StaffFragment and any other position
        // gives a StaffDataFragment.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            private val titles = mutableListOf("账号管理", "员工销售")
            override fun getCount(): Int = titles.size
            override fun getItem(position: Int): Fragment {
                return if (position == 0) StaffFragment() else StaffDataFragment()
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }
        // The tab row is linked after the adapter is set so that it can take its labels from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager)
    }

    class StaffFragment : BaseFragment() {
        /**
         * The row click handlers share this loader so that each confirmed reset reuses one request
         * object; it is assigned in initRequest, before the list has any rows to tap.
         */
        internal lateinit var resetData: LoadData<StaffResetEntity>
        private lateinit var loadData: LoadData<StaffListEntity>

        private lateinit var adapter: _BaseRecyclerAdapter<StaffListEntity.Item>
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_staff_list, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView has to run first, since initRequest passes the lateinit adapter to the list
            // listener, and reading it before assignment would throw.
            initView()
            initRequest()
        }

        private fun initRequest() {
            resetData = LoadData(Api.StaffReset, this)
            resetData._setOnLoadingListener(object : SimpleRequestListener<StaffResetEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<StaffResetEntity>) {
                    Toast.makeText(requireContext(), "重置成功", Toast.LENGTH_SHORT).show()
                }
            })
            loadData = LoadData(Api.StaffList, this)
            // The list listener gets the refresh layout, this loader and the adapter together,
            // which is why the adapter must already exist at this point.
            loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
            loadData._setRequestParams()
            // No direct load call is made here; the first fetch goes through the refresh layout's
            // auto refresh.
            smartRefreshLayout.autoRefresh()
        }

        private fun initView() {
            // Only the store's main account makes the bottom layout visible; for other accounts it
            // keeps the visibility set in the layout file.
            if (UserInfoManager.isStoreMainAccount()) {
                layout_bottom.visibility = View.VISIBLE
            }
            tv_append.setOnClickListener(this)
            adapter = object : _BaseRecyclerAdapter<StaffListEntity.Item>(R.layout.item_list_staff) {
                // This is bound when the list has no items: the tv_name view of the empty layout
                // shows an icon above the text and a no-staff message.
                override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_name)
                            .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_vip, 0, 0)
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = "暂无店员账号信息"
                }

                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: StaffListEntity.Item) {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.realName
                    // The status icon is selected only when status is exactly "0"; any other
                    // value, null included, leaves it unselected.
                    holder.getView<ImageView>(com.melvozo.business.R.id.tv_status).isSelected = s.status == "0"
                    holder.getView<TextView>(R.id.tv_ratio).text = "分润比例：${s.royaltyRate}%"
                    // The phone number is masked with _Strings.hideMiddleText using the arguments
                    // 3 and 4; a null phone leaves only the label text.
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_account).text = "手机号码：${s.phone?.let {
                        _Strings.hideMiddleText(it, 3, 4)
                    } ?: ""}"
                    // employeeType "1" and "2" each choose a tag drawable, and any other value,
                    // null included, falls to the else branch.
                    when {
                        s.employeeType == "1" -> {
                            holder.getView<ImageView>(R.id.iv_tag).setImageResource(R.drawable.ic_staff_staff)
                        }
                        s.employeeType == "2" -> {
                            holder.getView<ImageView>(R.id.iv_tag).setImageResource(R.drawable.ic_staff_person)
                        }
                        else -> {
                            holder.getView<ImageView>(R.id.iv_tag).setImageResource(R.color.white)
                        }
                    }
                    // Listeners are attached again on every bind, so each click uses the item of
                    // the row currently shown and not one from a recycled view.
                    holder.getView<View>(com.melvozo.business.R.id.tv_reset).setOnClickListener {
                        DialogUtils.showAlertDialog2(requireActivity(),
                                "确认重置密码吗？") {
                            // This runs only after the user confirms the dialog; the row's id is
                            // sent as the id parameter, and success shows the toast set up in
                            // initRequest.
                            resetData._refreshData("id" to s.id)
                        }
                    }
                    holder.getView<View>(com.melvozo.business.R.id.tv_edit).setOnClickListener {
                        // Request code 66 marks the edit screen, so onActivityResult knows to
                        // reload the list when that screen returns.
                        startActivityForResult<StaffEditActivity>(66, "EXTRA-ID" to s.id)
                    }
                }

                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty
                }
            }
            recyclerView.adapter = adapter
        }

        override fun onClick(v: View) {
            when (v.id) {
                com.melvozo.business.R.id.tv_append -> {
                    // Request code 77 marks the add-staff screen and is matched in
                    // onActivityResult.
                    startActivityForResult<StaffAppendActivity>(77)
                }
            }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Both request codes lead to the same reload; a result other than RESULT_OK, or any
            // other request code, leaves the list as it is.
            if (resultCode == Activity.RESULT_OK) {
                when (requestCode) {
                    66 -> {
                        loadData._refreshData()
                    }
                    77 -> {
                        loadData._refreshData()
                    }
                }
            }
        }
    }

    class StaffDataFragment : BaseFragment() {
        private lateinit var loadData: LoadData<List<StaffSalesEntity>>
        /**
         * These hold yyyy-MM-dd strings: initView sets them to the first day of the current month
         * and to today, and the date dialog replaces them.
         */
        private lateinit var startDate: String
        private lateinit var endDate: String
        internal lateinit var adapter: _BaseRecyclerAdapter<StaffSalesEntity>

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_staff_data, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
            initRequest()
        }

        private fun initRequest() {
            loadData = LoadData(Api.StaffSales, this)
            loadData._setOnLoadingListener(object : SimpleRequestListener<List<StaffSalesEntity>>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<StaffSalesEntity>>) {
                    // The adapter's whole contents are replaced with the list returned for the
                    // current range.
                    adapter._setItemToUpdate(result.data)
                }
            })
        }

        private fun initView() {
            tv_date.setOnClickListener(this)
            val simple = SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE)
            val calendar = Calendar.getInstance()
            endDate = simple.format(calendar.time)
            // Today's date is formatted before the day of the month is set to 1, so the same
            // calendar yields both the end date and the start of the month.
            calendar.set(Calendar.DATE, 1)
            startDate = simple.format(calendar.time)
            // substring(2) drops the first two year digits and dots replace the dashes, so each
            // ten-character yyyy-MM-dd value becomes an eight-character yy.MM.dd label.
            tv_date.text = startDate.substring(2, startDate.length).replace("-", ".") + " - " + endDate.substring(2, endDate.length).replace("-", ".")
            adapter = object : _BaseRecyclerAdapter<StaffSalesEntity>(R.layout.item_list_staff_data) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: StaffSalesEntity) {
                    // The last row is transparent at an even position and uses a bottom-rounded
                    // gray drawable at an odd one. Other rows alternate by parity, so position 0
                    // is white and position 1 is light gray.
                    if (position == itemCount - 1) {
                        if (position % 2 == 0) {
                            holder.rootView.setBackgroundColor(Color.TRANSPARENT)
                        } else {
                            holder.rootView.setBackgroundResource(R.drawable.round_bottom_gray_light_5)
                        }
                    } else {
                        if (position % 2 == 0) {
                            holder.rootView.setBackgroundColor(Color.WHITE)
                        } else {
                            holder.rootView.setBackgroundColor(Color.parseColor("#F9FBFC"))
                        }
                    }
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.realName
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_sales).text = s.saleOrderAmount
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_totalSales).text = s.saleSkuCount
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_orderCount).text = s.saleOrderCount
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_earnings).text = s.incomeAmount
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_user).text = s.memberCount
                }

                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty_90
                }
            }
            recyclerViewInfo.adapter = adapter
        }

        /**
         * The first sales request is sent from this callback and not from initRequest, which only
         * prepares the loader and its listener.
         */
        override fun __onFragmentFirstVisible() {
            refreshData()
        }

        private fun refreshData() {
            // Each call sends the current range fields, so it depends on initView or the date
            // dialog having set them.
            loadData._refreshData(
                    "startDate" to startDate,
                    "endDate" to endDate
            )
        }

        override fun onClick(v: View) {
            when (v.id) {
                com.melvozo.business.R.id.tv_date -> {
                    // The picked strings are stored in the fragment's fields, the label is rebuilt
                    // in the same format as in initView, and sales are reloaded for the new range.
                    DialogUtils.showSelectDate(requireActivity()) { startDate, endDate ->
                        this@StaffDataFragment.startDate = startDate
                        this@StaffDataFragment.endDate = endDate
                        tv_date.text = startDate.substring(2, startDate.length).replace("-", ".") + " - " + endDate.substring(2, endDate.length).replace("-", ".")
                        refreshData()
                    }
                }
            }
        }
    }
}
