/*
 * Shows where each goods item of one order comes from: customs code, clearance number and
 * declaration images. The order number arrives in the launching intent, is sent to the
 * trace-source API through LoadData, and only when that request completes is the list adapter
 * built. Each row carries its own nested image list, and tapping an image opens the photo viewer
 * on that row's images.
 */
package com.belravex.store.ui.order

import android.os.Bundle
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.GoodsSourceEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.ui.common.PhotoViewActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import org.jetbrains.anko.startActivity

class GoodsSourceActivity: BaseActivity() {

    private lateinit var orderSn:String
    private lateinit var loadData: LoadData<List<GoodsSourceEntity>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_source)
        // The extra must be present: a missing one makes the double-bang throw during onCreate,
        // before any request starts.
        orderSn = intent?.getStringExtra("EXTRA-ID")!!

        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.TraceSource,this)

        val context = findViewById<NestedScrollView>(R.id.layout_context)
        // The helper is given the scroll view and the same LoadData; only its completion callback
        // is overridden here, and that is where the list gets filled.
        loadData._setOnLoadingListener(object : LoadingHelper<List<GoodsSourceEntity>>(context,loadData){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<GoodsSourceEntity>>) {
                initData(result.getData() as List<GoodsSourceEntity>)
            }

        })
        // Sends the order number as the orderSn parameter; the adapter does not exist until the
        // response arrives.
        loadData._refreshData("orderSn" to orderSn)
    }

    private fun initData(data:List<GoodsSourceEntity>) {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = object : _BaseRecyclerAdapter<GoodsSourceEntity>(R.layout.item_list_goods_source,data){
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, s: GoodsSourceEntity) {
                viewHolder.getView<TextView>(R.id.tv_name).setText(s.goodsName)
                viewHolder.getView<TextView>(R.id.tv_area).setText(s.customsCode)
                viewHolder.getView<TextView>(R.id.tv_code).setText(s.clearanceNo)
                // Both branches set visibility because row views are recycled: a row hidden for a
                // blank number would stay hidden when it is reused for a row that has one.
                if (s.clearanceNo.isNullOrBlank()){
                    viewHolder.getView<View>(R.id.layout_code).visibility = View.GONE
                }else{
                    viewHolder.getView<View>(R.id.layout_code).visibility = View.VISIBLE
                }

                // A new inner adapter is attached on every bind, so a recycled row never keeps the
                // previous item's images.
                viewHolder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_image_v,s.declarationImages){
                    override fun bindViewHolder(holder: _ViewHolder, index: Int, item: String?) {
                        Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(item).into(holder.getView<ImageView>(R.id.iv_image))
                        // Opens all declaration images in the photo viewer, starting at the tapped one
                        holder.getView<ImageView>(R.id.iv_image).setOnClickListener {
                            startActivity<PhotoViewActivity>(
                                    "123123" to true,
                                    "data" to s.declarationImages,
                                    "FDSAF" to index
                            )
                        }
                    }
                }


            }

        }

    }

}
