/*
 * Shows source and customs details for one order, whose number comes from the "EXTRA-ID" intent
 * extra. initRequest asks Api.OldGoodsSource for that order through a LoadingHelper wrapped around
 * layout_context. On completion, initData puts a fresh adapter over the returned list. Each item
 * shows goods name, customs code and clearance number, plus a nested horizontal list of
 * declaration images. Tapping an image opens PhotoViewActivity with the item's full image list and
 * the tapped index.
 */
package com.syrazo.nestle.ui.old

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.old.OldGoodsSourceEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents

class OldGoodsSourceActivity : BaseActivity() {

    /**
     * Set once in onCreate and sent as the "orderSn" request parameter.
     */
    private lateinit var orderSn: String
    private lateinit var loadData: LoadData<List<OldGoodsSourceEntity>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_goods_source)

        // The `!!` throws NullPointerException when the extra is absent, so callers must always
        // supply "EXTRA-ID".
        orderSn = intent?.getStringExtra("EXTRA-ID")!!

        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<List<OldGoodsSourceEntity>>(Api.OldGoodsSource, this)
        val layoutContext = findViewById<NestedScrollView>(R.id.layout_context)
        loadData._setOnLoadingListener(object :
            LoadingHelper<List<OldGoodsSourceEntity>>(layoutContext, loadData) {

            // Every completed request calls initData, which replaces the RecyclerView's adapter
            // with one built from the whole list.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<OldGoodsSourceEntity>>) {
                initData(result.data as List<OldGoodsSourceEntity>)
            }
        })
        loadData._refreshData("orderSn" to orderSn)
    }

    fun initData(data: List<OldGoodsSourceEntity>) {
        // The list passed in is given straight to the adapter constructor, so nothing is appended
        // to earlier data.
        findViewById<RecyclerView>(R.id.recyclerView).adapter =
            object : _BaseRecyclerAdapter<OldGoodsSourceEntity>(
                R.layout.item_list_old_goods_source,
                data
            ) {
                override fun bindViewHolder(
                    viewHolder: _ViewHolder,
                    position: Int,
                    s: OldGoodsSourceEntity
                ) {
                    viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = s.goodsName
                    // The field tv_area shows customsCode.
                    viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_area).text = s.customsCode
                    viewHolder.getView<TextView>(com.melvozo.business.R.id.tv_code).text = s.clearanceNo
                    // The clearance number is assigned to tv_code before this check, so only its
                    // container is hidden. It is made visible again explicitly, because recycled
                    // rows may carry the GONE state over.
                    if (s.clearanceNo.isNullOrBlank())
                        viewHolder.getView<View>(R.id.layout_code).visibility = View.GONE
                    else viewHolder.getView<View>(R.id.layout_code).visibility = View.VISIBLE
                    // Each outer row gets its own inner adapter over that item's
                    // declarationImages.
                    viewHolder.getView<RecyclerView>(com.melvozo.business.R.id.recyclerView).adapter =
                        object : _BaseRecyclerAdapter<String>(
                            R.layout.item_list_image_v,
                            s.declarationImages
                        ) {
                            override fun bindViewHolder(
                                holder: _ViewHolder,
                                p1: Int,
                                s2: String?
                            ) {
                                // Glide is scoped to the ImageView, and the URL goes through
                                // refererUrl first. A null entry passes null to load.
                                Glide.with(holder.getView<ImageView>(com.melvozo.business.R.id.iv_image))
                                    .load(s2?.refererUrl())
                                    .into(holder.getView<ImageView>(com.melvozo.business.R.id.iv_image))
                                // The extras carry the whole image list under "SFSAFAFS" and the
                                // tapped position under "ASDFASDFASF". Tapping the third image,
                                // for example, sends 2.
                                holder.getView<ImageView>(com.melvozo.business.R.id.iv_image).setOnClickListener {
                                    // The qualified this is needed because a bare `this` here
                                    // would be the anonymous inner adapter, not the activity.
                                    Intents.internalStartActivity(
                                        this@OldGoodsSourceActivity,
                                        PhotoViewActivity::class.java,
                                        arrayOf<Pair<String, Any?>>(
                                            "SFSAFAFS" to s.declarationImages,
                                            "ASDFASDFASF" to p1
                                        )
                                    )
                                }
                            }

                        }
                }

            }
    }

}
