/*
 * Collects a baby's sex, birthday and height, submits them to Api.BabyCheckHeight, and opens
 * BabyCheckResultActivity with the returned StoreHelpResultEntity. birthday and height are filled
 * by DialogUtils callbacks and kept in fields until confirm. Sex is kept only as the selected
 * state of the tv_boy and tv_girl views. Confirm checks sex, then birthday, then height, and shows
 * a toast and stops at the first missing value.
 */
package com.syrazo.nestle.ui.store

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.StoreHelpResultEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView

/**
 * 宝宝测一测
 */
@Deprecated("未使用")
class BabyCheckActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set by the date dialog callback as "$year-$month-$day". For example, year 2020, month 3 and
     * day 5 give "2020-3-5", since no padding is added here.
     */
    private var birthday: String? = null
    /**
     * Raw text from the height dialog. The label shows it with "cm" appended, but it is sent
     * without the unit.
     */
    private var height: String? = null

    private lateinit var submitData: LoadData<StoreHelpResultEntity>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_check)

        initView()
        initRequest()
    }


    private fun initRequest() {
        submitData = LoadData<StoreHelpResultEntity>(
            Api.BabyCheckHeight,
            this
        )
        submitData._setOnLoadingListener(object :
            SimpleProgressRequestListener<StoreHelpResultEntity>(this) {
            override fun __onComplete(
                request: HttpRequest,
                result: IHttpResult<StoreHelpResultEntity>
            ) {
                // The extra key must match the one BabyCheckResultActivity reads with
                // getSerializableExtra. This activity is not finished and stays beneath the result
                // screen.
                startActivity(
                    Intent(this@BabyCheckActivity, BabyCheckResultActivity::class.java)
                        .putExtra("SFSAFAFS", result.data)
                )
            }
        })
    }




    private fun initView() {
        findViewById<TextView>(R.id.tv_help).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_boy).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_girl).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_birthday).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_height).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        // 默认男
        findViewById<View>(R.id.tv_boy).isSelected = true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_help -> {
                DialogUtils.showCheckHeight(this)
            }
            // The two sex handlers always set one view selected and clear the other, so they work
            // like a radio pair.
            R.id.tv_boy -> {
                findViewById<View>(R.id.tv_boy).isSelected = true
                findViewById<View>(R.id.tv_girl).isSelected = false
            }
            R.id.tv_girl -> {
                findViewById<View>(R.id.tv_boy).isSelected = false
                findViewById<View>(R.id.tv_girl).isSelected = true
            }
            R.id.tv_birthday -> {
                // The same formatted string goes to the field that is sent and to the visible
                // label.
                DialogUtils.showSelectDay(this, "宝宝生日") { year, month, day ->
                    this.birthday = "$year-$month-$day"
                    findViewById<TextView>(R.id.tv_birthday).text = "$year-$month-$day"
                }
            }
            R.id.tv_height -> {
                DialogUtils.showInputHeight(this) {
                    height = it
                    // For example, an input of "85" is stored as "85" and shown as "85cm".
                    findViewById<TextView>(R.id.tv_height).text = "${height}cm"
                }
            }
            R.id.tv_confirm -> {
                // Boy maps to "1" and girl to "0". The else branch only runs if neither view is
                // selected.
                val sex = if (findViewById<View>(R.id.tv_boy).isSelected) {
                    "1"
                } else if (findViewById<View>(R.id.tv_girl).isSelected) {
                    "0"
                } else {
                    this.showToast("请选择性别")
                    return
                }

                if (birthday.isNullOrEmpty()) {
                    this.showToast("请选择宝宝出生日期")
                    return
                }

                if (height.isNullOrEmpty()) {
                    this.showToast("请输入宝宝身高")
                    return
                }


                // By this point birthday and height have passed the isNullOrEmpty checks. They are
                // sent with sex as birthDate, height and sex.
                submitData._refreshData(
                    "birthDate" to birthday,
                    "height" to height,
                    "sex" to sex
                )
            }
        }
    }
}
