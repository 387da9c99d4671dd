/*
 * Screen for repricing one sale item in one of two modes: a single markup value for every spec, or
 * a fixed retail price per spec. The start-up extras give the item code, the starting mode and a
 * source value that goes with each submit. Info and calc responses both flow into initData, which
 * redraws the header and replaces the spec list. The selected state of the tv_single tab acts as
 * the mode flag: row binding reads it to show or hide the per-spec price, and submit reads it to
 * pick which request to send. A successful submit returns the server's reply to the caller as JSON
 * and closes.
 */
package com.belravex.store.ui.goods

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.ChangeEntity
import com.belravex.store.entity.goods.GoodsChangePriceEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.refreshDataForExtra
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._RecyclerView
import com.zhusx.core.widget.view._TextView

import org.jetbrains.anko.alert
import org.jetbrains.anko.setTextColorResource
import org.json.JSONArray
import org.json.JSONObject

class ChangePriceActivity : BaseActivity() {

    private lateinit var fixData: LoadData<GoodsChangePriceEntity> //固定零售价
    private lateinit var fixCalcData: LoadData<GoodsChangePriceEntity> //固定零售价计算
    private lateinit var fixSubmitData: LoadData<ChangeEntity> //固定零售价改价
    private lateinit var singleData: LoadData<GoodsChangePriceEntity> //单规格加价
    private lateinit var singleCalcData: LoadData<GoodsChangePriceEntity> //单规格加价计算
    private lateinit var singleSubmitData: LoadData<ChangeEntity> //单规格加价改价

    /**
     * Spec rows of the last info or calc response, and the source of every spec value sent in fix
     * mode.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsChangePriceEntity.GoodsSpec>
    /**
     * Item code sent as goodsCodeSale with every load and calc; in fix-mode submit it is repeated
     * inside each list entry instead.
     */
    private lateinit var code: String
    /**
     * Starting mode; only "FIXED" opens fix mode, and any other value, null included, opens single
     * mode.
     */
    private var changePriceType: String? = null;
    private lateinit var goodsSource: String;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_price)
        // A missing EXTRA-ID extra throws here through the !! before any request is set up.
        code = intent?.getStringExtra("EXTRA-ID")!!
        changePriceType = intent.getStringExtra("data")
        goodsSource = intent.getStringExtra("123123")

        // initRequest must run first so every listener is attached before initView starts the
        // first load, and initView must build the adapter before any response reaches initData.
        initRequest()
        initView()
    }

    /**
     * Builds the six loaders. Both submit loaders end the screen the same way, and the four info
     * and calc loaders all hand their data to initData.
     */
    private fun initRequest() {
        singleSubmitData = LoadData(Api.VSingleChange, this)
        singleSubmitData._setOnLoadingListener(object : SimpleProgressRequestListener<ChangeEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ChangeEntity>) {
                showToast(result.message)
                // The caller receives the reply serialized by Gson under the "data" key together
                // with RESULT_OK.
                setResult(Activity.RESULT_OK, Intent().putExtra("data", Gson().toJson(result.data)))
                finish()
            }
        })
        fixSubmitData = LoadData(Api.VFixChange, this)
        fixSubmitData._setOnLoadingListener(object : SimpleProgressRequestListener<ChangeEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ChangeEntity>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK, Intent().putExtra("data", Gson().toJson(result.data)))
                finish()
            }
        })

        fixData = LoadData(Api.VFixChangeInfo, this)
        fixData._setOnLoadingListener(object : SimpleProgressRequestListener<GoodsChangePriceEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<GoodsChangePriceEntity>) {
                val data = result.data
                initData(data)
            }
        })

        singleData = LoadData(Api.VSingleChangeInfo, this)
        singleData._setOnLoadingListener(object : SimpleProgressRequestListener<GoodsChangePriceEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<GoodsChangePriceEntity>) {
                val data = result.data
                initData(data)
            }
        })
        fixCalcData = LoadData(Api.VFixChangeCalc, this)
        fixCalcData._setOnLoadingListener(object : SimpleProgressRequestListener<GoodsChangePriceEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<GoodsChangePriceEntity>) {
                val data = result.data
                initData(data)
            }
        })

        singleCalcData = LoadData(Api.VSingleChangeCalc, this)
        singleCalcData._setOnLoadingListener(object : SimpleProgressRequestListener<GoodsChangePriceEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<GoodsChangePriceEntity>) {
                val data = result.data
                initData(data)
            }
        })
    }

    /**
     * Shared by info and calc replies, so a calc reply replaces the whole spec list and the input
     * text with the server's figures, not just the edited row.
     */
    private fun initData(data: GoodsChangePriceEntity) {
        val ivGoodsImg = findViewById<ImageView>(R.id.iv_goodsImg)
        Glide.with(ivGoodsImg).load(data.goodsSalePictureUrl).into(ivGoodsImg)
        val tvName = findViewById<TextView>(R.id.tv_name)
        tvName.text = data.goodsNameSale
        val tvInput = findViewById<TextView>(R.id.tv_input)
        // In fix mode the row edit also writes this view, so it shows the last value entered in
        // either mode.
        tvInput.text = data.value
        adapter._setItemToUpdate(data.goodsSpecList)
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_single).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_fix).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_input).setOnClickListener(this)
        // Each row shows the minimum figures of its spec. Tapping the earnings or the platform
        // price opens an explanatory alert.
        adapter = object : _BaseRecyclerAdapter<GoodsChangePriceEntity.GoodsSpec>(R.layout.item_list_change_spec) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsChangePriceEntity.GoodsSpec) {
                holder.getView<TextView>(R.id.tv_spec).text = s.spec
                holder.getView<TextView>(R.id.tv_platformPrice).text = "${s.platformPriceMin} 起"
                holder.getView<TextView>(R.id.tv_price).text = "¥${s.unitPriceMin}"
                holder.getView<TextView>(R.id.tv_payPrice).text = "¥${s.payPriceMin}(含税¥${s.taxesMin})"
                holder.getView<TextView>(R.id.tv_earnings).text = "¥${s.profitMin}"
                holder.getView<View>(R.id.tv_earnings).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        this@ChangePriceActivity.alert {
                            message = "对私账户产生的收益需缴纳7.5%个人所得税"
                        }.show()
                    }
                })
                holder.getView<View>(R.id.tv_platformPrice).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        this@ChangePriceActivity.alert {
                            message = "平台价会根据成本价的波动而波动，若改价方式是“收益比例”和“固定零售价”，则对应的收益也会遇到相关波动"
                        }.show()
                    }
                })
                // Reads the activity-level tab flag at bind time, so rows rebound after a mode
                // switch follow the new mode even before new data arrives.
                if (findViewById<TextView>(R.id.tv_single).isSelected) {
                    holder.getView<View>(R.id.layout_fix).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.layout_fix).visibility = View.VISIBLE
                    val tvFixPrice = holder.getView<TextView>(R.id.tv_fixPrice)
                    tvFixPrice.text = s.value
                    holder.getView<TextView>(R.id.tv_fixPrice).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Opens the decimal dialog with the row's current value. The entered
                            // string is only written into the row through the block passed to the
                            // calc load.
                            DialogUtils.showInputDecimalsDialog(this@ChangePriceActivity, "固定零售价", s.value) { str: String ->
                                val array = JSONArray();
                                // Sends every spec in the list, with the edited one swapped for
                                // the new value. For example, with rows A=10 and B=12, editing B
                                // to 15 sends [{goodsSpec:A,value:10},{goodsSpec:B,value:15}].
                                // Rows are matched by spec text, so rows with the same spec text
                                // all take the new value.
                                for (spec in adapter.getListData()) {
                                    val obj = JSONObject();
                                    obj.put("goodsSpec", spec.spec);
                                    if (s.spec == spec.spec) {
                                        obj.put("value", str);
                                    } else {
                                        obj.put("value", spec.value);
                                    }
                                    array.put(obj);
                                }

                                // The calc request carries the item code and the full list; the
                                // block stores the new value on the row and mirrors it into
                                // tv_input.
                                fixCalcData.refreshDataForExtra("goodsCodeSale" to code, "changePriceDTOList" to array) {
                                    s.value = str
                                    findViewById<TextView>(R.id.tv_input).text = str
                                }
                            }
                        }
                    })
                }
            }
        }
        findViewById<_RecyclerView>(R.id.recyclerView).setAdapter(adapter)
        // The starting mode decides which info load runs first. The user can switch modes later
        // through the tabs.
        if (changePriceType == "FIXED") {
            getFixData();
        } else {
            getSingleData();
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Switching to single mode needs no confirmation, while tv_fix first asks through a
            // confirm dialog.
            R.id.tv_single -> {
                getSingleData()
            }
            R.id.tv_fix -> {
                DialogUtils.showConfirmDialog(this, "确认切换成固定零售价模式？", "固定零售价模式受每个批次成本价格不同， 收益也会遇到相应波动。",
                        R.drawable.icon_11) {
                    getFixData();
                }
            }
            // Submit checks which tab is selected and sends either the single markup or the whole
            // per-spec list.
            R.id.tv_titleBar_right -> {
                if (findViewById<TextView>(R.id.tv_single).isSelected) {
                    // If _hasCache on the matching info loader is false, the tap returns and
                    // nothing is sent; singleCalcData is not checked.
                    if (!singleData._hasCache()) {
                        return
                    }
                    val tvInput = findViewById<TextView>(R.id.tv_input)
                    // The single markup comes from the text shown in tv_input, as set by the info
                    // load or the last calc.
                    val singleChange = tvInput.text.toString();
                    singleSubmitData._refreshData("goodsSource" to goodsSource, "goodsCodeSale" to code, "value" to singleChange);
                } else {
                    if (!fixData._hasCache()) {
                        return
                    }
                    // Each entry repeats the item code and carries one spec and its current value,
                    // including values changed through row edits.
                    val array = JSONArray();
                    for (spec in adapter.getListData()) {
                        val obj = JSONObject();
                        obj.put("goodsCodeSale", code);
                        obj.put("goodsSpec", spec.spec);
                        obj.put("value", spec.value);
                        array.put(obj);
                    }
                    fixSubmitData._refreshData("goodsSource" to goodsSource, "fixedChangeDTOList" to array);
                }
            }

            R.id.tv_input -> {
                val tvInput = findViewById<TextView>(R.id.tv_input)
                // Opens the markup dialog with the current text. The result is sent to
                // singleCalcData with the item code, and the block then rewrites tv_input.
                DialogUtils.showInputDecimalsDialog(this, "单规格加价", tvInput.text.toString()) {
                    singleCalcData.refreshDataForExtra("goodsCodeSale" to code, "value" to it) {
                        findViewById<TextView>(R.id.tv_input).text = it;
                    }
                }
            }
        }
    }

    /**
     * The tab styling and the mode flag change before the request, so the tabs switch even if the
     * load never completes.
     */
    private fun getSingleData() {
        // The mode flag follows the highlighted tab at once, so rows bind and submit goes as
        // single mode even while the load below is pending or after it fails.
        findViewById<TextView>(R.id.tv_single).isSelected = true
        findViewById<TextView>(R.id.tv_single).setTextColorResource(R.color.font_black)
        findViewById<TextView>(R.id.tv_single).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        findViewById<TextView>(R.id.tv_single).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.ic_tab_line_selected)
        findViewById<TextView>(R.id.tv_fix).setTextColorResource(R.color.font_gray)
        findViewById<TextView>(R.id.tv_fix).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        findViewById<TextView>(R.id.tv_fix).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        // Shows the single-markup input and sets the tab flags again inside the block passed to
        // refreshDataForExtra.
        singleData.refreshDataForExtra("goodsCodeSale" to code) {
            // Shows the single-markup input row, which fix mode hides.
            findViewById<LinearLayout>(R.id.layout_singleInput).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_single).isSelected = true
            findViewById<TextView>(R.id.tv_fix).isSelected = false
        }
    }

    /**
     * Mirror of getSingleData: the styling is swapped and the same flags are set the other way
     * round.
     */
    private fun getFixData() {
        // The mode flag follows the highlighted tab at once, so rows bind and submit goes as
        // fix mode even while the load below is pending or after it fails.
        findViewById<TextView>(R.id.tv_single).isSelected = false
        findViewById<TextView>(R.id.tv_single).setTextColorResource(R.color.font_gray)
        findViewById<TextView>(R.id.tv_single).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        findViewById<TextView>(R.id.tv_single).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        findViewById<TextView>(R.id.tv_fix).setTextColorResource(R.color.font_black)
        findViewById<TextView>(R.id.tv_fix).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        findViewById<TextView>(R.id.tv_fix).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.ic_tab_line_selected)
        fixData.refreshDataForExtra("goodsCodeSale" to code) {
            // Hides the single-markup input, since fix mode sets prices per row.
            findViewById<LinearLayout>(R.id.layout_singleInput).visibility = View.GONE
            findViewById<TextView>(R.id.tv_single).isSelected = false
            findViewById<TextView>(R.id.tv_fix).isSelected = true
        }
    }
}
