/*
 * Shows a goods list with pull-to-refresh. The mode string from the launching intent picks the
 * data endpoint and the fixed filters, and an optional banner image sits above the list. onCreate
 * reads the mode and then calls initView, which sets the title, the banner and the list adapter.
 * Only after that does initRequest build the LoadData for the mode, connect it to the refresh
 * layout and the adapter, and start the first load. The fixed filters stay in fixMap, while the
 * trade type and sales order live in fields, so each later refresh from the sort buttons or the
 * trade-mode popup sends them all again.
 */
package com.belravex.store.ui.goods

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import com.google.android.material.appbar.AppBarLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.belravex.store.R
import com.belravex.store.adapter.GoodsAdapter
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.GoodsEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.widget.dialog.TradeModePopupWindow
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.utils._Views
import com.zhusx.core.widget.view._RecyclerView

class CategoryActivity : BaseActivity() {

    /**
     * Mode selector taken from the intent. Values "0" to "4" choose an endpoint and filters in
     * initRequest and a title in initView; any other value falls back to the type list with no
     * fixed filters.
     */
    private var mode = "-1"
    private lateinit var loadData: LoadData<GoodsEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsEntity.Item>

    /**
     * Request parameters that stay fixed for the screen's lifetime. They are filled once in
     * initRequest and passed with every refresh; a value is null when its extra is missing.
     */
    private val fixMap = mutableMapOf<String, Any?>()
    /**
     * Current trade-type filter, where null means no filter. Modes "1" and "2" set it, the popup
     * changes it, and each refresh sends it.
     */
    private var tradeMode: String? = null
    private var popup: TradeModePopupWindow? = null
    /**
     * Holds "ASC", "DESC" or null, so that a trade-mode change can keep the current sales sort.
     */
    private var salesOrder: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        // A missing intent or extra gives "-1", which takes the fallback branch in both when
        // blocks.
        mode = intent?.getStringExtra("ASDA") ?: "-1"
        // initView must run first because it creates adapter, a lateinit that initRequest reads.
        // It also sets the banner visibility that decides how the first load starts.
        initView()
        initRequest()
    }

    private fun initRequest() {
        when (mode) {
            "0" -> {
                // Mode "0" lists the goods for an advert, and both advert values come from extras
                // that may be null.
                loadData = LoadData(Api.GoodsListForAdvert, this)
                fixMap["advertJumpResource"] = intent?.getStringExtra("EXTRA-ID")
                fixMap["advertJumpType"] =
                    intent?.getStringExtra("123123") ?: null
            }
            "1" -> {
                loadData = LoadData(Api.GoodsListForType, this)
                // Modes "1" and "2" fix the trade type and also store it in tradeMode, so the
                // refresh pairs send the same value; initView hides the mode selector for these
                // modes.
                tradeMode = "0"
                fixMap["tradeType"] = tradeMode
            }
            "2" -> {
                loadData = LoadData(Api.GoodsListForType, this)
                tradeMode = "1"
                fixMap["tradeType"] = tradeMode
            }
            "3" -> {
                loadData = LoadData(Api.GoodsListForType, this)
                fixMap["goodsTypeId"] = intent?.getStringExtra("EXTRA-ID") ?: null
            }
            "4" -> {
                loadData = LoadData(Api.GoodsListForBrand, this)
                fixMap["goodsBrandCode"] = intent?.getStringExtra("EXTRA-ID") ?: null
            }
            else -> loadData = LoadData(Api.GoodsListForType, this)
        }
        // The listener ties each load to the refresh layout and the adapter. It reads adapter, so
        // it fails if initView has not run.
        loadData._setOnLoadingListener(
            SimpleListRequestListener(this.findViewById(R.id.smartRefreshLayout), loadData, adapter)
        )
        loadData._setRequestParams(fixMap)
        // A visible banner means initView turned pull-to-refresh off, so the first load is started
        // directly through loadData instead of by the refresh layout's autoRefresh.
        if (this.findViewById<ImageView>(R.id.iv_banner).visibility == View.VISIBLE) {
            loadData._reLoadData(true)
        } else {
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        }
    }

    private fun initView() {
        when (mode) {
            "0" -> {
                findViewById<TextView>(R.id.tv_titleBar_title).text =
                    intent?.getStringExtra(Intent.EXTRA_TITLE)
            }
            "1" -> {
                findViewById<TextView>(R.id.tv_titleBar_title).text = "一般贸易"
                findViewById<TextView>(R.id.tv_mode).text = "一般贸易"
                findViewById<FrameLayout>(R.id.layout_mode).visibility = View.GONE
            }
            "2" -> {
                findViewById<TextView>(R.id.tv_titleBar_title).text = "保税贸易"
                findViewById<TextView>(R.id.tv_mode).text = "保税贸易"
                findViewById<FrameLayout>(R.id.layout_mode).visibility = View.GONE
            }
            "3" -> {
                findViewById<TextView>(R.id.tv_titleBar_title).text =
                    intent?.getStringExtra(Intent.EXTRA_TITLE)
            }
            "4" -> {
                findViewById<TextView>(R.id.tv_titleBar_title).text =
                    intent?.getStringExtra(Intent.EXTRA_TITLE)
            }
        }
        // The banner shows only when the "value" extra is present and not blank. Otherwise it
        // keeps its layout visibility and pull-to-refresh stays on.
        intent?.getStringExtra("value")?.let {
            if (it.isNotBlank()) {
                findViewById<ImageView>(R.id.iv_banner).visibility = View.VISIBLE
                Glide.with(this)
                    .load(intent?.getStringExtra("value"))
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Scale the banner height to the screen width, keeping the image's aspect ratio
                            val h =
                                (resource.intrinsicHeight * 1F / resource.intrinsicWidth * _Views.getWidth(
                                    this@CategoryActivity
                                )).toInt()
                            // With a 750x300 image on a 1080 px wide screen, h = 300 / 750 * 1080
                            // = 432, so the banner is sized 1080x432 inside the app bar.
                            findViewById<ImageView>(R.id.iv_banner)?.layoutParams =
                                AppBarLayout.LayoutParams(_Views.getWidth(this@CategoryActivity), h)
                            // Returning false lets Glide still place the drawable into the banner
                            // view.
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false leaves the failure to Glide's normal handling; the
                            // banner stays visible and the list still loads.
                            return false
                        }
                    }).into(findViewById<ImageView>(R.id.iv_banner))
                // Pull-to-refresh stays off while a banner is shown, and initRequest checks for
                // this through the banner's visibility.
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableRefresh(false)
            }
        }

        findViewById<FrameLayout>(R.id.layout_default).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.layout_mode).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_sales).setOnClickListener(this)
        // The adapter is created here because initRequest passes it to the loading listener, which
        // must exist before the first request.
        adapter = GoodsAdapter(this, R.layout.layout_empty).apply {
            this@CategoryActivity.findViewById<_RecyclerView>(R.id.recyclerViewGoods).adapter = this
        }
    }

    /**
     * Handles the three click targets set up in initView. Each branch rebuilds the request from
     * fixMap plus the current trade type and sort.
     */
    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.layout_default -> {
                findViewById<TextView>(R.id.tv_sales).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_sort_default,
                    0
                )
                // This refresh drops any sales ordering and keeps the trade type. Only the arrow
                // icon is reset here.
                salesOrder = null
                loadData._refreshData(fixMap, "tradeType" to tradeMode)
            }
            com.melvozo.business.R.id.tv_sales -> {
                // Taps are ignored during a load, so the arrow, isSelected and salesOrder cannot
                // change while a request is in flight.
                if (loadData._isLoading()) return
                // Each accepted tap flips the state: the first tap sorts ascending, the next
                // descending, then ascending again.
                findViewById<TextView>(R.id.tv_sales).isSelected =
                    !findViewById<TextView>(R.id.tv_sales).isSelected
                if (findViewById<TextView>(R.id.tv_sales).isSelected) {
                    findViewById<TextView>(R.id.tv_sales).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_sort_up,
                        0
                    )
                    salesOrder = "ASC"
                    // The current tradeMode is sent again so that sorting keeps the trade filter.
                    loadData._refreshData(
                        fixMap, "tradeType" to tradeMode, "orderField" to "sale_number", "orderType" to "ASC"
                    )
                } else {
                    findViewById<TextView>(R.id.tv_sales).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_sort_down,
                        0
                    )
                    salesOrder = "DESC"
                    loadData._refreshData(
                        fixMap, "tradeType" to tradeMode, "orderField" to "sale_number", "orderType" to "DESC"
                    )
                }
            }
            com.melvozo.business.R.id.layout_mode -> {
                // There is only something to collapse when a banner is shown; without one the app
                // bar is left as it is.
                if (findViewById<ImageView>(R.id.iv_banner).visibility == View.VISIBLE) {
                    // Collapse the banner so the popup drops down right below the mode bar
                    val params =
                        findViewById<AppBarLayout>(R.id.appBarLayout).layoutParams as CoordinatorLayout.LayoutParams
                    val behavior: AppBarLayout.Behavior? =
                        params.behavior as? AppBarLayout.Behavior
                    // The offset is minus the banner height, for example -432 for a 432 px banner,
                    // which scrolls the app bar up by exactly the banner.
                    behavior?.setTopAndBottomOffset(-this.findViewById<ImageView>(R.id.iv_banner).height)
                }
                // The popup is built once and then reused, so its callback is registered only
                // once.
                if (popup == null) {
                    popup = TradeModePopupWindow(this).also {
                        // Index i picks the filter: 0 clears tradeMode, while 1, 2 and 3 set it to
                        // "0", "1" and "3". Any other index does nothing.
                        it._setOnCallBackListener { i, o ->
                            when (i) {
                                0 -> {
                                    tradeMode = null
                                    findViewById<TextView>(R.id.tv_mode).text = "全部"
                                    // orderField is sent only when a sales order is chosen, so the
                                    // current sort survives the filter change. With no sort, both
                                    // order values go out as null.
                                    loadData._refreshData(fixMap, "tradeType" to tradeMode, "orderField" to salesOrder?.let { "sale_number" }, "orderType" to salesOrder)
                                }
                                1 -> {
                                    tradeMode = "0"
                                    findViewById<TextView>(R.id.tv_mode).text = "一般贸易"
                                    loadData._refreshData(fixMap, "tradeType" to tradeMode, "orderField" to salesOrder?.let { "sale_number" }, "orderType" to salesOrder)
                                }
                                2 -> {
                                    tradeMode = "1"
                                    findViewById<TextView>(R.id.tv_mode).text = "保税贸易"
                                    loadData._refreshData(fixMap, "tradeType" to tradeMode, "orderField" to salesOrder?.let { "sale_number" }, "orderType" to salesOrder)
                                }
                                3 -> {
                                    tradeMode = "3"
                                    findViewById<TextView>(R.id.tv_mode).text = "快件直邮"
                                    loadData._refreshData(fixMap, "tradeType" to tradeMode, "orderField" to salesOrder?.let { "sale_number" }, "orderType" to salesOrder)
                                }
                            }
                        }
                    }
                }
                // The popup drops down below layout_mode on every click, whether it was just
                // created or reused.
                popup!!.showAsDropDown(this.findViewById<FrameLayout>(R.id.layout_mode), 0, 0, Gravity.TOP)
            }
        }
    }
}
