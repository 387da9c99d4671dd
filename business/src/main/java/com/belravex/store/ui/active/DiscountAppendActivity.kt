/*
 * Builds a discount activity form with a name, threshold and reduce values, a scope of all goods
 * or chosen goods, start and end times, and a list of chosen goods. Goods are picked in
 * GoodsSelectActivity: the current list goes there as JSON, and the returned JSON is loaded into
 * the adapter in onActivityResult. On submit, onClick checks the fields in order and stops with a
 * toast at the first blank one. It then sends everything through saveData, whose listener shows
 * the server message, sets RESULT_OK and closes the screen. onCreate sets both lateinit fields
 * before any click can reach onClick.
 */
package com.belravex.store.ui.active

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.android.material.tabs.TabLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.StoreGoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._EditTexts
import kotlinx.android.synthetic.main.activity_discount_append.*
import org.jetbrains.anko.startActivityForResult
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class DiscountAppendActivity : BaseActivity() {
	
	companion object {
		/**
		 * Request code that matches the goods selection result in onActivityResult.
		 */
		const val START_ACTIVE = 22
	}

	private lateinit var timePickerDialog: TimePickerView
	/**
	 * Tells the shared picker which date text to write: 0 means the start date and any other value
	 * means the end date; it is set just before each show.
	 */
	private var index = 0
	/**
	 * Lazy, so one adapter is created and shared by the RecyclerView, the submit payload and the
	 * selection round trip.
	 */
	private val adapter by lazy { initAdapter() }
	private lateinit var saveData: LoadData<Void>

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_discount_append)
		initView()
		initRequest()
	}

	private fun initRequest() {
		// Created here so onClick can call _refreshData on it; the success callback ends the
		// screen with RESULT_OK so the caller can react.
		saveData = LoadData(Api.DiscountSave, this)
		saveData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
			override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
				showToast(result.message)
				setResult(Activity.RESULT_OK)
				finish()
			}
		})
	}

	private fun initView() {
		// One picker serves both date fields, with year through seconds enabled, and index decides
		// which field gets the result.
		timePickerDialog = TimePickerBuilder(this, object : OnTimeSelectListener {
			override fun onTimeSelect(date: Date, v: View?) {
				// Formats to the second, so a pick of 09:05 gives text ending in "09:05:00"; this
				// text is later sent as startTime or endTime without change.
				val s = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date)
				if (index == 0) {
					tv_startDate.text = s
				} else {
					tv_endDate.text = s
				}
			}
		}).setType(booleanArrayOf(true, true, true, true, true, true)).build()

		tv_next.setOnClickListener(this)
		tv_submit.setOnClickListener(this)
		tv_startDate.setOnClickListener(this)
		tv_endDate.setOnClickListener(this)
		tv_append.setOnClickListener(this)

		tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
			override fun onTabReselected(tab: TabLayout.Tab?) {
			}

			override fun onTabUnselected(tab: TabLayout.Tab?) {
			}

			// Tab 0 steps the flipper forward and tab 1 steps it back, so switching tabs moves
			// between the flipper's pages.
			override fun onTabSelected(tab: TabLayout.Tab?) {
				when (tab?.position) {
					0 -> viewFlipper.showNext()
					1 -> viewFlipper.showPrevious()
				}
			}
		})

		// The chosen-goods scope shows the goods list section, and the all-goods scope shows its
		// own section instead.
		radio.setOnCheckedChangeListener { _, checkId ->
			when (checkId) {
				R.id.rb_all -> {
					layout_allGoods.visibility = View.VISIBLE
					layout_goods.visibility = View.GONE
				}
				R.id.rb_goods -> {
					layout_goods.visibility = View.VISIBLE
					layout_allGoods.visibility = View.GONE
				}
			}
		}

		recyclerView.adapter = adapter
	}

	private fun initAdapter(): _BaseRecyclerAdapter<StoreGoodsEntity.Item> {
		return object : _BaseRecyclerAdapter<StoreGoodsEntity.Item>(R.layout.item_list_goods_select, mutableListOf()) {
			override fun getEmptyLayoutResource(): Int {
				return R.layout.layout_empty
			}

			/**
			 * Each row hides the check mark and shows a close button that removes that item, so
			 * the list can be trimmed without reopening the selector.
			 */
			override fun bindViewHolder(holder: _ViewHolder, position: Int, s: StoreGoodsEntity.Item) {
				holder.getView<View>(R.id.iv_check).visibility = View.GONE
				holder.getView<View>(R.id.iv_close).visibility = View.VISIBLE
				holder.getView<View>(R.id.iv_close).setOnClickListener {
					_removeItemToUpdate(s)
				}
				holder.getView<ImageView>(R.id.iv_image).run {
					Glide.with(this).load(s.goodsSalePictureUrl).into(this)
				}
				holder.getView<TextView>(R.id.tv_name).text = s.goodsNameSale
				holder.getView<TextView>(R.id.tv_price).text = "¥${s.salePrice}"
				holder.getView<TextView>(R.id.tv_tax).text = "¥${s.taxes}"
				holder.getView<TextView>(R.id.tv_earnings).text = "¥${s.profit}"
			}

			override fun onBindEmptyViewHolder(holder: _ViewHolder) {
				holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.icon_12)
				holder.getView<TextView>(R.id.tv_message).text = "您还未添加任何商品"
			}
		}
	}

	override fun onClick(v: View) {
		when (v.id) {
			R.id.tv_next -> {
				// Selecting the second tab fires onTabSelected, which moves the flipper.
				tabLayout.getTabAt(1)?.select()
			}
			R.id.tv_startDate -> {
				_EditTexts._hideInputMethod(this)
				index = 0
				timePickerDialog.show()
			}
			R.id.tv_endDate -> {
				index = 1
				timePickerDialog.show()
			}
			R.id.tv_submit -> {
				val name = edit_name.text.toString()
				if (name.isBlank()) {
					showToast("请输入活动名称")
					return
				}
				val full = edit_full.text.toString()
				if (full.isBlank()) {
					showToast("请输入优惠值")
					return
				}
				val discount = edit_discount.text.toString()
				if (discount.isBlank()) {
					showToast("请输入优惠值")
					return
				}
				// Threshold and reduce are sent as the raw entered text, not as parsed numbers.
				val activityRule = JSONObject()
				activityRule.put("reduce", discount)
				activityRule.put("threshold", full)
				// With no radio button checked the id matches neither branch, so else stops the
				// submit.
				val type = when (radio.checkedRadioButtonId) {
					R.id.rb_all -> "ALL_MINA_GOODS"
					R.id.rb_goods -> "GOODS"
					else -> {
						showToast("请选择适用商品")
						return
					}
				}
				val startTime = tv_startDate.text.toString()
				if (startTime.isBlank()) {
					showToast("请选择活动开始时间")
					return
				}
				val endTime = tv_endDate.text.toString()
				if (endTime.isBlank()) {
					showToast("请选择活动结束时间")
					return
				}

				// Only each item's goodsCodeSale is sent, and the list is sent for either scope,
				// even when empty.
				val jsonArray = JSONArray()
				for (item in adapter.listData) {
					jsonArray.put(item.goodsCodeSale)
				}

				saveData._refreshData(
					"activityName" to name,
					"startTime" to startTime,
					"endTime" to endTime,
					"suitSourceList" to jsonArray,
					"suitableType" to type,
					"activityRuleDTO" to activityRule
				)
			}
			R.id.tv_append -> {
				// The current list is passed serialized so the selector can start from it.
				val data = Gson().toJson(adapter.listData)
				startActivityForResult<GoodsSelectActivity>(START_ACTIVE, "data" to data)
			}
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (resultCode == Activity.RESULT_OK) {
			when (requestCode) {
				START_ACTIVE -> {
					// A TypeToken is used so that Gson builds StoreGoodsEntity.Item objects rather
					// than generic maps.
					val list: List<StoreGoodsEntity.Item> = Gson().fromJson(
						data!!.getStringExtra("data")!!,
						object : TypeToken<ArrayList<StoreGoodsEntity.Item>>() {}.type
					)
					adapter._setItemToUpdate(list)
				}
			}
		}
	}
}
