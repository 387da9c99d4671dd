/*
 * Shows a task's sign-up screen. It reads an id from the launching intent, requests the task's
 * info with it, then fills in the name, an optional remark and a grid of goods. onCreate builds
 * the adapter and click listeners before sending the request, so the adapter already exists when
 * the loading helper passes the result to initData. initData stores the entity and creates the
 * address dialog, and the confirm button needs both before it can submit. The info row opens a
 * separate info screen with the same id, and tapping a goods cell opens that goods' detail.
 */
package com.syrazo.nestle.ui.task

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.TaskInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.goods.GoodsDetailActivity
import com.syrazo.nestle.widget.dialog.TaskAddressDialog
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.doubleValue
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.glide.RoundedTopCorners
import kotlinx.android.synthetic.main.activity_task_sign_up.*

class TaskSignUpActivity : BaseActivity(), View.OnClickListener {

    private lateinit var id: String
    private lateinit var loadData: LoadData<TaskInfoEntity>
    private lateinit var data: TaskInfoEntity
    private lateinit var adapter: _BaseRecyclerAdapter<TaskInfoEntity.ActivityGood>
    private lateinit var dialog: TaskAddressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_sign_up)
        // The !! throws if the intent or the extra is missing, so this screen cannot start without
        // an id.
        id = intent?.getStringExtra("EXTRA-ID")!!
        // initView must run before initRequest, because initData writes to adapter, which is
        // lateinit and assigned only in initView.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.DisplayInfo, this)
        val view = findViewById<LinearLayout>((R.id.layout_context))
        // Only completion is overridden here; it hands the parsed entity to initData, and the
        // other loading states are left to LoadingHelper over the content layout.
        loadData._setOnLoadingListener(object : LoadingHelper<TaskInfoEntity>(view, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<TaskInfoEntity>) {
                initData(result.data)
            }
        })
        loadData._refreshData(
            "id" to id,
            "taskActivityType" to "TODO"
        )
    }

    // Every successful load replaces data, refreshes the grid and builds a new dialog.
    internal fun initData(data: TaskInfoEntity) {
        this.data = data
        tv_name.text = data.name
        // A null or empty remark hides the description view instead of leaving it blank.
        if (data.remarkForThreshold.isNullOrEmpty()) {
            tv_desc.visibility = View.GONE
        } else {
            tv_desc.visibility =View.VISIBLE
            tv_desc.text = data.remarkForThreshold
        }
        adapter._setItemToUpdate(data.activityGoods)
        dialog = TaskAddressDialog(this)
    }

    private fun initView() {
        val layout = findViewById<LinearLayout>(R.id.layout_info)
        layout.setOnClickListener(this)
        val confirm = findViewById<TextView>(R.id.tv_confirm)
        confirm.setOnClickListener(this)

        adapter = object : _BaseRecyclerAdapter<TaskInfoEntity.ActivityGood>(R.layout.item_grid_goods) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: TaskInfoEntity.ActivityGood) {
                val view = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(view).load(item.frontCoverImage.refererUrl())
                    .apply(RequestOptions.bitmapTransform(RoundedTopCorners(10.dp())))
                    .into(view)

                // When tradeType is "1", the plain name is shown and the tax line is hidden; any
                // other value puts an inline tag image before the name and shows the tax line.
                if (item.tradeType == "1") {
                    holder.getView<TextView>(R.id.tv_name).text = item.goodsName
                    holder.getView<View>(R.id.tv_tax).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.tv_name).text = _Span.newSpan("图标")
                        .setImage(R.drawable.ic_order_tag)
                        .append(" " + item.goodsName).build()
                    holder.getView<View>(R.id.tv_tax).visibility = View.VISIBLE
                }
                // When nonBatch is "1", the price is replaced by text and the tax text is cleared,
                // so the tax view can be visible with nothing in it.
                if (item.nonBatch == "1") {
                    holder.getView<TextView>(R.id.tv_price).text = _Span.newSpan("补货中").setTextSize(15).build()
                    holder.getView<TextView>(R.id.tv_tax).text = ""
                } else {
                    // The price is masked only for tradeType "1" when the user manager reports no
                    // buy permission for a child store.
                    if (item.tradeType == "1" && UserInfoManager.isChildStoreNoBuyPermission()) {
                        holder.getView<TextView>(R.id.tv_price).text = _Span.newSpan("¥***").setTextSize(12).build()
                    } else {
                        // The shown price includes tax. For example, a price of 10 and taxes of
                        // 1.5 give 11.5, which is then passed to formatRMB with 13.
                        holder.getView<TextView>(R.id.tv_price).text = ((item.price.doubleValue() + item.taxes.doubleValue()).toString()).formatRMB(
                            13
                        )
                    }
                    val taxes = item.taxes
                    // A blank tax leaves only the label and the currency sign. A numeric tax is
                    // formatted through _Doubles.format with 2 and true, and a non-numeric tax is
                    // shown as it is.
                    holder.getView<TextView>(R.id.tv_tax).text = "税金:¥${
                        if (taxes.isNullOrBlank()) "" else taxes.toDoubleOrNull()?.let { _Doubles.format(it, 2, true) } ?: taxes
                    }"
                }
                // The listener captures this item, so the detail screen gets both the goods id and
                // the batch id of the tapped cell.
                holder.rootView.setOnClickListener {
                    Intents.internalStartActivity(this@TaskSignUpActivity, GoodsDetailActivity::class.java
                        , "EXTRA-ID" to item.goodsId, "EXTRA-SUB_ID" to item.goodsBatchId)
                }
            }
            // This layout is shown while the goods list is empty.
            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty
        }
        recyclerView.setAdapter(adapter)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_info -> {
                Intents.internalStartActivity(
                    this,
                    TaskInfoActivity::class.java,
                    "EXTRA-ID" to id,
                    "TYPEAS" to "TODO"
                )
            }
            R.id.tv_confirm -> {
                // Ignored until initData has run, since data and dialog are assigned only
                // there.
                if (::data.isInitialized && ::dialog.isInitialized) dialog.checkAndSubmit(data)
            }
        }
    }
}
