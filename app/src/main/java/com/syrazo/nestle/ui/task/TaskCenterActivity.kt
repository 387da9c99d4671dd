package com.syrazo.nestle.ui.task

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.TaskListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.WebActivity
import com.syrazo.nestle.widget.TabLayout
import com.syrazo.nestle.widget.dialog.TaskAddressDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Span
import com.zhusx.core.utils._TextViews
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.StringAttr
import com.zhusx.kotlin.dp

@Suppress("UNCHECKED_CAST")
class TaskCenterActivity : BaseActivity() {

    /**
     * Id of the task whose gift dialog was last shown. onLoadComplete compares it with the first
     * task's id, so the same task does not open the dialog twice.
     */
    var showTask by StringAttr()
    /**
     * Assigned in initView and read in initRequest, where it is passed to the loading listener. It
     * must therefore exist before initRequest runs.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<TaskListEntity.Item>
    /**
     * Shop-type rows submit through this dialog with checkAndSubmit. Its callback reloads
     * whichever tab is current.
     */
    private lateinit var dialog: TaskAddressDialog
    private lateinit var loadData: LoadData<TaskListEntity>
    var index = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task)
        initFullScreen()
        // initView must come first because it assigns adapter. If initRequest ran first, reading
        // the lateinit adapter would throw UninitializedPropertyAccessException.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<TaskListEntity>(Api.DisplayTask, this)
        // The base listener receives the refresh layout, the loader and the adapter. This override
        // only adds the count label and the gift dialog, after super has handled the result.
        loadData._setOnLoadingListener(object : SimpleListRequestListener<TaskListEntity>(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter) {
            override fun onLoadComplete(api: Api?, request: HttpRequest, result: IHttpResult<TaskListEntity>) {
                super.onLoadComplete(api, request, result)
                // index is read when the response arrives, not when the request was sent. A
                // response that lands after a tab switch is therefore judged by the new tab.
                if (index == 0) {
                    findViewById<TextView>(R.id.tv_count).visibility = View.VISIBLE
                    // The count text and the gift dialog are set only on refresh loads. A
                    // non-refresh load makes the label visible but keeps its previous text.
                    if (request.isRefresh) {
                        // Builds the label from three parts, with the total in bold theme black.
                        // For example, a myApplicationTotal of 3 gives "你有 3 个任务进行中" with the 3
                        // emphasised.
                        findViewById<TextView>(R.id.tv_count).text = _Span.newSpan("你有 ")
                                .append(result.data.myApplicationTotal)
                                .setTextColor(resources.getColor(R.color.font_themeBlack))
                                .setStyle(Typeface.BOLD)
                                .append(" 个任务进行中")
                                .build()
                        val tasks = result.data.tasks
                        // An empty or null task list skips the dialog entirely. Otherwise only the
                        // first task's id decides whether the dialog appears.
                        if (!tasks.isNullOrEmpty()) {
                            val task = result.data.tasks.firstOrNull()
                            val id = task?.id
                            // 同一个任务的礼包弹窗只显示一次
                            if (showTask != id) {
                                showTask = id
                                // The dialog receives the whole task list. Its callback opens
                                // TaskGiftActivity.
                                DialogUtils.showTaskGiftDialog(this@TaskCenterActivity, result.data.tasks) {
                                    Intents.internalStartActivity(this@TaskCenterActivity, TaskGiftActivity::class.java)
                                }
                            }
                        }
                    }
                } else {
                    findViewById<TextView>(R.id.tv_count).visibility = View.GONE
                }
            }
        })
        loadData._refreshData("taskActivityType" to "TODO", "firstTime" to "true")
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_rule).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_gift).setOnClickListener(this)
        dialog = TaskAddressDialog(this)
        // Both callback arguments are ignored. The dialog's completion simply queues a reload of
        // the tab that is currently selected.
        dialog._setOnCallBackListener { _, _ ->
            if (index == 0) {
                loadData._refreshDataWithQueue("taskActivityType" to "TODO")
            } else {
                loadData._refreshDataWithQueue("taskActivityType" to "HISTORY")
            }
        }
        // The callback receives the tapped tab position. Tapping the tab already shown returns
        // early without reloading. Switching tabs clears the adapter before requesting, so rows
        // from the other tab are not left on screen.
        findViewById<TabLayout>(R.id.tabLayout).setupWithRecyclerView(mutableListOf("精选任务", "历史任务")) {
            if (it == 0) {
                if (index == 0) {
                    return@setupWithRecyclerView
                }
                index = 0
                adapter._clearItemToUpdate()
                loadData._refreshDataWithQueue("taskActivityType" to "TODO")
            } else if (it == 1) {
                if (index == 1) {
                    return@setupWithRecyclerView
                }
                index = 1
                // The count is hidden as soon as the second tab is chosen. Switching back does not
                // reshow it until a load completes with index 0.
                findViewById<TextView>(R.id.tv_count).visibility = View.GONE
                adapter._clearItemToUpdate()
                loadData._refreshDataWithQueue("taskActivityType" to "HISTORY")
            }
        }

        // Views in this layout are recycled, so each bind sets visibility, text and listeners
        // explicitly. Otherwise a row could keep state from the item it showed before.
        // getEmptyLayoutResource supplies the layout shown when the list is empty.
        adapter = object : _BaseRecyclerAdapter<TaskListEntity.Item>(R.layout.item_list_task) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: TaskListEntity.Item) {
                val iv_image = holder.getView<ImageView>(R.id.iv_image)
                // A null imgCover gives Glide a null model, so the fallback drawable is shown.
                // Otherwise the image is centre-cropped and then given 8dp rounded corners.
                Glide.with(iv_image)
                        .load(s.imgCover?.let { refererUrl(it) })
                        .apply(RequestOptions.bitmapTransform(MultiTransformation<Bitmap>(CenterCrop(), RoundedCorners(dp(8))))
                                .error(R.drawable.round_gray_8_bg)
                                .placeholder(R.drawable.round_gray_8_bg)
                                .fallback(R.drawable.round_gray_8_bg))
                        .into(iv_image)
                holder.getView<TextView>(R.id.tv_name).setText(s.name)
                holder.getView<TextView>(R.id.tv_date).setText("任务时间：" + s.startTime + "～" + s.endTime)
                // The reward remark appears only when it is non-empty and the task is not in
                // UPLOAD_IMG_AUDIT_PASS.
                if (!s.remarkForReward.isNullOrEmpty() && s.signUpStatus != "UPLOAD_IMG_AUDIT_PASS") {
                    holder.getView<View>(R.id.layout_desc).visibility = View.VISIBLE
                    val imageView = holder.getView<ImageView>(R.id.iv_expend)
                    val tvDesc = holder.getView<TextView>(R.id.tv_desc)
                    // The line limit is raised before measuring so the count reflects the full
                    // text. This also undoes a collapse left over from a recycled row.
                    tvDesc.setMaxLines(100)
                    tvDesc.text = s.remarkForReward
                    // 超过一行时折叠，点击展开/收起
                    if (_TextViews.getTextViewLine(tvDesc, dp(290)) > 1) {
                        imageView.visibility = View.VISIBLE
                        imageView.isSelected = false
                        tvDesc.setMaxLines(1)
                        // Tapping the whole description area toggles the same state as tapping the
                        // arrow below. Both switch between 1 and 100 lines.
                        holder.getView<View>(R.id.layout_desc).setOnClickListener {
                            imageView.isSelected = !imageView.isSelected
                            if (imageView.isSelected) {
                                tvDesc.setMaxLines(100)
                            } else {
                                tvDesc.setMaxLines(1)
                            }
                        }
                        imageView.setOnClickListener {
                            imageView.isSelected = !imageView.isSelected
                            if (imageView.isSelected) {
                                tvDesc.setMaxLines(100)
                            } else {
                                tvDesc.setMaxLines(1)
                            }
                        }
                    } else {
                        imageView.visibility = View.GONE
                        // An empty listener replaces any toggle handler left by a recycled row
                        // that had long text.
                        holder.getView<View>(R.id.layout_desc).setOnClickListener {}
                    }
                } else {
                    holder.getView<View>(R.id.layout_desc).visibility = View.GONE
                }
                // The status note is hidden by default. Only the rejection branches and the
                // completed-with-reward branch show it.
                holder.getView<TextView>(R.id.tv_statusDesc).visibility = View.GONE
                // A null signUpStatus maps to "", which is the not-signed-up branch.
                when (s.signUpStatus ?: "") {
                    "AUDIT_PASS", "UPLOAD_IMG_WAIT", "UPLOAD_IMG_AUDIT_REJECT" -> { // 去打卡
                        // Brand advertising rows hide the registered marker even though the
                        // check-in button is shown.
                        if (s.displayActivityFor == "BRAND_ADVERTISING") {
                            holder.getView<View>(R.id.layout_registered).visibility = View.GONE
                        } else {
                            holder.getView<View>(R.id.layout_registered).visibility = View.VISIBLE
                        }
                        holder.getView<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_confirm).text = "去打卡"
                        holder.getView<TextView>(R.id.tv_confirm).setOnClickListener {
                            Intents.internalStartActivityForResult(this@TaskCenterActivity, TaskImageSubmitActivity::class.java, 22, "EXTRA-ID" to s.id)
                        }
                        holder.getView<ImageView>(R.id.iv_status).visibility = View.GONE
                        // Only a rejected check-in shows the audit remark, unselected. A null
                        // remark shows "无".
                        if (s.signUpStatus == "UPLOAD_IMG_AUDIT_REJECT") {
                            holder.getView<TextView>(R.id.tv_statusDesc).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_statusDesc).isSelected = false
                            holder.getView<TextView>(R.id.tv_statusDesc).text = (s.auditRemark ?: "无")
                        }
                    }
                    "AUDIT_WAIT" -> { // 报名审核中
                        holder.getView<View>(R.id.layout_registered).visibility = View.GONE
                        holder.getView<TextView>(R.id.tv_confirm).visibility = View.GONE
                        holder.getView<ImageView>(R.id.iv_status).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_task_status_2)
                    }
                    "AUDIT_REJECT" -> { // 审核被驳回
                        holder.getView<View>(R.id.layout_registered).visibility = View.GONE
                        holder.getView<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_confirm).text = "去报名"
                        holder.getView<TextView>(R.id.tv_confirm).setOnClickListener {
                            // A rejected sign-up reopens TaskSignUpActivity with request code 22,
                            // so a successful return reloads the list.
                            Intents.internalStartActivityForResult(this@TaskCenterActivity, TaskSignUpActivity::class.java, 22, "EXTRA-ID" to s.id)
                        }
                        holder.getView<ImageView>(R.id.iv_status).visibility = View.GONE
                        holder.getView<TextView>(R.id.tv_statusDesc).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_statusDesc).isSelected = false
                        holder.getView<TextView>(R.id.tv_statusDesc).text = (s.auditRemark ?: "无")
                    }
                    "" -> { // 未报名：显示去签约、去报名或者去打卡
                        val status = s.status ?: ""
                        // Abandoned or ended tasks show the status_3 icon and no button. The same
                        // icon is used for TASK_EXPIRED.
                        if (status == "ABANDON" || status == "ENDED") {
                            holder.getView<View>(R.id.layout_registered).visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_confirm).visibility = View.GONE
                            holder.getView<ImageView>(R.id.iv_status).visibility = View.VISIBLE
                            holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_task_status_3)
                        } else {
                            holder.getView<View>(R.id.layout_registered).visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
                            holder.getView<ImageView>(R.id.iv_status).visibility = View.GONE
                            when (s.displayActivityFor ?: "") {
                                "SHOP_PAYMENT" -> {
                                    // The button reads "去签约" only when signOrNot is true and
                                    // hasBeenSign is false. A null in either field gives "去报名".
                                    // Both labels go through dialog.checkAndSubmit.
                                    if (s.signOrNot == true && s.hasBeenSign == false) {
                                        holder.getView<TextView>(R.id.tv_confirm).text = "去签约"
                                    } else {
                                        holder.getView<TextView>(R.id.tv_confirm).text = "去报名"
                                    }
                                    holder.getView<TextView>(R.id.tv_confirm).setOnClickListener {
                                        dialog.checkAndSubmit(s)
                                    }
                                }
                                "SHOP_EXHIBIT" -> {
                                    if (s.signOrNot == true && s.hasBeenSign == false) {
                                        holder.getView<TextView>(R.id.tv_confirm).text = "去签约"
                                    } else {
                                        holder.getView<TextView>(R.id.tv_confirm).text = "去报名"
                                    }
                                    holder.getView<TextView>(R.id.tv_confirm).setOnClickListener {
                                        dialog.checkAndSubmit(s)
                                    }
                                }
                                "BRAND_ADVERTISING" -> {
                                    holder.getView<TextView>(R.id.tv_confirm).text = "去打卡"
                                    holder.getView<TextView>(R.id.tv_confirm).setOnClickListener {
                                        Intents.internalStartActivityForResult(this@TaskCenterActivity, TaskImageSubmitActivity::class.java, 22, "EXTRA-ID" to s.id)
                                    }
                                }
                                else -> {
                                    // Any other displayActivityFor value, including null, leaves
                                    // the row with no button.
                                    holder.getView<TextView>(R.id.tv_confirm).visibility = View.GONE
                                }
                            }
                        }
                    }
                    "UPLOAD_IMG_AUDIT_PASS" -> { // 完成任务
                        holder.getView<View>(R.id.layout_registered).visibility = View.GONE
                        holder.getView<TextView>(R.id.tv_confirm).visibility = View.GONE
                        holder.getView<ImageView>(R.id.iv_status).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_task_status_4)
                        // Only the exact value "NO" hides the reward message. Null or any other
                        // value shows it in the selected state.
                        if (s.hasReward == "NO") {
                            holder.getView<TextView>(R.id.tv_statusDesc).visibility = View.GONE
                        } else {
                            holder.getView<TextView>(R.id.tv_statusDesc).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_statusDesc).isSelected = true
                            holder.getView<TextView>(R.id.tv_statusDesc).text = "恭喜您完成任务，奖励已放发至【我的礼包】"
                        }
                    }
                    "UPLOAD_IMG_AUDIT_WAIT" -> { // 打卡审核中
                        holder.getView<View>(R.id.layout_registered).visibility = View.GONE
                        holder.getView<TextView>(R.id.tv_confirm).visibility = View.GONE
                        holder.getView<ImageView>(R.id.iv_status).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_task_status_1)
                    }
                    "TASK_EXPIRED" -> { // 失效
                        holder.getView<View>(R.id.layout_registered).visibility = View.GONE
                        holder.getView<TextView>(R.id.tv_confirm).visibility = View.GONE
                        holder.getView<ImageView>(R.id.iv_status).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_task_status_3)
                    }
                }
                // This step runs after the status branches and overrides them for brand
                // advertising. If any requirement has a null whenSubmit, the check-in button is
                // forced on and the icon is hidden. Example: three requirements with one not yet
                // submitted gives i = 1, so the button shows even under UPLOAD_IMG_AUDIT_WAIT.
                if (s.displayActivityFor == "BRAND_ADVERTISING") {
                    val i = s.requirements.count { requirementsItem -> requirementsItem.whenSubmit == null }
                    if (i > 0) {
                        holder.getView<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_confirm).text = "去打卡"
                        holder.getView<TextView>(R.id.tv_confirm).setOnClickListener {
                            Intents.internalStartActivityForResult(this@TaskCenterActivity, TaskImageSubmitActivity::class.java, 22, "EXTRA-ID" to s.id)
                        }
                        holder.getView<ImageView>(R.id.iv_status).visibility = View.GONE
                    }
                }
                // A row click opens TaskInfoActivity with TYPEAS matching the current tab. It uses
                // request code 22 like the row buttons.
                holder.rootView.setOnClickListener {
                    if (index == 0) {
                        Intents.internalStartActivityForResult(this@TaskCenterActivity, TaskInfoActivity::class.java, 22, "EXTRA-ID" to s.id, "TYPEAS" to "TODO")
                    } else {
                        Intents.internalStartActivityForResult(this@TaskCenterActivity, TaskInfoActivity::class.java, 22, "EXTRA-ID" to s.id, "TYPEAS" to "HISTORY")
                    }
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * The rule icon opens WebActivity with a fixed article id and the title "任务规则". The gift icon
     * opens TaskGiftActivity directly.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_rule -> {
                Intents.internalStartActivity(this, WebActivity::class.java,
                        "ASDA" to "article", Intent.EXTRA_TITLE to "任务规则", "EXTRA-ID" to "13")
            }
            R.id.iv_gift -> {
                Intents.internalStartActivity(this, TaskGiftActivity::class.java)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK for request 22 triggers a reload. Every row-level launch uses code 22,
        // while cancelled returns leave the list untouched.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                22 -> {
                    if (index == 0) {
                        loadData._refreshDataWithQueue("taskActivityType" to "TODO")
                    } else {
                        loadData._refreshDataWithQueue("taskActivityType" to "HISTORY")
                    }
                }
            }
        }
    }

}
