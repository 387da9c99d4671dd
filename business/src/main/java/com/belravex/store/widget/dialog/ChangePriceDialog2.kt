/*
 * A bottom-anchored dialog collects a markup, either as a percentage or as a fixed amount, and
 * posts it to Api.ShelfUpDown along with the chosen categories, brands and trades. setData should
 * be called first. It stores the operator type, the three selection sets and the all-brands flag,
 * and both onClick and downShelf turn these into JSON. The radio group sets the title and hint
 * text and decides which incomeType is sent. When the request completes, the server's message is
 * shown as a toast and the dialog dismisses itself.
 */
package com.belravex.store.widget.dialog

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.goods.ShelfBrandEntity
import com.belravex.store.entity.goods.ShelfCategoryEntity
import com.belravex.store.entity.goods.ShelfTradeEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._EditText

import java.util.HashSet

import org.json.JSONArray
import org.json.JSONObject

class ChangePriceDialog2(private val activity: BaseActivity) : BaseDialog(activity), View.OnClickListener {
    /**
     * One request object is shared by the submit path and downShelf, so both end in the same
     * toast-and-dismiss listener.
     */
    private val submitData: LoadData<Void>
    private var operatorType: String? = null
    /**
     * These sets start empty, so serializing before setData yields empty arrays; operatorType, by
     * contrast, stays null until setData runs.
     */
    private var select3 = HashSet<ShelfCategoryEntity.ChildrenX>()
    private var trade = HashSet<ShelfTradeEntity>()
    private var logo = HashSet<ShelfBrandEntity>()
    /**
     * Sent exactly as stored under isAllBrands, and it stays "0" unless setData replaces it.
     */
    private var isAllBrands = "0"

    init {
        setContentView(R.layout.dialog_change_price2)
        this._setBackgroundColor(0)
        this._setGravity(Gravity.BOTTOM)

        this.findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        this.findViewById<View>(R.id.tv_submit).setOnClickListener(this)
        submitData = LoadData<Void>(Api.ShelfUpDown, activity)
        // Only __onComplete is overridden: the toast shows whatever message the result carries,
        // and the dialog closes after every completed request.
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                activity.showToast(result.message)
                dismiss()
            }
        })

        this.findViewById<RadioGroup>(R.id.radio).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(radioGroup: RadioGroup, i: Int) {
                when (i) {
                    R.id.rb_percent -> {
                        findViewById<TextView>(R.id.tv_title).setText("请设置加价比例")
                        findViewById<_EditText>(R.id.edit_rate).setHint("请输入 加价比例（%）")
                    }
                    R.id.rb_value -> {
                        findViewById<TextView>(R.id.tv_title).setText("请设置加价值")
                        findViewById<_EditText>(R.id.edit_rate).setHint("请输入 加价值（元）")
                    }
                }
            }
        })
        // The listener is registered before this call, so checking rb_percent here runs it once
        // and the dialog opens with the percent title and hint.
        findViewById<RadioGroup>(R.id.radio).check(R.id.rb_percent);
    }

    fun getActivity_2(): BaseActivity {
        return activity
    }

    /**
     * The caller's sets are kept by reference, not copied, so any changes the caller makes later
     * show up in the next request.
     */
    fun setData(operatorType: String, select3: HashSet<ShelfCategoryEntity.ChildrenX>, trade: HashSet<ShelfTradeEntity>, logo: HashSet<ShelfBrandEntity>, isAllBrands: String) {
        this.operatorType = operatorType
        this.select3 = select3
        this.trade = trade
        this.logo = logo
        this.isAllBrands = isAllBrands
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.iv_close -> dismiss()
            com.melvozo.business.R.id.tv_submit -> {
                // This raw text, not a parsed number, is what goes out as incomeValue.
                val rate = findViewById<_EditText>(R.id.edit_rate).text.toString()
                val incomeType: String
                // Both branches apply the same inclusive range of 0 to 1000. For example, "15"
                // under rb_percent passes and sends RATIO, "1000" passes because only values above
                // 1000 are rejected, and "1200" under rb_value shows a toast and returns without
                // sending.
                when (findViewById<RadioGroup>(R.id.radio).checkedRadioButtonId) {
                    R.id.rb_percent -> {
                        if (rate.isBlank()) {
                            activity.showToast("请设置收益比例")
                            return
                        }
                        if ((rate.toFloatOrNull() ?: 0f) < 0) {
                            activity.showToast("加价比例必须大于0！")
                            return
                        }
                        if ((rate.toFloatOrNull() ?: 0f) > 1000) {
                            activity.showToast("您设置的加价比例过大，请调整数值！")
                            return
                        }
                        incomeType = "RATIO"
                    }
                    R.id.rb_value -> {
                        if (rate.isBlank()) {
                            activity.showToast("请设置收益金额")
                            return
                        }
                        if ((rate.toFloatOrNull() ?: 0f) < 0) {
                            activity.showToast("加价值必须大于0！")
                            return
                        }
                        if ((rate.toFloatOrNull() ?: 0f) > 1000) {
                            activity.showToast("您设置的加价值过大，请调整数值！")
                            return
                        }
                        incomeType = "PROFIT"
                    }
                    else -> {
                        activity.showToast("请选择收益类型")
                        return
                    }
                }
                // Each set becomes a JSONArray of small objects. HashSet iteration order is
                // unspecified, so the order inside the array can differ from one call to the next.
                val types = JSONArray()
                for (type in select3) {
                    val jo = JSONObject()
                    jo.put("id", type.id)
                    jo.put("name", type.name)
                    types.put(jo)
                }
                val brands = JSONArray()
                for (type in logo) {
                    val jo = JSONObject()
                    jo.put("goodsBrandName", type.goodsBrandName)
                    jo.put("goodsBrandCode", type.goodsBrandCode)
                    brands.put(jo)
                }
                val trades = JSONArray()
                for (type in trade) {
                    val jo = JSONObject()
                    jo.put("name", type.name)
                    jo.put("code", type.code)
                    trades.put(jo)
                }
                // operatorType is passed even if it is still null, which happens when setData was
                // never called.
                submitData._refreshData("operatorType" to operatorType, "incomeType" to incomeType, "isAllBrands" to isAllBrands, "incomeValue" to rate, "brands" to brands, "trades" to trades, "types" to types)
            }
        }
    }

    /**
     * Sends the same selection arrays and flags as submit, but without incomeType or incomeValue
     * and without any input checks. It completes through the shared listener, so it also shows a
     * toast and dismisses the dialog.
     */
    fun downShelf() {
        val types = JSONArray()
        for (type in select3) {
            val jo = JSONObject()
            jo.put("id", type.id)
            jo.put("name", type.name)
            types.put(jo)
        }
        val brands = JSONArray()
        for (type in logo) {
            val jo = JSONObject()
            jo.put("goodsBrandName", type.goodsBrandName)
            jo.put("goodsBrandCode", type.goodsBrandCode)
            brands.put(jo)
        }
        val trades = JSONArray()
        for (type in trade) {
            val jo = JSONObject()
            jo.put("name", type.name)
            jo.put("code", type.code)
            trades.put(jo)
        }
        submitData._refreshData("operatorType" to operatorType, "isAllBrands" to isAllBrands, "brands" to brands, "trades" to trades, "types" to types)
    }
}
