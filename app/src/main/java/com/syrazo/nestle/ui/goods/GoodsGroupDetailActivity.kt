/*
 * Shows a bundle ("group") of goods identified by the "EXTRA-ID" extra: onCreate wires click and
 * scroll listeners, then requests Api.GroupGoodsInfo with that id as ruleId. On success initData
 * keeps the entity in data, fills the image pager, prices, stock, goods list and HTML description,
 * and starts a countdown to actEndTime. The countdown shares space, the remaining seconds, between
 * initData, which sets it, and run, which decrements it each second through handler. Click
 * handlers read data, so dialogs and purchase use the last loaded entity; onDestroy stops the
 * countdown.
 */
package com.syrazo.nestle.ui.goods

import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GroupGoodsInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.formatPrice
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.order.OrderConfirmActivity
import com.syrazo.nestle.ui.user.KefuActivity
import com.syrazo.nestle.widget.TTFTextView
import com.zhusx.core.adapter._BasePagerAdapter
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Dates
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents

import org.json.JSONArray
import org.json.JSONObject

class GoodsGroupDetailActivity : BaseActivity() {
    private lateinit var loadData: LoadData<GroupGoodsInfoEntity>
    /**
     * Null until the first successful load, so clicks made before then pass null to the dialogs.
     */
    private var data: GroupGoodsInfoEntity? = null
    private var id = ""
    private var isFromList = true
    /**
     * Remaining seconds until the activity ends; -1 until initData computes it from actEndTime.
     */
    private var space: Long = -1
    private val handler = Handler()
    /**
     * Redraws the day/hour/minute/second fields and reposts itself every 1000 ms, e.g. space 90061
     * gives 1 day, "01" hours, "01" minutes, "01" seconds, then space becomes 90060.
     */
    private val run = object : Runnable {
        override fun run() {
            // At or below zero all four fields show "-" and nothing is reposted, which ends the
            // loop.
            if (space <= 0) {
                findViewById<_TextView>(R.id.tv_day).text = "-"
                findViewById<_TextView>(R.id.tv_hour).text = "-"
                findViewById<_TextView>(R.id.tv_min).text = "-"
                findViewById<_TextView>(R.id.tv_sec).text = "-"
                return
            }
            val second = space % 60
            val min = space / 60 % 60
            val hour = (space / 60) / 60 % 24
            val day = (space / 60) / 60 / 24
            findViewById<_TextView>(R.id.tv_day).text = day.toString()
            // Hours, minutes and seconds are zero-padded to two digits; days are not padded.
            if (hour > 9) {
                findViewById<_TextView>(R.id.tv_hour).text = hour.toString()
            } else {
                findViewById<_TextView>(R.id.tv_hour).text = "0$hour"
            }
            if (min > 9) {
                findViewById<_TextView>(R.id.tv_min).text = min.toString()
            } else {
                findViewById<_TextView>(R.id.tv_min).text = "0$min"
            }
            if (second > 9) {
                findViewById<_TextView>(R.id.tv_sec).text = second.toString()
            } else {
                findViewById<_TextView>(R.id.tv_sec).text = "0$second"
            }
            space -= 1
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_goods_group_info)
        // The `!!` makes a missing "EXTRA-ID" extra throw here, so callers must always pass it.
        id = intent?.getStringExtra("EXTRA-ID")!!
        // Defaults to true, which makes tv_more simply finish back to the caller.
        isFromList = intent?.getBooleanExtra("SFSAFAFS", true) ?: true
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<GroupGoodsInfoEntity>(Api.GroupGoodsInfo, this)
        val recyclerView = findViewById<View>(R.id.layout_context)
        loadData._setOnLoadingListener(object : SimpleRequestListener<GroupGoodsInfoEntity>(recyclerView, loadData) {
            override fun onSuccess(result: GroupGoodsInfoEntity) {
                initData(result)
            }
        })
        // ruleId carries the id from the intent; initData runs only from onSuccess.
        loadData._refreshData("ruleId" to id)
    }

    internal fun initData(it: GroupGoodsInfoEntity) {
        data = it
        val date = _Dates.toDate(it.actEndTime, "yyyy-MM-dd HH:mm:ss")
        // An unparseable end time gives date null, so space is hugely negative and the countdown
        // shows dashes at once.
        space = ((date?.time ?: 0) - System.currentTimeMillis()) / 1000
        // Removing first keeps a repeated load from running two countdown chains that would each
        // decrement space.
        handler.removeCallbacks(run)
        handler.post(run)

        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // The pager holds only ruleImage, so the page label below always reads "1/1".
        viewPager.adapter = object : _BasePagerAdapter<String>(R.layout.item_page_image, mutableListOf(it.ruleImage)) {
            override fun bindViewHolder(holder: _BasePagerAdapter._ViewsHolder, position: Int, s: String?) {
                val imageView = holder.getView<ImageView>(com.melvozo.business.R.id.iv_image)
                Glide.with(imageView).load(s?.refererUrl()).into(imageView)
            }
        }
        findViewById<_TextView>(R.id.tv_page).text = "1/${findViewById<ViewPager>(R.id.viewPager).adapter?.count}"
        // Accounts flagged without buy permission get masked prices and no bottom purchase bar.
        if (UserInfoManager.isChildStoreNoBuyPermission()) {
            findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
            findViewById<TTFTextView>(R.id.tv_price).text = "***"
            findViewById<TextView>(R.id.tv_market).text = "¥ ***"
        } else {
            findViewById<TTFTextView>(R.id.tv_price).text = formatPrice(it.priceBundle, 18)
            findViewById<TextView>(R.id.tv_market).text = "¥" + it.priceOriginal
        }
        // Stock is compared as a string, so only exactly "0" disables the buy button and shows the
        // out-of-stock label.
        if (it.inventoryNumber == "0") {
            findViewById<TextView>(R.id.tv_buy).isEnabled = false
            findViewById<TextView>(R.id.tv_buy).text = "暂时缺货"
        } else {
            findViewById<TextView>(R.id.tv_buy).isEnabled = true
            findViewById<TextView>(R.id.tv_buy).text = "立即购买"
        }
        findViewById<TextView>(R.id.tv_stock).text = "剩余" + it.inventoryNumber
        // Strike-through marks the original price and its label as crossed out next to the bundle
        // price.
        findViewById<TextView>(R.id.tv_market).paintFlags = findViewById<TextView>(R.id.tv_market).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView>(R.id.tv_marketDesc).paintFlags = findViewById<TextView>(R.id.tv_marketDesc).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView>(R.id.tv_name).text = it.ruleName
        // Each goods entry becomes quantity and expiry text, joined with a full-width semicolon.
        findViewById<TextView>(R.id.tv_attr).text = it.goodsList?.joinToString("；") { "规格：${it.quantity}, 效期：${it.expiryDate}" }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val adapter: _BaseRecyclerAdapter<GroupGoodsInfoEntity.Goods> = object : _BaseRecyclerAdapter<GroupGoodsInfoEntity.Goods>(R.layout.item_list_goods_group_pre, it.goodsList) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GroupGoodsInfoEntity.Goods) {
                val imageView = holder.getView<ImageView>(com.melvozo.business.R.id.iv_image)
                Glide.with(imageView).load(item.frontCoverImage?.refererUrl()).into(imageView)
                holder.getView<TextView>(com.melvozo.business.R.id.tv_count).text = "×" + item.bundleNumber
                // `it` here is the loaded entity, not the row item, so every row opens the same
                // whole-bundle dialog.
                holder.rootView.setOnClickListener { _ ->
                    DialogUtils.showGroupGoods(this@GoodsGroupDetailActivity, it)
                }
            }
        }
        recyclerView.adapter = adapter
        // Opens the bundle dialog on ACTION_DOWN when the goods list is non-empty; returning false
        // still lets the list handle the touch.
        recyclerView.setOnTouchListener { v, event ->
            if (v.id != -1 && event.action == MotionEvent.ACTION_DOWN) {
                if (it.goodsList != null && it.goodsList!!.isNotEmpty()) {
                    DialogUtils.showGroupGoods(this@GoodsGroupDetailActivity, it)
                }
            }
            false
        }
        // The description HTML is wrapped with a fixed-scale viewport and CSS that caps image
        // width at the screen width.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null,
                "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/><style>img { height: auto; width: auto; max-width:100%;}</style></head><body  style=\"margin:0;padding:0\">" + it.ruleDetail + "</body></html>",
                "text/html",
                "UTF-8",
                null)
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_service).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_attr).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_buy).setOnClickListener(this)
        // The title bar fades in linearly over the first 800 px of scroll, e.g. scrollY 400 gives
        // alpha 0.5, and stays at 1.0 beyond that.
        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener { v, _, scrollY: Int, _, _ ->
            when {
                scrollY >= 800 -> if (findViewById<_LinearLayout>(R.id.layout_title).alpha != 1.0f) findViewById<_LinearLayout>(R.id.layout_title).alpha = 1.0f
                else -> findViewById<_LinearLayout>(R.id.layout_title).alpha = scrollY * 1.0f / 800
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_service -> {
                Intents.internalStartActivity(this, KefuActivity::class.java, arrayOf<Pair<String, Any?>>())
            }
            com.melvozo.business.R.id.tv_attr -> {
                DialogUtils.showGroupGoods(this, data)
            }
            com.melvozo.business.R.id.tv_more -> {
                // Opened from the list, finishing returns there; otherwise the list screen is
                // started fresh.
                if (isFromList) {
                    finish()
                } else Intents.internalStartActivity(this, GoodsGroupActivity::class.java, arrayOf<Pair<String, Any?>>())
            }
            com.melvozo.business.R.id.tv_buy -> {
                //立即购买
                DialogUtils.showGroupGoodsAttrDialog(this, data) { b, num ->
                    if (b != 1) {
                        val param = JSONArray()
                        val item = JSONObject()
                        item.put("buyCount", num)
                        item.put("bundleRuleId", data?.ruleId)
                        param.put(item)
                        Intents.internalStartActivity(this, OrderConfirmActivity::class.java, arrayOf<Pair<String, Any?>>("EXTRA-ID" to data?.ruleId, "ASDA" to "2", "ASDFASDFASF" to num, "SFSAFAFS" to param.toString()))
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending countdown post so run cannot touch views after the activity is
        // destroyed.
        handler.removeCallbacks(run)
    }
}
