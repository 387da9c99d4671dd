/*
 * Shows the platform's orders in a five-tab pager, one list fragment per tab, and sends keyboard
 * searches to whichever tab is on screen. The activity's pager adapter creates each
 * OrderListFragment, sets its index and keeps it in the fragments array, which the search box
 * reads by current pager position. Each fragment builds its list adapter, then a LoadData for
 * Api.OldAppOrderList tied to that adapter, and loads once it first becomes visible. After that, a
 * search, or a detail screen that returns RESULT_OK, reloads the list using the tab's status
 * filter and the current keyword.
 */
package com.syrazo.nestle.ui.old

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.old.OldOrderListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.CustomDefaultItemAnimator
import com.syrazo.nestle.widget.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._EditTexts
import com.zhusx.core.widget.view._EditText
import com.zhusx.kotlin.Intents

class OrderListForPlatformActivity : BaseActivity() {

  /**
   * One slot per tab, indexed by pager position; the size matches the five titles, and search
   * reads the slot for currentItem.
   */
  private val fragments = arrayOfNulls<OrderListFragment>(5)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_old_order_list)
    initView()
  }

  private fun initView() {
    findViewById<ViewPager>(R.id.viewPager).apply {
      adapter = object : FragmentPagerAdapter(supportFragmentManager) {
        private val titles = arrayOf("全部", "待付款", "待发货", "待收货", "已完成")
        fun getTitles() = titles

        // The base adapter can hand back a fragment the fragment manager already holds, without
        // calling getItem, so recording it here keeps the array in step with the pages actually
        // shown.
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
          val fragment = super.instantiateItem(container, position) as OrderListFragment
          fragments[position] = fragment
          return fragment
        }

        override fun getItem(position: Int): Fragment {
          // Slots are filled when the pager instantiates a fragment, new or restored; until then
          // an entry stays null, and the index is set before the fragment's first refreshData reads it.
          fragments[position] = OrderListFragment()
          fragments[position]!!.index = position
          return fragments[position]!!
        }

        // Position 0 to 4 is also the index that refreshData turns into a filter: none, un_paid,
        // un_shipped, un_received, complete.
        override fun getPageTitle(position: Int) = titles[position]
        override fun getCount() = titles.size
      }
    }
    findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    // Only the search action does anything, and returning false leaves the event unconsumed. An
    // empty box becomes a null keyword in search.
    findViewById<_EditText>(R.id.edit_search).setOnEditorActionListener { _, actionId, _ ->
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        _EditTexts.hideInputMethod(findViewById<_EditText>(R.id.edit_search))
        fragments[findViewById<ViewPager>(R.id.viewPager).currentItem]!!
          .search(findViewById<_EditText>(R.id.edit_search).text.toString())
      }
      false
    }
  }

  class OrderListFragment : BaseFragment() {

    /**
     * Chooses the status filter in refreshData; a value outside 0 to 4 matches no branch, so
     * nothing loads.
     */
    var index = 0
    private var keyword: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      // A restored fragment is rebuilt without going through getItem, so the index comes from the
      // bundle. It falls back to the current value, 0, if the key is absent.
      savedInstanceState?.let { index = it.getInt("index", index) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
      super.onSaveInstanceState(outState)
      outState.putInt("index", index)
    }

    /**
     * Both are set in onViewCreated. The adapter must exist first because the loading listener is
     * built with it.
     */
    private lateinit var loadData: LoadData<OldOrderListEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<OldOrderListEntity.Item>


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
      inflater.inflate(R.layout.fragment_list_refresh, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      // initView must run before initRequest, since initRequest passes the adapter to the
      // listener.
      initView()
      initRequest()
    }

    private fun initRequest() {
      loadData = LoadData(Api.OldAppOrderList, this)
      // view is non-null here because this only runs from onViewCreated, after onCreateView has
      // returned the layout.
      loadData._setOnLoadingListener(
        SimpleListRequestListener(view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter)
      )
    }

    /**
     * Empty text and a cleared search both send a null keyword. The reload keeps the tab's own
     * status filter.
     */
    fun search(text: String) {
      keyword = if (text.isEmpty()) null else text
      refreshData()
    }

    private fun toLastDate(expiryTime: String) = expiryTime

    private fun initView() {
      adapter = object : _BaseRecyclerAdapter<OldOrderListEntity.Item>(R.layout.item_list_old_order) {

        override fun getEmptyLayoutResource() = R.layout.layout_empty

        override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, s: OldOrderListEntity.Item) {
          viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_status).text = s.orderStatusDisplayName
          // The amount is shown after a yuan sign, so payAmount 12.5 shows as ¥12.5.
          viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_payPrice).text = "¥" + s.payAmount
          // Values outside 0 to 3, and null, clear the label.
          when (s.tradeMode ?: "") {
            "0" -> viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_tradeMode).text = "一般贸易"
            "1" -> viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_tradeMode).text = "跨境贸易"
            "2" -> viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_tradeMode).text = "跨境直购"
            "3" -> viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_tradeMode).text = "快件直邮"
            else -> viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_tradeMode).text = ""
          }
          // Four states (complete_un_shipped, canceled_by_user, canceled_by_sys and closed) select
          // the status label, and the seven others clear it. Any other value, null included,
          // matches no branch, so the selection state is not set here.
          when (s.orderStatus ?: "") {
            "un_paid" -> viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_status).isSelected = false
            "un_confirm" -> viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_status).isSelected = false
            "un_shipped" -> viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_status).isSelected = false
            "distributed" -> viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_status).isSelected = false
            "un_received" -> viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_status).isSelected = false
            "received_by_sys" -> viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_status).isSelected = false
            "received_by_user" -> viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_status).isSelected = false
            "complete_un_shipped" -> viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_status).isSelected = true
            "complete" -> viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_status).isSelected = false
            "canceled_by_user" -> viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_status).isSelected = true
            "canceled_by_sys" -> viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_status).isSelected = true
            "closed" -> viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_status).isSelected = true
          }
          // A new goods adapter is built for the order's goodsList on every bind of the order row.
          viewHolder.getView<RecyclerView>(com.melvozo.business.R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<OldOrderListEntity.Goods>(R.layout.item_list_old_order_goods, s.goodsList) {
            override fun bindViewHolder(holder: _ViewHolder, p1: Int, goods: OldOrderListEntity.Goods) {
              holder.getView<ImageView>(com.melvozo.business.R.id.iv_image)
                .also { Glide.with(it).load(goods.thumbImgUrl?.refererUrl()).into(it) }
              holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = goods.goodsNameSale
              holder.getView<TextView>(com.melvozo.business.R.id.tv_attr).text = goods.specName
              holder.getView<TextView>(com.melvozo.business.R.id.tv_count).text = "x" + goods.specQty
              holder.getView<TextView>(com.melvozo.business.R.id.tv_date).text = goods.expiryDate
              holder.getView<TextView>(com.melvozo.business.R.id.tv_price).text = "¥" + goods.finalPrice
              // Tapping any goods row opens the detail screen for the whole order, passing orderSn
              // as EXTRA-ID with request code 22.
              holder.rootView.setOnClickListener {
                Intents.internalStartActivityForResult(
                  this@OrderListFragment,
                  OrderDetailForPlatformActivity::class.java,
                  22,
                  arrayOf<Pair<String, Any?>>("EXTRA-ID" to s.orderSn)
                )
              }
            }
          }
        }
      }
      // The RecyclerView gets the order adapter and a custom item animator.
      view!!.findViewById<RecyclerView>(R.id.recyclerView).apply {
        adapter = this@OrderListFragment.adapter
        itemAnimator = CustomDefaultItemAnimator()
      }
    }

    /**
     * The first load waits until the page is first visible, so tabs never opened send no request.
     */
    override fun __onFragmentFirstVisible() {
      refreshData()
    }

    /**
     * The request code is not checked: any result of RESULT_OK reloads this tab.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      super.onActivityResult(requestCode, resultCode, data)
      if (resultCode == Activity.RESULT_OK) {
        refreshData()
      }
    }

    /**
     * For example, index 2 sends keywords plus orderStatus un_shipped, while index 0 sends only
     * keywords, which lists every status.
     */
    private fun refreshData() {
      when (index) {
        0 -> loadData._refreshData("keywords" to keyword)
        1 -> loadData._refreshData("keywords" to keyword, "orderStatus" to "un_paid")
        2 -> loadData._refreshData("keywords" to keyword, "orderStatus" to "un_shipped")
        3 -> loadData._refreshData("keywords" to keyword, "orderStatus" to "un_received")
        4 -> loadData._refreshData("keywords" to keyword, "orderStatus" to "complete")
      }
    }
  }

}
