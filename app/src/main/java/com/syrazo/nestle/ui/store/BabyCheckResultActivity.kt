/*
 * Displays the StoreHelpResultEntity passed in by BabyCheckActivity in a full-screen layout with
 * white status-bar text. Its data is shown as a height with one decimal and its message as the
 * result text. Confirm returns RESULT_OK and closes the screen.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.StoreHelpResultEntity
import com.zhusx.core.utils._Activitys
import com.zhusx.core.utils._Doubles

import java.text.DecimalFormat

/**
 * 宝宝测一测 结果
 */
@Deprecated("未使用")
class BabyCheckResultActivity : BaseActivity(), View.OnClickListener {

    private lateinit var data: StoreHelpResultEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_baby_check_result)

        // Read before initView, which dereferences data. The key is the one BabyCheckActivity uses
        // when it puts the entity.
        this.data = intent?.getSerializableExtra("SFSAFAFS") as StoreHelpResultEntity

        initView()
    }



    private fun initView() {
        _Activitys.setStatusBarTextColorWhite(this)
        // Blank data shows an empty string. Otherwise the value is parsed and formatted with one
        // decimal, so "98" becomes "98.0" and "98.26" becomes "98.3".
        findViewById<TextView>(R.id.tv_height).text =
            if (data.data.isNullOrBlank())
                ""
            else
                DecimalFormat("0.0").format(_Doubles.toDouble(data.data))


        findViewById<TextView>(R.id.tv_result).text = data.message

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                // Hands RESULT_OK back to whichever activity started this one for a result.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
