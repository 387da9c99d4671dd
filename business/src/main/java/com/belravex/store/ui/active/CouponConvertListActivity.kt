/*
 * Lists the codes of one bonus in five tabs. Each tab is a ViewPager page holding an ItemFragment
 * that shows CouponConvertEntity items filtered by one status. The activity reads the bonus id
 * from its intent and passes it, with a per-tab status, through each fragment's arguments. Each
 * fragment binds a recycler adapter and prepares a LoadData request with bonusId and status. It
 * starts loading by calling autoRefresh on its SmartRefreshLayout when first or again shown.
 */
package com.belravex.store.ui.active

import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseFragment
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.active.CouponConvertEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Systems

class CouponConvertListActivity : BaseActivity() {

    private lateinit var id: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_convert_list)
        // The "EXTRA-ID" extra must be present, because id is a non-null String.
        id = intent.getStringExtra("EXTRA-ID")

        initView()
    }

    fun initView() {
        findViewById<ViewPager>(R.id.viewPager).also {
            it.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
                private val names = arrayListOf<String>("全部", "未领取", "未使用", "已使用", "已过期")
                // FragmentPagerAdapter calls this only when a page's fragment is not already in
                // the fragment manager. Per-page values therefore travel in the fragment's
                // arguments.
                override fun getItem(p: Int): Fragment {
                    return ItemFragment().also { fragment ->
                        fragment.id = id
                        when (p) {
                            // Position 0 has no status filter, so its request sends status as
                            // null. Positions 1 to 4 use the same strings that bindViewHolder
                            // turns into labels.
                            0 -> fragment.status = null
                            1 -> fragment.status = "UN_CHANGE"
                            2 -> fragment.status = "UN_USE"
                            3 -> fragment.status = "USED"
                            4 -> fragment.status = "EXPIRED"
                        }
                    }

                }

                // Titles are indexed in step with the status cases in getItem, so reordering one
                // list means reordering the other.
                override fun getPageTitle(position: Int): CharSequence {
                    return names[position]
                }

                override fun getCount(): Int = names.size

            }
        }

        findViewById<TabLayout>(R.id.tabLayout).also {
            it.setupWithViewPager(findViewById(R.id.viewPager))
        }

    }


    class ItemFragment : BaseFragment() {

        /**
         * Stored in arguments rather than a field, so the value is restored with the fragment
         * after recreation. The setter creates the bundle on first use.
         */
        var id: String?
            get() = arguments?.getString("id")
            set(value) {
                (arguments ?: Bundle().also { arguments = it }).putString("id", value)
            }
        /**
         * Same storage as id; null stands for the unfiltered first tab.
         */
        var status: String?
            get() = arguments?.getString("status")
            set(value) {
                (arguments ?: Bundle().also { arguments = it }).putString("status", value)
            }

        private lateinit var loadData: LoadData<CouponConvertEntity>
        private lateinit var adapter: _BaseRecyclerAdapter<CouponConvertEntity.Item>

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_coupon_convert_list, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
            // Must follow initView, because initRequest uses the adapter and views that initView
            // sets up.
            initRequest()
        }

        private fun initView() {
            adapter = object : BaseRecyclerAdapter<CouponConvertEntity.Item>(R.layout.item_list_coupon_convert) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, data: CouponConvertEntity.Item) {
                    holder.getView<TextView>(R.id.tv_code).also {
                        it.text = data.code
                    }

                    // A null status becomes "" and matches no branch, so tv_status is not touched.
                    // isSelected is true only for USED and EXPIRED.
                    when (data.status ?: "") {
                        "UN_CHANGE" -> {
                            holder.getView<TextView>(R.id.tv_status).also {
                                it.isSelected = false
                                it.text = "未领取"
                            }
                        }
                        "UN_USE" -> {
                            holder.getView<TextView>(R.id.tv_status).also {
                                it.isSelected = false
                                it.text = "未使用"
                            }
                        }
                        "USED" -> {
                            holder.getView<TextView>(R.id.tv_status).also {
                                it.isSelected = true
                                it.text = "已使用"
                            }
                        }
                        "EXPIRED" -> {
                            holder.getView<TextView>(R.id.tv_status).also {
                                it.isSelected = true
                                it.text = "已过期"
                            }
                        }
                    }

                    holder.getView<TextView>(R.id.tv_copy).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            showToast("复制成功")
                            // Blank codes are never passed to _Systems.copy.
                            if (!data.code.isNullOrBlank())
                                _Systems.copy(activity!!, data.code)
                        }

                    })

                }
            }
            view!!.findViewById<RecyclerView>(R.id.recyclerView).also {
                it.adapter = adapter
            }
        }

        fun initRequest() {
            loadData = LoadData(Api.CouponConvertList, this)
            // This fragment starts loading only through autoRefresh on this same layout, never by
            // calling loadData directly. The listener built here is what ties the layout to
            // loadData and the adapter.
            loadData._setOnLoadingListener(SimpleListRequestListener(view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
            // Stored for later requests rather than sent now; status is null on the first tab.
            loadData._setRequestParams("bonusId" to id,
                    "status" to status
            )
        }


        override fun setUserVisibleHint(isVisibleToUser: Boolean) {
            super.setUserVisibleHint(isVisibleToUser)
            // setUserVisibleHint can arrive before onCreateView, while view is still null. In that
            // case the first load is left to __onFragmentFirstVisible.
            if (isVisibleToUser && view != null) {
                view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
            }
        }

        /**
         * Triggers the initial load the first time the page becomes visible. It dereferences view,
         * so it depends on the view already existing.
         */
        override fun __onFragmentFirstVisible() {
            view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        }

    }

}
