/*
 * Shows traceability details for one goods batch. onCreate reads a batch number and a quantity
 * from the Intent and sends them as the GoodsSource request parameters. LoadingHelper, bound to
 * layout_context and loadData, handles the loading states. When the load completes, it fills in
 * the goods name, customs name, declaration number and declaration image. Tapping the image opens
 * PhotoViewActivity with that image.
 */
package com.syrazo.nestle.ui.goods

import android.os.Bundle

import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GoodsSourceEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_goods_source.*

/**
 * 溯源
 **/
class GoodsSourceActivity : BaseActivity() {


    private lateinit var loadData: LoadData<GoodsSourceEntity>
    private var batchSn: String? = null
    private var quantity: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initFullScreen runs before setContentView.
        initFullScreen()
        setContentView(R.layout.activity_goods_source)

        batchSn = intent?.getStringExtra("JASJFSALFJSA")
        quantity = intent?.getStringExtra("ASDFASDFASF")

        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.GoodsSource, this)
        loadData._setOnLoadingListener(object : LoadingHelper<GoodsSourceEntity>(layout_context, loadData) {
            override fun __onComplete(
                request: HttpRequest,
                result: IHttpResult<GoodsSourceEntity>
            ) {
                // The text fields and image are filled only when the response carries data.
                result.data?.let {
                    tv_name.text = it.goodsName
                    tv_area.text = it.customsName
                    tv_code.text = it.declareCustomsSn
                    Glide.with(iv_image).load(it.declareCustomsImg?.refererUrl()).into(iv_image)
                }

                // The click listener is set again on each completion. It passes the image url as a
                // one-item list under "SFSAFAFS", with true under "ASDA".
                iv_image.setOnClickListener {
                    Intents.internalStartActivity(this@GoodsSourceActivity, PhotoViewActivity::class.java,
                        arrayOf(
                            "SFSAFAFS" to mutableListOf(result.data.declareCustomsImg),
                            "ASDA" to true
                        )
                    )
                }
            }
        })
        // When the extras are missing, both values are null and are passed as they are.
        loadData._refreshData(
            "batchSn" to batchSn ,
            "quantity" to quantity
        )
    }
}
