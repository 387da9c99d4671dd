/*
 * A bottom dialog sets either a profit ratio or a fixed profit amount for a batch of goods and
 * sends it through Api.BatchChangePrice. setData supplies the goods array and resets the mode to
 * ratio. For PLATFORM goods one button only changes the price and another changes the price and
 * then puts the same goods on shelf through Api.VShelfOn. isUpGoods, set in onClick before the
 * request, chooses which of the two happens once the price change completes. Other sources see one
 * confirm button that only changes the price.
 */
package com.belravex.store.widget.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.goods.ChangeEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView
import org.json.JSONArray

class ChangePriceDialog(val activity: BaseActivity, val goodsSource: String) : BaseDialog(activity), View.OnClickListener {
    private lateinit var shellOnData: LoadData<Void>
    private lateinit var changeData: LoadData<ChangeEntity>
    /**
     * Sent as goodsCodeSaleList in both requests. It stays null until setData is called.
     */
    private var goods: JSONArray? = null
    /**
     * Read in the price-change completion to decide whether the shelf-on request follows.
     */
    private var isUpGoods = false;

    init {
        setContentView(R.layout.dialog_change_price)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm2).setOnClickListener(this)
        // Only PLATFORM shows tv_submit (price plus shelf) and tv_confirm. Any other source sees
        // only tv_confirm2.
        if (goodsSource == "PLATFORM") {
            findViewById<_TextView>(R.id.tv_submit).visibility = View.VISIBLE
            findViewById<_TextView>(R.id.tv_confirm).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_confirm2).visibility = View.VISIBLE
        }

        shellOnData = LoadData(Api.VShelfOn, activity)
        // Last step of the chain: it shows the server message and closes the dialog.
        shellOnData._setOnLoadingListener(object : SimpleProgressRequestListener<Void?>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void?>) {
                activity.showToast(result.message)
                dismiss()
            }
        })
        changeData = LoadData(Api.BatchChangePrice, activity)
        changeData._setOnLoadingListener(object : SimpleProgressRequestListener<ChangeEntity?>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ChangeEntity?>) {
                // Code 1 hands the ChangeEntity to the host before any shelving, whether or not
                // shelving follows. The call is skipped when no listener is set.
                _callBackListener?.callBack(1, result.data)
                // When chaining, the dialog stays open until shelf-on completes, so it is
                // dismissed once, in that listener.
                if (isUpGoods) {
                    shellOnData._refreshData(
                            "goodsCodeSaleList" to goods
                    )
                } else {
                    activity.showToast(result.message)
                    dismiss()
                }
            }
        })
        // Switching mode only relabels the title, unit and hint. The typed value is kept, so a
        // number entered as a percent is sent as an amount if the user switches.
        findViewById<RadioGroup>(R.id.radio).setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rb_percent -> {
                    findViewById<TextView>(R.id.tv_unit).text = "%"
                    findViewById<EditText>(R.id.edit_rate).hint = "请输入收益比例"

                    findViewById<TextView>(R.id.tv_title).text = "请设置收益比例"

                }
                R.id.rb_value -> {
                    findViewById<TextView>(R.id.tv_title).text = "请设置收益金额"
                    findViewById<TextView>(R.id.tv_unit).text = "元"
                    findViewById<EditText>(R.id.edit_rate).hint = "请输入收益金额"

                }
            }
        }
    }

    fun setData(goods: JSONArray) {
        this.goods = goods
        // check only fires the listener above when the selection actually changes, and the ratio
        // labels are set in that case.
        findViewById<RadioGroup>(R.id.radio).check(R.id.rb_percent)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> dismiss()
            // Both confirm buttons change the price without shelving.
            R.id.tv_confirm, R.id.tv_confirm2 -> {
                isUpGoods = false;
                changePrice()

            }
            R.id.tv_submit -> {
                isUpGoods = true;
                changePrice()
            }
        }
    }

    /**
     * 修改售价
     */
    private fun changePrice() {
        // The text is sent unparsed as value. Only blank input is rejected, so no number or range
        // check happens here.
        val rate = findViewById<EditText>(R.id.edit_rate).text.toString();
        // Ratio mode maps to RATIO and amount mode to PROFIT. Blank input or no checked mode shows
        // a toast and returns before any request.
        val type = when (findViewById<RadioGroup>(R.id.radio).checkedRadioButtonId) {
            R.id.rb_percent -> if (rate.isBlank()) return activity.showToast("请设置收益比例") else "RATIO"
            R.id.rb_value -> if (rate.isBlank()) return activity.showToast("请设置收益金额") else "PROFIT"
            else -> return activity.showToast("请选择收益类型")
        }


        changeData._refreshData(
                "type" to type,
                "goodsSource" to goodsSource,
                "value" to rate,
                "goodsCodeSaleList" to goods
        )
    }

}
