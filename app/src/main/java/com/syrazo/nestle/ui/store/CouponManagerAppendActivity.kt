/*
 * Drives the screen for creating a coupon, which has two pages in a ViewFlipper: basic settings
 * and applicable goods. The TabLayout callback and the tv_next button both move between the pages,
 * and they keep currentIndex in step so the flipper is never advanced twice. A single onClick
 * handles every control. Groups of TextViews act as radio buttons through isSelected, and one
 * shared time picker fills whichever date field the index field names. The goods list is edited
 * through GoodsSelectActivity with request code 22 and exchanged as JSON, and onActivityResult
 * replaces the adapter contents with what comes back. Submit checks the inputs in order and sends
 * the form through saveData, whose listener shows the message, returns RESULT_OK and closes the
 * screen.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.entity.TestEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.goods.GoodsSelectActivity
import com.syrazo.nestle.widget.TabLayout
import com.bumptech.glide.Glide
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._EditTexts
import com.zhusx.kotlin.startActivityForResult
import com.zhusx.kotlin.doubleValue
import com.zhusx.kotlin.toJsonString

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONArray

/**
 * 说明: 新增优惠券
 */
class CouponManagerAppendActivity : BaseActivity() {

    /**
     * Page the flipper shows: 0 is basic settings, 1 is goods. Both the tab callback and tv_next
     * read it before flipping, because a second showNext on a two-page flipper would wrap back to
     * page 0.
     */
    private var currentIndex = 0

    // 保存网络请求
    private lateinit var saveData: LoadData<TestEntity>

    // 时间选择器
    private lateinit var timePickerDialog: TimePickerView

    // 0: 选择开始时间, 1: 选择结束时间
    private var index = 0

    // 开始时间
    private var startDate: Date? = null

    // 结束时间
    private var endDate: Date? = null

    // 适用商品列表
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsListEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manager_coupon_append)
        // initView builds the picker and the adapter that onClick relies on, and initRequest
        // creates saveData before any submit can happen.
        initView()
        initRequest()
    }

    /**
     * Creates the save request once. On completion the server message is shown, the caller
     * receives RESULT_OK, and the screen closes, so a single successful submit ends this screen.
     */
    private fun initRequest() {
        saveData = LoadData(Api.Test, this)
        saveData._setOnLoadingListener(object : SimpleProgressRequestListener<TestEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<TestEntity>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        var simpleDateFormat: SimpleDateFormat
        // One picker serves both date fields. onClick sets index just before show(), and the
        // callback stores the Date and also writes the text in yyyy-MM-dd HH:mm:ss form, which is
        // the form later sent at submit.
        timePickerDialog = TimePickerBuilder(this) { date, v ->
            simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            val time = simpleDateFormat.format(date)
            if (index == 0) {
                startDate = date
                findViewById<TextView>(R.id.tv_startDate).text = time
            } else {
                endDate = date
                findViewById<TextView>(R.id.tv_endDate).text = time
            }
        }
            .setType(booleanArrayOf(true, true, true, true, true, true))
            .build()
        findViewById<TextView>(R.id.tv_next).setOnClickListener(this)
        findViewById<TextView>(R.id.rb_online).setOnClickListener(this)
        findViewById<TextView>(R.id.rb_code).setOnClickListener(this)
        findViewById<TextView>(R.id.rb_share).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_append).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_startDate).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_endDate).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_check_1).setOnClickListener(this)
        // The listener is set on the line above so that this click runs through onClick. It
        // selects tv_check_1 and clears tv_check_2, which makes "-1" the default receive limit.
        findViewById<TextView>(R.id.tv_check_1).performClick()
        findViewById<TextView>(R.id.tv_check_2).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_help).setOnClickListener(this)
        findViewById<TextView>(R.id.rb_all).setOnClickListener(this)
        findViewById<TextView>(R.id.rb_goods).setOnClickListener(this)

        findViewById<TabLayout>(R.id.tabLayout)
            .setupWithRecyclerView(mutableListOf("基本属性设置", "可用商品设置")) { position ->
                if (currentIndex != position) {
                    when (position) {
                        0 -> {
                            currentIndex = 0
                            findViewById<ViewFlipper>(R.id.viewFlipper).showPrevious()
                        }
                        1 -> {
                            currentIndex = 1
                            findViewById<ViewFlipper>(R.id.viewFlipper).showNext()
                        }
                    }
                }
            }

        // The list starts empty, so the empty layout and its add button show first.
        val mutableListOf = mutableListOf<GoodsListEntity.Item>()
        adapter = object : _BaseRecyclerAdapter<GoodsListEntity.Item>(
            R.layout.item_list_goods_delete,
            mutableListOf
        ) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_select
            }


            // The empty layout's add button goes through the tv_append click, so goods selection
            // opens the same way from both places.
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_add).setOnClickListener {
                    findViewById<TextView>(R.id.tv_append).performClick()
                }
            }

            override fun bindViewHolder(
                holder: _ViewHolder,
                position: Int,
                s: GoodsListEntity.Item
            ) {
                holder.getView<View>(R.id.tv_del).setOnClickListener {
                    // Removes the item from the adapter. Submit reads goods ids from
                    // adapter.listData, so a removed item is not sent.
                    _removeItemToUpdate(s)
                }
                Glide.with(holder.getView<ImageView>(R.id.iv_image))
                    .load(s.frontCoverImage?.refererUrl())
                    .into(holder.getView<ImageView>(R.id.iv_image))
                holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                // The shown price is price plus taxes, for example 10 and 1.5 become 11.5 before
                // two-decimal formatting.
                holder.getView<TextView>(R.id.tv_price).text =
                    "¥" + _Doubles.format(doubleValue(s.price) + doubleValue(s.taxes), 2, true)
                holder.getView<TextView>(R.id.tv_tax).text = "税金：¥" + s.taxes
                holder.getView<TextView>(R.id.tv_tax).text = "税前：¥" + s.price
                holder.getView<TextView>(R.id.tv_earnings).text = "¥" + s.profit

            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }


    /**
     * Selection state lives only in each view's isSelected flag. Each toggle branch sets one
     * option and clears its siblings, and submit reads these flags back.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.rb_online -> {
                findViewById<TextView>(R.id.rb_online).isSelected = true
                findViewById<TextView>(R.id.rb_code).isSelected = false
                findViewById<TextView>(R.id.rb_share).isSelected = false
            }
            R.id.rb_code -> {
                findViewById<TextView>(R.id.rb_online).isSelected = false
                findViewById<TextView>(R.id.rb_code).isSelected = true
                findViewById<TextView>(R.id.rb_share).isSelected = false
            }
            R.id.rb_share -> {
                findViewById<TextView>(R.id.rb_online).isSelected = false
                findViewById<TextView>(R.id.rb_code).isSelected = false
                findViewById<TextView>(R.id.rb_share).isSelected = true
            }
            R.id.tv_check_1 -> {
                findViewById<TextView>(R.id.tv_check_1).isSelected = true
                findViewById<TextView>(R.id.tv_check_2).isSelected = false
            }
            R.id.tv_check_2 -> {
                findViewById<TextView>(R.id.tv_check_1).isSelected = false
                findViewById<TextView>(R.id.tv_check_2).isSelected = true
            }
            R.id.tv_next -> {
                // Only moves forward; on page 1 it returns so the flipper does not wrap to page 0.
                if (currentIndex == 1) {
                    return
                }
                currentIndex = 1

                // currentIndex is already 1 here, so if the tab reports this change back, its
                // callback sees no difference and does not flip again.
                findViewById<TabLayout>(R.id.tabLayout).setCurrentIndex(currentIndex)
                findViewById<ViewFlipper>(R.id.viewFlipper).showNext()
            }
            R.id.tv_help -> {
                DialogUtils.showAlertDialog(
                    this,
                    title = "发放方式",
                    message = "选择“线上领取”客户可以直接在相关商品详情页查看领取优惠券；选择“分享发放”微店需分享链接给指定客户，客户方能查看领取优惠券”"
                )
            }
            R.id.tv_startDate -> {
                // Tells the shared picker callback to fill the start field; 1 selects the end
                // field.
                index = 0
                _EditTexts.hideInputMethod(this)
                timePickerDialog.show()
            }
            R.id.tv_endDate -> {
                index = 1
                timePickerDialog.show()
            }
            R.id.tv_append -> {
                // Sends the current list as JSON under the same extra key and request code 22 that
                // onActivityResult reads back.
                startActivityForResult<GoodsSelectActivity>(22, Pair("SFSAFAFS", adapter.listData.toJsonString()))

            }
            R.id.rb_goods -> {
                findViewById<TextView>(R.id.rb_all).isSelected = false
                findViewById<TextView>(R.id.rb_goods).isSelected = true
                findViewById<LinearLayout>(R.id.layout_goods).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_allGoods).visibility = View.GONE
            }
            R.id.rb_all -> {
                findViewById<TextView>(R.id.rb_all).isSelected = true
                findViewById<TextView>(R.id.rb_goods).isSelected = false
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_allGoods).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_goods).visibility = View.GONE
            }
            // Checks run top to bottom and the first failure shows a toast and returns, so nothing
            // is sent until every required input is present.
            R.id.tv_submit -> {
                val bonusName = findViewById<EditText>(R.id.edit_name).text.toString()
                if (bonusName.isBlank()) {
                    showToast("优惠券名称不能为空")
                    return
                }

                // Maps the selected delivery option to ONLINE, EXCHANGE or SHARE. With none
                // selected, submit stops.
                val provideType = if (findViewById<TextView>(R.id.rb_online).isSelected) {
                    "ONLINE" //线上领取
                } else if (findViewById<TextView>(R.id.rb_code).isSelected) {
                    "EXCHANGE" //兑换码
                } else if (findViewById<TextView>(R.id.rb_share).isSelected) {
                    "SHARE" //分享发放
                } else {
                    showToast("请选择发放方式")
                    return
                }

                val bonusNumber = findViewById<EditText>(R.id.edit_count).text.toString()
                if (bonusNumber.isBlank()) {
                    showToast("优惠券数量不能为空")
                    return
                }

                val bonusValue = findViewById<EditText>(R.id.edit_price).text.toString()
                if (bonusValue.isBlank()) {
                    showToast("请输入优惠金额")
                    return
                }
                val thresholdValue = findViewById<EditText>(R.id.edit_full).text.toString()
                if (thresholdValue.isBlank()) {
                    showToast("请输入使用门槛金额")
                    return
                }
                // The times are sent as the displayed text, not as the Date fields. The fields are
                // used only for the order check below.
                val useStartTime = findViewById<TextView>(R.id.tv_startDate).text.toString()
                if (useStartTime.isBlank()) {
                    showToast("请选择活动开始时间")
                    return
                }
                val useEndTime = findViewById<TextView>(R.id.tv_endDate).text.toString()
                if (useEndTime.isBlank()) {
                    showToast("请选择活动结束时间")
                    return
                }

                // Compares milliseconds; equal start and end times pass.
                if (startDate!!.time > endDate!!.time) {
                    showToast("开始时间不能大于结束时间")
                    return
                }

                val remark = findViewById<EditText>(R.id.edit_message).text.toString()
                // "-1" is sent when the unlimited option is selected. Otherwise the typed
                // per-person count is required and sent as typed.
                val receiveLimit: String = if (findViewById<TextView>(R.id.tv_check_1).isSelected) {
                    "-1"
                } else {
                    val edit_max = findViewById<EditText>(R.id.edit_max).text.toString()
                    if (edit_max.isBlank()) {
                        showToast("请输入每人限领张数")
                        return
                    }
                    edit_max
                }

                // Sends GOODS or ALL_MINA_GOODS. With neither option selected, submit stops.
                val suitScopeType = if (findViewById<TextView>(R.id.rb_goods).isSelected) {
                    "GOODS"
                } else if (findViewById<TextView>(R.id.rb_all).isSelected) {
                    "ALL_MINA_GOODS"
                } else {
                    showToast("请选择适用范围")
                    return
                }


                // Collects the goodsId of every listed item. An empty list gives an empty array,
                // and the array is sent whichever scope is chosen.
                val array = JSONArray()
                adapter.listData.forEach {
                    array.put(it.goodsId)
                }

                // Starts the request; its outcome is handled by the listener set in initRequest.
                saveData._refreshData(
                    "bonusName" to bonusName,
                    "bonusNumber" to bonusNumber,
                    "bonusValue" to bonusValue,
                    "provideType" to provideType,
                    "receiveLimit" to receiveLimit,
                    "remark" to remark,
                    "suitResourceList" to array,
                    "suitScopeType" to suitScopeType,
                    "thresholdValue" to thresholdValue,
                    "useEndTime" to useEndTime,
                    "useStartTime" to useStartTime
                )
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request code 22 is handled; anything else is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 22) {
                val json = data?.getStringExtra("SFSAFAFS")
                // A missing or blank extra gives null. Otherwise the JSON is parsed as ArrayList
                // of GoodsListEntity.Item through an explicit parameterized type, because a Kotlin
                // List type argument is erased at runtime.
                val list = if (json.isNullOrBlank()) null else Gson().fromJson<List<GoodsListEntity.Item>>(
                    json, `$Gson$Types`.newParameterizedTypeWithOwner(
                        null,
                        ArrayList::class.java,
                        GoodsListEntity.Item::class.java
                    )
                )
                // The returned list replaces the shown one rather than being appended to it.
                adapter._setItemToUpdate(list)
                // Shows the list whichever scope option is currently selected.
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            }
        }
    }

}
