package com.syrazo.nestle.ui.task

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.TaskInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

class TaskImageSubmitActivity : BaseActivity() {

    private lateinit var loadData: LoadData<TaskInfoEntity>

    private lateinit var id: String

    private var data: TaskInfoEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_submit)
        // A missing extra makes !! throw, so the activity fails before any request is made.
        id = intent?.getStringExtra("EXTRA-ID")!!

        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.DisplayInfo, this)
        loadData._setOnLoadingListener(object : LoadingHelper<TaskInfoEntity>(findViewById<LinearLayout>(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<TaskInfoEntity>) {
                // A completed response with null data makes this throw.
                initData(result.data!!)
            }
        })
        loadData._refreshData("id" to id, "taskActivityType" to "TODO")
    }

    fun initData(data: TaskInfoEntity) {
        this.data = data
        findViewById<TextView>(R.id.tv_name).text = data.name

        // BRAND_ADVERTISING tasks get the step fragment with the description hidden. Any other
        // value, including null, gets TaskImageSubmitFragment, which shows remarkForReward only
        // when it is non-empty.
        if (data.displayActivityFor != "BRAND_ADVERTISING") {
            if (data.remarkForReward.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_desc).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_desc).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_desc).text = data.remarkForReward
            }

            val f = TaskImageSubmitFragment()
            // The fragment receives the task through a property set before the commit, not through
            // its arguments.
            f.data = data
            supportFragmentManager.beginTransaction()
                .replace(R.id.layout_fragment, f)
                .commitAllowingStateLoss()
        } else {
            findViewById<TextView>(R.id.tv_desc).visibility = View.GONE

            val f = TaskImageSubmitStepFragment()
            f.data = data
            supportFragmentManager.beginTransaction()
                .replace(R.id.layout_fragment, f)
                .commitAllowingStateLoss()
        }
    }
}
