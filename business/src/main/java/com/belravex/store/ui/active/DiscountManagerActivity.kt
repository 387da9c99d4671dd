/*
 * Shows discounts in three tabs by status, each tab being an ItemFragment that loads
 * Api.DiscountList filtered by its own status and can stop or start an entry after a confirmation
 * dialog. The pager adapter keeps a reference to the page-0 fragment in firstFragment. After
 * DiscountAppendActivity returns RESULT_OK, the activity uses that reference to refresh the first
 * tab. A tab also reloads whenever it becomes visible, so entries moved by a stop or start in
 * another tab show up.
 */
package com.belravex.store.ui.active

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
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseFragment
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.active.DiscountEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.refreshDataForExtra
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.startActivity

/**
 * 折扣管理
 */
class DiscountManagerActivity : BaseActivity(), View.OnClickListener {
	/**
	 * Set by both getItem and instantiateItem for position 0, and null until that page exists;
	 * only onActivityResult reads it.
	 */
	private var firstFragment: ItemFragment? = null
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_discount_manager)
		initView()
	}
	
	private fun initView() {
		findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
			// The tab count comes from this list's size, and each index matches the status chosen
			// in getItem: 0 is PASSED, 1 is STOP, 2 is EXPIRED.
			val names = arrayListOf("活动中", "已停用", "已过期")
			// FragmentPagerAdapter calls getItem only when the fragment manager has no fragment
			// for that position, so a restored page 0 becomes firstFragment in instantiateItem.
			override fun getItem(position: Int): Fragment = ItemFragment().also {
				when (position) {
					0 -> {
						it.status = "PASSED"
						firstFragment = it
					}
					1 -> it.status = "STOP"
					2 -> it.status = "EXPIRED"
				}
			}
			
			override fun instantiateItem(container: ViewGroup, position: Int): Any {
				val fragment = super.instantiateItem(container, position)
				// The cast holds because getItem only ever creates ItemFragment instances.
				if (position == 0) firstFragment = fragment as ItemFragment
				return fragment
			}
			
			override fun getCount(): Int = names.size
			override fun getPageTitle(position: Int): CharSequence? = names[position]
		}
		
		findViewById<TabLayout>(R.id.tabLayout)
			.setupWithViewPager(findViewById(R.id.viewPager))
		
		findViewById<_TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
	}
	
	override fun onClick(v: View) {
		when (v.id) {
			// Request code 11 is not checked in onActivityResult, so any RESULT_OK result triggers
			// the first-tab refresh.
			com.melvozo.business.R.id.tv_titleBar_right -> startActivityForResult<DiscountAppendActivity>(11)
		}
	}
	
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (resultCode == Activity.RESULT_OK) {
			// the first page's view may already be destroyed when another tab is shown
			firstFragment?.view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.autoRefresh()
		}
	}
	
	class ItemFragment : BaseFragment() {
		/**
		 * The status is kept in the arguments bundle rather than a field, so a fragment recreated
		 * by the fragment manager keeps its tab's status; the setter creates the bundle on first
		 * use.
		 */
		var status: String?
			get() = arguments?.getString("status")
			set(value) {
				(arguments ?: Bundle().also { arguments = it }).putString("status", value)
			}
		
		override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
			return inflater.inflate(R.layout.fragment_discount, container, false)
		}
		
		override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
			super.onViewCreated(view, savedInstanceState)
			// The order matters: initView must assign the lateinit adapter before initRequest
			// hands it to SimpleListRequestListener.
			initView()
			initRequest()
		}
		
		private lateinit var adapter: _BaseRecyclerAdapter<DiscountEntity.Item>
		private fun initView() {
			adapter = object : BaseRecyclerAdapter<DiscountEntity.Item>(R.layout.item_list_discount) {
				override fun bindViewHolder(holder: _ViewHolder, position: Int, s: DiscountEntity.Item) {
					holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.activityName
					holder.getView<TextView>(com.melvozo.business.R.id.tv_desc).text = s.activityRuleDesc
					holder.getView<TextView>(com.melvozo.business.R.id.tv_date).text = "${s.startTime} 至 ${s.endTime}"
					// Every row in one fragment shares the same status, so recycled holders never
					// need their label, icon or visibility reset.
					when (status) {
						"PASSED" -> {
							holder.getView<TextView>(com.melvozo.business.R.id.tv_status).text = "停用"
							holder.getView<TextView>(com.melvozo.business.R.id.tv_status).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_coupon_stop, 0, 0, 0)
							holder.getView<TextView>(com.melvozo.business.R.id.tv_status).setOnClickListener {
								requireActivity().alert {
									message = "确定停用么"
									positiveButton(android.R.string.ok) {
										// The item id goes to Api.DiscountStop. The trailing block
										// then drops the row from this tab, since a stopped entry
										// no longer matches the PASSED filter.
										stopData.refreshDataForExtra("id" to s.id) {
											_removeItemToUpdate(s)
										}
									}
									negativeButton(android.R.string.cancel) {}
								}.show()
							}
						}
						"STOP" -> {
							holder.getView<TextView>(com.melvozo.business.R.id.tv_status).text = "启用"
							holder.getView<TextView>(com.melvozo.business.R.id.tv_status).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_coupon_start, 0, 0, 0)
							holder.getView<TextView>(com.melvozo.business.R.id.tv_status).setOnClickListener {
								requireActivity().alert {
									message = "确定启用么"
									positiveButton(android.R.string.ok) {
										// This mirrors the stop flow. The id goes to
										// Api.DiscountStart, and the row leaves the STOP tab.
										startData.refreshDataForExtra("id" to s.id) {
											_removeItemToUpdate(s)
										}
									}
									negativeButton(android.R.string.cancel) {}
								}.show()
							}
						}
						"EXPIRED" -> {
							holder.getView<TextView>(com.melvozo.business.R.id.tv_status).visibility = View.GONE
						}
					}
					holder.getView<TextView>(com.melvozo.business.R.id.tv_confirm).setOnClickListener {
						// The detail screen receives the item id under the "EXTRA-ID" key.
						startActivity<DiscountDetailActivity>("EXTRA-ID" to s.id)
					}
				}
				
			}
			requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
		}
		
		private lateinit var loadData: LoadData<DiscountEntity>
		private lateinit var startData: LoadData<Void>
		private lateinit var stopData: LoadData<Void>
		private fun initRequest() {
			// The start and stop loaders use the same listener: a progress listener bound to this
			// fragment, plus a toast of the server's message when the request completes.
			startData = LoadData<Void>(Api.DiscountStart, this).apply {
				_setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@ItemFragment) {
					override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
						showToast(result.message)
					}
				})
			}
			
			stopData = LoadData<Void>(Api.DiscountStop, this).apply {
				_setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@ItemFragment) {
					override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
						showToast(result.message)
					}
				})
			}
			
			loadData = LoadData(Api.DiscountList, this)
			val layout = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
			// This listener links the refresh layout, the loader and the adapter. As a result, an
			// autoRefresh call elsewhere in this file reloads through loadData and refills this
			// adapter.
			loadData._setOnLoadingListener(SimpleListRequestListener(layout, loadData, adapter))
			// The initial load is filtered by this tab's status, for example "searchStatus" to
			// "STOP" on the second tab.
			loadData._refreshData(
				"searchStatus" to status
			)
		}
		
		override fun setUserVisibleHint(isVisibleToUser: Boolean) {
			super.setUserVisibleHint(isVisibleToUser)
			// A pager can call setUserVisibleHint before onCreateView, so the view check skips the
			// refresh until the layout exists; onViewCreated performs the first load in that case.
			if (isVisibleToUser && view != null) {
				requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
			}
		}
	}
}
