/*
 * Collects the fields of a new coupon on two pages that the tabs flip between, and submits them
 * through saveData to Api.CouponAppend. One time picker fills both the start and end fields, and
 * index tells its callback which one to fill. The goods list round-trips as JSON: tv_append sends
 * the adapter's items to GoodsSelectActivity, and onActivityResult parses the returned array back
 * into the adapter. On submit, the fields are checked in order, and on success the screen returns
 * RESULT_OK and closes.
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
import com.google.gson.internal.`$Gson$Types`
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.StoreGoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.DialogUtils
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._EditTexts
import kotlinx.android.synthetic.main.activity_coupon_append.*

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import org.jetbrains.anko.startActivityForResult
import org.json.JSONArray

class CouponAppendActivity : BaseActivity(), View.OnClickListener {
    /**
     * Built in initRequest and fired only from the tv_submit branch of onClick; its listener
     * reports the result and closes the screen.
     */
    private lateinit var saveData: LoadData<Void>
    private lateinit var adapter: _BaseRecyclerAdapter<StoreGoodsEntity.Item>
    private lateinit var timePickerDialog: TimePickerView
    /**
     * Which date the shared picker is filling: 0 means start, 1 means end. It is set just before
     * each timePickerDialog.show().
     */
    private var index: Int = 0
    /**
     * Written only in the picker callback, alongside the matching text view. Submit compares these
     * Date objects rather than the displayed text.
     */
    private var startDate: Date? = null
    private var endDate: Date? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_append)
        // initView runs before initRequest, so the views and adapter exist first; both run before
        // any click can reach onClick.
        initView()
        initRequest()
    }

    private fun initRequest() {
        saveData = LoadData(Api.CouponAppend, this)
        saveData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            // Shows the server message, then returns RESULT_OK to the launching screen and
            // finishes.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        timePickerDialog = TimePickerBuilder(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                // The string made here is both shown in the text view and later sent as
                // useStartTime or useEndTime.
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                val msg = format.format(date)
                // Because index is set by the click that opened the picker, one dialog serves both
                // date fields.
                if (index == 0) {
                    startDate = date
                    tv_startDate.text = msg
                } else {
                    endDate = date
                    tv_endDate.text = msg
                }
            }
        }).setType(booleanArrayOf(true, true, true, true, true, true)).build()

        tv_next.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        tv_append.setOnClickListener(this)
        tv_startDate.setOnClickListener(this)
        tv_endDate.setOnClickListener(this)
        tv_check_1.setOnClickListener(this)
        // The click goes through onClick only because the listener is set on the line before, so
        // "unlimited per person" (bonusLimit "-1") starts selected.
        tv_check_1.performClick()
        tv_check_2.setOnClickListener(this)
        tv_help.setOnClickListener(this)
        // Shows either the all-goods panel or the goods list; the same radio group decides
        // suitScopeType at submit.
        radio_goods.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_all -> {
                    layout_goods.visibility = View.GONE
                    layout_allGoods.visibility = View.VISIBLE
                }
                R.id.rb_goods -> {
                    layout_goods.visibility = View.VISIBLE
                    layout_allGoods.visibility = View.GONE
                }
            }
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tab 0 moves the flipper back and tab 1 moves it forward; tv_next reaches the
                // second page by selecting tab 1.
                when (tab?.position) {
                    0 -> {
                        viewFlipper.showPrevious()
                    }
                    1 -> {
                        viewFlipper.showNext()
                    }
                }
            }

        })

        val list = ArrayList<StoreGoodsEntity.Item>()
        // Starts with an empty list, so the empty layout and its message show until goods come
        // back from the selection screen.
        adapter = object : _BaseRecyclerAdapter<StoreGoodsEntity.Item>(R.layout.item_list_goods_select, list) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.icon_12)
                holder.getView<TextView>(R.id.tv_message).text = "您还未添加任何商品"
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: StoreGoodsEntity.Item) {
                holder.getView<View>(R.id.iv_check).visibility = View.GONE
                holder.getView<View>(R.id.iv_close).visibility = View.VISIBLE
                // Removes this item from the adapter, so it also drops out of the goodsIds sent on
                // submit.
                holder.getView<View>(R.id.iv_close).setOnClickListener {
                    _removeItemToUpdate(s)
                }
                val imageView = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(imageView).load(s.goodsSalePictureUrl).into(imageView)
                holder.getView<TextView>(R.id.tv_name).text = s.goodsNameSale
                holder.getView<TextView>(R.id.tv_price).text = "¥${s.salePrice}"
                holder.getView<TextView>(R.id.tv_tax).text = "¥${s.taxes}"
                holder.getView<TextView>(R.id.tv_earnings).text = "¥${s.profit}"
            }

        }

        recyclerView.adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Matches the request code used by tv_append. The !! throws if the result carries
                // no "data" extra.
                22 -> {
                    val temp = data?.getStringExtra("data")!!
                    val list: ArrayList<StoreGoodsEntity.Item> =
                        Gson().fromJson(
                            temp,
                            `$Gson$Types`.newParameterizedTypeWithOwner(null, ArrayList::class.java, StoreGoodsEntity.Item::class.java)
                        )
                    adapter._setItemToUpdate(list)
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_check_1 -> {
                tv_check_1.isSelected = true
                tv_check_2.isSelected = false
            }
            R.id.tv_check_2 -> {
                tv_check_1.isSelected = false
                tv_check_2.isSelected = true
            }
            R.id.tv_help -> {
                DialogUtils.showAlertDialog(
                    this,
                    "发放方式",
                    "选择“线上领取”客户可以直接在相关商品详情页查看领取优惠券；选择“分享发放”微店需分享链接给指定客户，客户方能查看领取优惠券”"
                )
            }
            // Each check runs in order, and the first one that fails shows a toast and returns, so
            // no request is made.
            R.id.tv_submit -> {
                val name = edit_name.text.toString()
                if (name.isBlank()) {
                    showToast("优惠券名称不能为空")
                    return
                }
                val provideType = when (radio.checkedRadioButtonId) {
                    R.id.rb_online -> "ONLINE"
                    R.id.rb_share -> "SHARE"
                    R.id.rb_code -> "EXCHANGE"
                    else -> {
                        showToast("请选择发放方式")
                        return
                    }
                }
                // Count, price and threshold are checked only for blankness; their text is sent
                // without numeric parsing.
                val count = edit_count.text.toString()
                if (count.isBlank()) {
                    showToast("优惠券数量不能为空")
                    return
                }
                val price = edit_price.text.toString()
                if (price.isBlank()) {
                    showToast("请输入优惠金额")
                    return
                }
                val full = edit_full.text.toString()
                if (full.isBlank()) {
                    showToast("请输入使用门槛金额")
                    return
                }
                val startDate = tv_startDate.text.toString()
                if (startDate.isBlank()) {
                    showToast("请选择活动开始时间")
                    return
                }

                val endDate = tv_endDate.text.toString()
                if (endDate.isBlank()) {
                    showToast("请选择活动结束时间")
                    return
                }

                // Equal start and end times pass; only a start later than the end is rejected.
                if (this.startDate!!.time > this.endDate!!.time) {
                    showToast("开始时间不能大于结束时间")
                    return
                }

                val remark = edit_message.text.toString()
                // The selected tv_check_1 means no per-person limit and sends "-1". Otherwise
                // edit_max must be filled, and its text is sent.
                val bonusLimit = if (tv_check_1.isSelected) {
                    "-1"
                } else {
                    val max = edit_max.text.toString()
                    if (max.isBlank()) {
                        showToast("请输入每人限领张数")
                        return
                    }
                    max
                }
                val suitScopeType = when (radio_goods.checkedRadioButtonId) {
                    R.id.rb_all -> "ALL_MINA_GOODS"
                    R.id.rb_goods -> "GOODS"
                    else -> {
                        showToast("请选择适用范围")
                        return
                    }
                }
                // Filled from every item in the adapter, whichever scope is chosen, so with rb_all
                // the current list is still sent.
                val goodsIds = JSONArray()
                adapter.listData.forEach {
                    goodsIds.put(it.goodsCodeSale)
                }

                // Every value is a string except suitResourceList, which is the JSONArray of
                // goodsCodeSale values.
                saveData._refreshData(
                    Pair("bonusName", name),
                    Pair("bonusNumber", count),
                    Pair("bonusValue", price),
                    Pair("provideType", provideType),
                    Pair("receiveLimit", bonusLimit),
                    Pair("remark", remark),
                    Pair("suitResourceList", goodsIds),
                    Pair("suitScopeType", suitScopeType),
                    Pair("thresholdValue", full),
                    Pair("useEndTime", endDate),
                    Pair("useStartTime", startDate)
                )
            }
            R.id.tv_next -> {
                tabLayout.getTabAt(1)?.select()
            }
            R.id.tv_startDate -> {
                // Hides the soft keyboard before the picker opens; the end-date branch does not.
                _EditTexts._hideInputMethod(this)
                index = 0
                timePickerDialog.show()
            }
            R.id.tv_endDate -> {
                index = 1
                timePickerDialog.show()
            }
            R.id.tv_append -> {
                val temp = adapter.listData
                // Passes the current items as JSON so the selection screen receives them; its
                // result comes back under request code 22.
                startActivityForResult<GoodsSelectActivity>(22, Pair("data", Gson().toJson(temp)))
            }
        }
    }
}
