/*
 * Shows a refreshable list of a store's after-sale requests, each with its goods, its status and
 * actions to withdraw the request, enter or change a return tracking number, or open its details.
 * onCreate builds the row adapter before the loaders, because the list loader's listener takes
 * that adapter. Two loaders share the activity: loadData fills the list, and cancelData sends a
 * withdrawal, then shows the server message and reloads the list. Coming back from either child
 * screen with RESULT_OK also reloads the list.
 */
package com.belravex.store.ui.order

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseRecyclerAdapter
import com.belravex.store.entity.order.AfterListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivityForResult

/**
 *售后订单
 * */
class OrderAfterSaleForStoreActivity : BaseActivity() {

    /**
     * Assigned in initRequest and used only by the withdraw dialog, which a user can reach only
     * after onCreate has run.
     */
    lateinit var cancelData: LoadData<Void>
    private lateinit var loadData: LoadData<AfterListEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<AfterListEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_after_store)
        // initView must come first: adapter is lateinit and initRequest reads it, so swapping
        // these calls would throw UninitializedPropertyAccessException.
        initView()
        initRequest()
    }

    private fun initRequest() {
        cancelData = LoadData(Api.CancelOrderAfter, this)
        // On completion the loader shows the returned message and reloads, so the withdrawn
        // request shows its new status.
        cancelData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                refreshData()
            }
        })
        loadData = LoadData(Api.VOrderAfterSale, this)
        // This loader is built after initView because the adapter is passed in here along with the
        // refresh layout.
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
        refreshData()

    }

    /**
     * Called for the first load, after a withdrawal completes, and when a child screen returns
     * RESULT_OK.
     */
    private fun refreshData() {
        loadData._refreshData()

    }

    private fun initView() {
        // Rows are reused, so each status branch below sets the visibility of both tv_cancel and
        // tv_append and the selected state of tv_status, rather than relying on what an earlier
        // row left there.
        adapter = object : BaseRecyclerAdapter<AfterListEntity.Item>(R.layout.item_list_order_after) {
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, s: AfterListEntity.Item) {


                viewHolder.getView<TextView>(R.id.tv_status).text = s.afterSaleStatusName
                // A null or unlisted origin clears tv_source, so a reused view shows no stale text.
                when (s.applyOrigin ?: "") {
                    "1" -> viewHolder.getView<TextView>(R.id.tv_source).text = "客户申请"
                    "2" -> viewHolder.getView<TextView>(R.id.tv_source).text = "代申请"
                    else -> viewHolder.getView<TextView>(R.id.tv_source).text = ""
                }

                // A new nested adapter over this item's retNextDetailVOList is attached on every
                // bind, so the goods shown always match the current item.
                viewHolder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<AfterListEntity.RetNextDetailVO>(R.layout.item_list_order_after_goods, s.retNextDetailVOList) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, detail: AfterListEntity.RetNextDetailVO) {
                        val iv_image = holder.getView<ImageView>(R.id.iv_image)
                        // Glide is bound to the view itself, and into() on a reused ImageView
                        // replaces any earlier load for it.
                        Glide.with(iv_image).load(detail.thumbImgUrl).into(iv_image)
                        holder.getView<TextView>(R.id.tv_name).text = detail.goodsNameSale
                        holder.getView<TextView>(R.id.tv_attr).text = detail.specName
                        holder.getView<TextView>(R.id.tv_date).text = detail.expiryDate
                        // A count of "0" leaves tv_count blank; any other value gets an "x"
                        // prefix, so "3" shows as "x3".
                        if (detail.wrongNum == "0")
                            holder.getView<TextView>(R.id.tv_count).text = ""
                        else
                            holder.getView<TextView>(R.id.tv_count).text = "x" + detail.wrongNum
                    }

                }

                // Codes "1" to "7" each have a branch. Only "1" shows the withdraw button, "3" and
                // "4" show tv_append with different labels, and only "7" selects tv_status.
                when (s.afterSaleStatusCode ?: "") {
                    "1" -> {
                        viewHolder.getView<TextView>(R.id.tv_status).isSelected = false
                        viewHolder.getView<View>(R.id.tv_cancel).visibility = View.VISIBLE
                        // The listener captures this bind's item, and binding a new item replaces
                        // it, so a click always acts on the row on screen.
                        viewHolder.getView<View>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                alert {
                                    message = "确认撤销申请么"
                                    // The withdrawal is sent only after the user confirms, with
                                    // billNo and orderSubNo as request parameters.
                                    positiveButton(android.R.string.ok) { cancelData._refreshData("billNo" to s.billNo, "orderSubNo" to s.orderSubNo) }
                                    negativeButton(android.R.string.cancel) {}
                                }.show()
                            }
                        })
                        viewHolder.getView<TextView>(R.id.tv_append).visibility = View.GONE

                    }
                    "2" -> {
                        viewHolder.getView<TextView>(R.id.tv_status).isSelected = false

                        viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                        viewHolder.getView<View>(R.id.tv_append).visibility = View.GONE
                    }
                    "3" -> {
                        viewHolder.getView<TextView>(R.id.tv_status).isSelected = false

                        viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                        viewHolder.getView<View>(R.id.tv_append).visibility = View.VISIBLE
                        viewHolder.getView<TextView>(R.id.tv_append).text = "回填物流单号"
                        // Codes "3" and "4" open the same screen with the same extras; only the
                        // button label differs.
                        viewHolder.getView<View>(R.id.tv_append).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // Request code 11 is shared by every child screen here, and
                                // onActivityResult does not check it.
                                startActivityForResult<OrderAfterSaleAppendLogisticsActivity>(11, "EXTRA-ID" to s.billNo, "JASJFSALFJSA" to s.orderSubNo)
                            }
                        })
                    }
                    "4" -> {
                        viewHolder.getView<TextView>(R.id.tv_status).isSelected = false

                        viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                        viewHolder.getView<View>(R.id.tv_append).visibility = View.VISIBLE
                        viewHolder.getView<TextView>(R.id.tv_append).text = "修改物流单号"
                        viewHolder.getView<View>(R.id.tv_append).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                startActivityForResult<OrderAfterSaleAppendLogisticsActivity>(11, "EXTRA-ID" to s.billNo, "JASJFSALFJSA" to s.orderSubNo)
                            }
                        })
                    }
                    "5" -> {

                        viewHolder.getView<TextView>(R.id.tv_status).isSelected = false

                        viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                        viewHolder.getView<View>(R.id.tv_append).visibility = View.GONE
                    }
                    "6" -> {
                        viewHolder.getView<TextView>(R.id.tv_status).isSelected = false
                        viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                        viewHolder.getView<View>(R.id.tv_append).visibility = View.GONE
                    }

                    "7" -> {
                        viewHolder.getView<TextView>(R.id.tv_status).isSelected = true

                        viewHolder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                        viewHolder.getView<View>(R.id.tv_append).visibility = View.GONE

                    }

                }
                viewHolder.getView<View>(R.id.tv_detail).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The detail screen gets the extra "123123" set to 1, plus the same bill
                        // and sub-order extras as the tracking-number screen.
                        startActivityForResult<OrderAfterSaleDetailActivity>(11, "123123" to 1, "EXTRA-ID" to s.billNo, "JASJFSALFJSA" to s.orderSubNo)
                    }
                })
            }

        }
        // The adapter is attached once; later loads change its data, not the RecyclerView's
        // adapter.
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any request code counts, so RESULT_OK from either screen reloads the list, while a
        // cancelled or other result leaves it as it is.
        if (resultCode == RESULT_OK)
            refreshData()
    }


}
