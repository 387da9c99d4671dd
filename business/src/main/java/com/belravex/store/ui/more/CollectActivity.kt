/*
 * Shows the user's collected goods in a pull-to-refresh list and lets them enter an edit mode,
 * tick rows, select all, and delete the ticked ones. The title-bar button's selected state is the
 * one edit-mode flag: onClick flips it, and the adapter reads it each time a row is bound. Ticks
 * live in each Collect's isCheck field, which row clicks, the select-all button and the delete
 * action all read and write. The callback passed with a delete request resets select-all and
 * reloads the list.
 */
package com.belravex.store.ui.more

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.melvozo.business.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.user.CollectListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.goods.GoodsDetailForPlatformActivity
import com.belravex.store.utils.refreshDataForExtra
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView
import kotlinx.android.synthetic.main.activity_collect.*
import org.jetbrains.anko.startActivity
import org.json.JSONArray

class CollectActivity : BaseActivity(), View.OnClickListener {

    private lateinit var loadData: LoadData<CollectListEntity>
    private lateinit var deleteData: LoadData<Void>

    private lateinit var adapter: _BaseRecyclerAdapter<CollectListEntity.Collect>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collect)
        // initView must run first because initRequest hands the adapter to the list listener, and
        // the lateinit adapter would throw if it were read before it was assigned.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.CollectList, this)
        // The listener gets the refresh layout, this request and the adapter, so list results and
        // refresh state are handled outside this class.
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        loadData._setRequestParams()
        // autoRefresh starts the refresh on the layout, and that refresh is what loads the first
        // page.
        smartRefreshLayout.autoRefresh()
        deleteData = LoadData(Api.CollectDelete, this)
        deleteData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
            }
        })
    }

    private fun initView() {
        tv_titleBar_right.setOnClickListener(this)
        tv_check.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)

        adapter = object : _BaseRecyclerAdapter<CollectListEntity.Collect>(R.layout.item_list_collect) {
            override fun getEmptyLayoutResource() = R.layout.layout_empty

            @SuppressLint("SetTextI18n")
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: CollectListEntity.Collect) {
                val imageView = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(imageView).load(s.goodsSalePictureUrl).into(imageView)
                holder.getView<TextView>(R.id.tv_name).text = s.goodsNameSale
                // Elvis binds tighter than ==, so a price that is zero or cannot be parsed shows
                // the restock text; for example "0.00" gives 0.0 and "abc" gives null, which
                // becomes 0.0.
                if (s.shopPrice.toDoubleOrNull() ?: 0.0 == 0.0) {
                    holder.getView<TextView>(R.id.tv_price).text = "补货中"
                } else {
                    holder.getView<TextView>(R.id.tv_price).text = "¥${s.shopPrice}"
                }

                when {
                    s.goodsTag.isNullOrBlank() -> {
                        holder.getView<TextView>(R.id.tv_tag1).visibility = View.GONE
                        holder.getView<TextView>(R.id.tv_tag2).visibility = View.GONE
                    }
                    else -> {
                        // Tags are comma-separated and only the first two are shown; for example
                        // "new,hot,sale" fills both tag views and drops "sale".
                        val list = s.goodsTag?.split(",") ?: arrayListOf()
                        when (list.size) {
                            0 -> {
                                holder.getView<TextView>(R.id.tv_tag1).visibility = View.GONE
                                holder.getView<TextView>(R.id.tv_tag2).visibility = View.GONE
                            }
                            1 -> {
                                holder.getView<TextView>(R.id.tv_tag1).visibility = View.VISIBLE
                                holder.getView<TextView>(R.id.tv_tag1).text = list[0]
                                holder.getView<TextView>(R.id.tv_tag2).visibility = View.GONE
                            }
                            else -> {
                                holder.getView<TextView>(R.id.tv_tag1).visibility = View.VISIBLE
                                holder.getView<TextView>(R.id.tv_tag1).text = list[0]
                                holder.getView<TextView>(R.id.tv_tag2).visibility = View.VISIBLE
                                holder.getView<TextView>(R.id.tv_tag2).text = list[1]
                            }
                        }
                    }
                }

                // Edit mode is read from the title-bar button on every bind, so toggling it takes
                // effect only after notifyDataSetChanged rebinds the rows.
                val isEdit = findViewById<_TextView>(R.id.tv_titleBar_right).isSelected
                if (isEdit) {
                    //编辑
                    holder.getView<ImageView>(R.id.iv_check).visibility = View.VISIBLE
                    holder.getView<ImageView>(R.id.iv_check).isSelected = s.isCheck
                    holder.getView<ImageView>(R.id.iv_check).setOnClickListener {
                        s.isCheck = !s.isCheck
                        if (s.isCheck) {
                            // After a tick, select-all turns on only when no row is left unticked;
                            // any untick turns it off.
                            val checkList = listData.filterNot { it.isCheck }
                            if (checkList.isEmpty()) {
                                //全选
                                findViewById<_TextView>(R.id.tv_check).isSelected = true
                            }
                        } else {
                            //非全选
                            findViewById<_TextView>(R.id.tv_check).isSelected = false
                        }
                        // Only this row's icon is updated here, without rebinding the list.
                        holder.getView<ImageView>(R.id.iv_check).isSelected = s.isCheck
                    }
                    // Clearing the row click is needed because holders are recycled, and a
                    // listener set in normal mode would otherwise still open the detail page
                    // during editing.
                    holder.rootView.setOnClickListener(null)
                } else {
                    //非编辑
                    holder.getView<ImageView>(R.id.iv_check).visibility = View.GONE
                    // The goods detail screen is opened with goodsCodeSale under the "EXTRA-ID"
                    // key.
                    holder.rootView.setOnClickListener {
                        startActivity<GoodsDetailForPlatformActivity>(
                                "EXTRA-ID" to s.goodsCodeSale)
                    }
                }
            }
        }
        recyclerView.adapter = adapter
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_titleBar_right -> {
                // Leaving edit mode hides the tools but does not clear isCheck, so ticks are still
                // there when editing starts again.
                tv_titleBar_right.isSelected = !tv_titleBar_right.isSelected
                if (tv_titleBar_right.isSelected) {
                    //编辑
                    tv_titleBar_right.text = "完成"
                    layout_tools.visibility = View.VISIBLE
                } else {
                    //非编辑
                    tv_titleBar_right.text = "编辑"
                    layout_tools.visibility = View.GONE
                }
                adapter.notifyDataSetChanged()
            }
            R.id.tv_check -> {
                tv_check.isSelected = !tv_check.isSelected
                if (tv_check.isSelected) {
                    // Select-all writes isCheck on every loaded row, then rebinds so the icons
                    // match.
                    for (collect in adapter.listData) {
                        collect.isCheck = true
                    }
                    adapter.notifyDataSetChanged()
                } else {
                    for (collect in adapter.listData) {
                        collect.isCheck = false
                    }
                    adapter.notifyDataSetChanged()
                }
            }
            R.id.tv_cancel -> {
                // Deleting with nothing ticked shows a prompt and sends no request.
                val checkList = adapter.listData.filter { it.isCheck }
                if (checkList.isEmpty()) {
                    showToast("请选择商品")
                    return
                }
                // The ids of the ticked rows are sent as a JSON array; for example, ticked ids 3
                // and 7 are sent as [3,7] under "idList".
                val idList = JSONArray()
                for (token in checkList) {
                    idList.put(token.id)
                }
                // The callback clears the select-all state and reloads the collect list, so
                // removed goods disappear from the screen.
                deleteData.refreshDataForExtra("idList" to idList) {
                    tv_check.isSelected = false
                    loadData._refreshData()
                }
            }
        }
    }
}
