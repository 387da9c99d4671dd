/*
 * Shows the detail screen for one task, read from the intent as an id and a type. onCreate wires
 * the click listeners, then starts a request to Api.DisplayInfo through LoadData, with a
 * LoadingHelper over layout_context. When the request completes, initData receives the entity and
 * stores it in `data`. It fills the header texts, swaps in one of two detail fragments, and sets
 * the hint, status icon and empty panels. The choice depends on signUpStatus, status,
 * displayActivityFor and thresholdType. onClick reads the stored entity, and a RESULT_OK answer to
 * request code 11 reloads the same request, which runs initData again.
 */
package com.syrazo.nestle.ui.task

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.TaskInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.widget.dialog.TaskAddressDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Span
import com.zhusx.core.utils._Systems
import com.zhusx.kotlin.doubleValue

class TaskInfoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created in initRequest and reused by onActivityResult to reload, so initRequest must have
     * run before any reload.
     */
    private lateinit var loadData: LoadData<TaskInfoEntity>
    /**
     * Taken from the "EXTRA-ID" and "TYPEAS" extras and sent as the "id" and "taskActivityType"
     * request parameters.
     */
    private lateinit var id: String
    private lateinit var type: String
    /**
     * Built once in initView, and each register tap hands it the loaded entity.
     */
    private lateinit var dialog: TaskAddressDialog

    /**
     * Stays null until the first response reaches initData, so onClick's register branch depends
     * on a finished load.
     */
    private var data: TaskInfoEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_info)
        id = intent?.getStringExtra("EXTRA-ID")!!
        type = intent?.getStringExtra("TYPEAS")!!

        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<TaskInfoEntity>(Api.DisplayInfo, this)
        // Only completion is overridden here, and it passes result.data straight to initData.
        loadData._setOnLoadingListener(object :
            LoadingHelper<TaskInfoEntity>(findViewById<FrameLayout>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<TaskInfoEntity>) {
                initData(result.data)
            }
        })
        loadData._refreshData(
            "id" to id,
            "taskActivityType" to type
        )
    }

    /**
     * May run more than once, once for the first load and again after each reload, so each panel
     * it might show is first set to a known state.
     */
    internal fun initData(data: TaskInfoEntity) {
        this.data = data
        findViewById<TextView>(R.id.tv_name).text = data.name
        findViewById<TextView>(R.id.tv_date)
            .text = "任务时间：${data.startTime}～${data.endTime}"
        // The logistics row is hidden for a null or empty number and also for the literal "0".
        if (data.logisticsNum.isNullOrEmpty() || data.logisticsNum == "0") {
            findViewById<LinearLayout>(R.id.layout_logistics)
                .visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_logistics)
                .visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_logistics)
                .text = "物流单号：${data.logisticsNum}"
        }

        // The chosen colour, size and bold style apply to the appended order count. For count 24
        // and shopOrderBuyCount 6 the line reads "报名下单：24罐 （" followed by a bold themed "6" and
        // then "/24）".
        findViewById<TextView>(R.id.tv_count)
            .text = _Span.newSpan("报名下单：${data.count}罐 （")
            .append(data.shopOrderBuyCount.toString())
            .setTextColor(resources.getColor(R.color.theme))
            .setTextSize(15)
            .setStyle(Typeface.BOLD)
            .append("/${data.count}）")
            .build()

        // The empty panel is reset to hidden here, and only the signUpStatus "" branch can show it
        // again. This keeps a reload from leaving it visible.
        findViewById<LinearLayout>(R.id.layout_empty).visibility = View.GONE


        if (data.thresholdType == "NONE") {
            findViewById<TextView>(R.id.tv_count).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_count).visibility = View.VISIBLE
        }

        // replace swaps out any fragment from an earlier load rather than stacking a new one.
        // commitAllowingStateLoss lets the commit go through even if the response arrives after
        // the activity state was saved.
        if ((data.displayActivityFor ?: "") == "BRAND_ADVERTISING") {
            val fragment = TaskInfoStepFragment()
            fragment.setData(data)
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.layout_fragment, fragment)
                .commitAllowingStateLoss()
        } else {
            val fragment = TaskInfoFragment()
            fragment.setData(data)
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.layout_fragment, fragment)
                .commitAllowingStateLoss()
        }

        // A null signUpStatus is treated as "". A value matching no branch leaves layout_hint and
        // iv_status as they were.
        when (data.signUpStatus ?: "") {
            "AUDIT_WAIT" -> {
                // The hint appears only for tasks that have a threshold.
                if (data.thresholdType == "NONE") {
                    findViewById<LinearLayout>(R.id.layout_hint).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.layout_hint).visibility = View.VISIBLE
                }
                findViewById<ImageView>(R.id.iv_status).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_task_status_2)
            }
            "AUDIT_REJECT" -> {
                findViewById<LinearLayout>(R.id.layout_hint).visibility = View.VISIBLE
                // "无" is shown when there is no audit remark.
                findViewById<TextView>(R.id.tv_errorMessage).text = data.auditRemark ?: "无"
                findViewById<ImageView>(R.id.iv_status).visibility = View.GONE
            }
            "UPLOAD_IMG_WAIT" -> {
                findViewById<LinearLayout>(R.id.layout_hint).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_status).visibility = View.GONE
            }
            "UPLOAD_IMG_AUDIT_REJECT" -> {
                findViewById<LinearLayout>(R.id.layout_hint).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_errorMessage).text = data.auditRemark ?: "无"
                findViewById<ImageView>(R.id.iv_status).visibility = View.GONE
            }
            "UPLOAD_IMG_AUDIT_WAIT" -> {
                findViewById<LinearLayout>(R.id.layout_hint).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_status).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_task_status_1)
            }
            "UPLOAD_IMG_AUDIT_PASS" -> {
                findViewById<LinearLayout>(R.id.layout_hint).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_status).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_task_status_4)
            }
            "AUDIT_PASS" -> {
                findViewById<LinearLayout>(R.id.layout_hint).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_status).visibility = View.GONE
            }
            "TASK_EXPIRED" -> {
                findViewById<LinearLayout>(R.id.layout_hint).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_status).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_task_status_3)
            }
            "" -> {
                if (data.thresholdType == "NONE") {
                    findViewById<LinearLayout>(R.id.layout_hint).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.layout_hint).visibility = View.VISIBLE
                }
                when (data.status ?: "") {
                    "ABANDON", "ENDED" -> {
                        findViewById<ImageView>(R.id.iv_status).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_task_status_3)
                        return
                    }
                }
                findViewById<ImageView>(R.id.iv_status).visibility = View.GONE
                // SHOP_PAYMENT and SHOP_EXHIBIT use identical rules. The empty panel opens when
                // there is no threshold, or when the order count is zero. The label is "去签约" only
                // when signOrNot is true and hasBeenSign is false, and a null in either field
                // gives "去报名". For example, a threshold task with count 0, signOrNot true and
                // hasBeenSign null shows the panel labelled "去报名".
                when (data.displayActivityFor ?: "")  {
                    "SHOP_PAYMENT" -> {
                        if (data.thresholdType == "NONE") {
                            findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
                            if (data.signOrNot == true && data.hasBeenSign == false) {
                                findViewById<TextView>(R.id.tv_register).text = "去签约"
                            } else {
                                findViewById<TextView>(R.id.tv_register).text = "去报名"
                            }
                        } else {
                            // A nonzero order count leaves the panel hidden, as it was set earlier
                            // in this method.
                            if (data.shopOrderBuyCount.doubleValue() == 0.0) {
                                findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
                                if (data.signOrNot == true && data.hasBeenSign == false) {
                                    findViewById<TextView>(R.id.tv_register).text = "去签约"
                                } else {
                                    findViewById<TextView>(R.id.tv_register).text = "去报名"
                                }
                            }
                        }
                    }
                    "SHOP_EXHIBIT" -> {
                        if (data.thresholdType == "NONE") {
                            findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
                            if (data.signOrNot == true && data.hasBeenSign == false) {
                                findViewById<TextView>(R.id.tv_register).text = "去签约"
                            } else {
                                findViewById<TextView>(R.id.tv_register).text = "去报名"
                            }
                        } else {
                            if (data.shopOrderBuyCount.doubleValue() == 0.0) {
                                findViewById<LinearLayout>(R.id.layout_empty).visibility = View.VISIBLE
                                if (data.signOrNot == true && data.hasBeenSign == false) {
                                    findViewById<TextView>(R.id.tv_register).text = "去签约"
                                } else {
                                    findViewById<TextView>(R.id.tv_register).text = "去报名"
                                }
                            }
                        }
                    }
                    "BRAND_ADVERTISING" -> {

                    }
                }

            }
        }
    }

    /**
     * This activity is the single click listener for the three views and branches on view id in
     * onClick.
     */
    private fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_logistics).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_register).setOnClickListener(this)
        dialog = TaskAddressDialog(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_logistics -> {
                // Copies an empty string when nothing is loaded or the number is null.
                _Systems.copy(this, data?.logisticsNum ?: "")
                showToast("已复制到剪贴板")
            }
            R.id.tv_register -> {
                // The non-null assertion means the register tap relies on initData having run.
                dialog.checkAndSubmit(data!!)
            }
            R.id.iv_close -> {
                // Hides the hint only until the next initData, which may show it again.
                findViewById<LinearLayout>(R.id.layout_hint).visibility = View.GONE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK answer to request code 11 reloads. That reload goes back through
        // __onComplete to initData.
        if (resultCode == Activity.RESULT_OK) {
            when(requestCode) {
                11 -> {
                    loadData._reLoadData(true)
                }
            }
        }
    }
}
