/*
 * Shows a tabbed pager with one page per entry of Constant.CURRENCY_CODE. Each page is titled with
 * the entry's name and holds an ItemFragment that loads a goods list filtered by the entry's code.
 * Each fragment keeps that code in its arguments Bundle and not in a plain field. LoadData fetches
 * from Api.GoodsListForCurrency, and SimpleListRequestListener ties the refresh layout, the loader
 * and the adapter together.
 */
package com.belravex.store.ui.goods

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.adapter.GoodsAdapter
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseFragment
import com.belravex.store.entity.goods.StoreGoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener

import kotlinx.android.synthetic.main.activity_currency_goods.*
import kotlinx.android.synthetic.main.fragment_goods_currency.view.*

class CurrencyGoodsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_currency_goods)
        initView()
    }

    private fun initView() {
        // FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment yet for
        // a position, so every page must be fully built from what is set here.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return ItemFragment().apply { goodsBrandCode = Constant.CURRENCY_CODE[position].code }
            }

            override fun getCount(): Int {
                return Constant.CURRENCY_CODE.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return Constant.CURRENCY_CODE[position].name
            }

        }
        // The tabs are created from getCount and getPageTitle, so tabs and pages both follow
        // CURRENCY_CODE in the same order.
        tabLayout.setupWithViewPager(viewPager)
    }

    class ItemFragment : BaseFragment() {

        private lateinit var adapter: GoodsAdapter
        private lateinit var loadData: LoadData<StoreGoodsEntity>
        /**
         * The code lives in the arguments Bundle, which is kept across fragment recreation.
         * Reading it with no arguments yields an empty string, and the first write creates the
         * Bundle.
         */
        var goodsBrandCode: String
            get() = arguments?.getString("goodsBrandCode") ?: ""
            set(value) {
                (arguments ?: Bundle().also { arguments = it }).putString("goodsBrandCode", value)
            }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_goods_currency, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The order matters: initRequest passes the lateinit adapter to the listener, so
            // calling it before initView would throw.
            initView()
            initRequest()
        }

        private fun initRequest() {
            loadData = LoadData(Api.GoodsListForCurrency, this)
            loadData._setOnLoadingListener(SimpleListRequestListener(view!!.smartRefreshLayout, loadData, adapter))
            // The first load sends this page's code as the goodsBrandCode parameter.
            loadData._refreshData("goodsBrandCode" to goodsBrandCode)
        }

        private fun initView() {
            adapter = GoodsAdapter(activity!!)
            view!!.recyclerView.adapter = adapter
        }

    }
}
