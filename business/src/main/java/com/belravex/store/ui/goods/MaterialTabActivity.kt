/*
 * Fetches the brand list from Api.BrandList and, when it arrives, builds one ViewPager tab per
 * brand after one prepended entry. Each tab is an ItemFragment that loads Api.MaterialList for its
 * brand code. The filter button sends the brands as JSON to MaterialFilterActivity under request
 * code 22, and the int it returns selects a tab; the search button opens SearchGoodsActivity. The
 * data field and both click listeners are set only after the first load completes. tabData is
 * assigned in initRequest before anything reads it.
 */
package com.belravex.store.ui.goods

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.belravex.store.R
import com.belravex.store.adapter.MaterialAdapter
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseFragment
import com.belravex.store.entity.goods.BrandListEntity
import com.belravex.store.entity.goods.MaterialListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class MaterialTabActivity : BaseActivity() {
    private var data: BrandListEntity? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_tab)
        initRequest()
    }

    private fun initRequest() {
        tabData = LoadData(Api.BrandList, this)
        // The helper is bound to layout_context; when the request completes, the result goes to
        // initData.
        tabData._setOnLoadingListener(object : LoadingHelper<BrandListEntity>(findViewById<LinearLayout>(R.id.layout_context), tabData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<BrandListEntity>) {
                initData(result.data)
            }
        })
        tabData._refreshData()
    }

    private fun initData(data: BrandListEntity) {
        this.data = data
        findViewById<TextView>(R.id.tv_filter).setOnClickListener(this)
        val list = ArrayList<BrandListEntity.Item>()
        // The prepended entry shifts every brand by one, so pageList item i becomes tab i + 1 and
        // tab 0 is the prepended entry.
        list.add(0, BrandListEntity.Item(null, "", "", "全部", "", "全部", ""))
        list.addAll(data.pageList!!)
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // The code goes into the fragment's arguments through its setter, so a fragment
                // the pager recreates keeps the same brand.
                return ItemFragment().apply {
                    code = list[position].goodsBrandCode!!
                }
            }

            override fun getCount() = list.size

            override fun getPageTitle(position: Int): CharSequence? {
                return list[position].anotherName
            }
        }
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_filter -> {
                // Only pageList is sent, without the prepended entry, so each position there is
                // one less than the matching tab position.
                val list = data?.pageList?.run { Gson().toJson(this) }
                startActivityForResult<MaterialFilterActivity>(22, "data" to list)
            }
            com.melvozo.business.R.id.tv_search -> {
                startActivity<SearchGoodsActivity>("123123" to 1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            // A missing intent or extra falls back to 0, the prepended tab.
            val index = data?.getIntExtra("FDSAF", 0) ?: 0
            findViewById<ViewPager>(R.id.viewPager).currentItem = index
        }
    }

    /**
     * This is lateinit: initRequest assigns it before it registers the listener that uses it.
     */
    private lateinit var tabData: LoadData<BrandListEntity>

    class ItemFragment : BaseFragment() {
        // Stored in arguments, not in a field, so it survives recreation; it reads as empty until
        // set, and the setter creates the Bundle on first use.
        var code: String
            get() = arguments?.getString("code") ?: ""
            set(value) {
                (arguments ?: Bundle().also { arguments = it }).putString("code", value)
            }
        private lateinit var adapter: _BaseRecyclerAdapter<MaterialListEntity.Item>
        private lateinit var loadData: LoadData<MaterialListEntity>

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_material, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // Order matters: initRequest wires in the adapter that initView creates.
            initView()
            initRequest()
        }

        private fun initView() {
            adapter = MaterialAdapter(activity!!)
            adapter._setEmptyLayout(R.layout.layout_empty)
            view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }

        private fun initRequest() {
            loadData = LoadData(Api.MaterialList, this)
            loadData._setOnLoadingListener(SimpleListRequestListener(view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
            // Each fragment loads only the materials of its own brand code.
            loadData._refreshData("goodsBrandCode" to code)
        }

        fun refreshData(name: String) {
            // Sends the keyword as queryObj along with the brand code; onViewCreated must already
            // have set loadData.
            loadData._refreshData("queryObj" to name, "goodsBrandCode" to code)
        }

    }
}
