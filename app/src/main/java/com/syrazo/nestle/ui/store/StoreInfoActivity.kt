/*
 * Shows the store's registration record, loaded once when the screen is created. The
 * LoadingHelper's completion callback fills the text fields and keeps registerInfo in info. The
 * photo buttons read info later in onClick. Because the listener is attached before _refreshData,
 * the first response reaches __onComplete.
 */
package com.syrazo.nestle.ui.store

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents

/**
 * 入驻信息: the store's registration (name, contact, account, id card number) and its photos
 * (licence, id card, shop), each photo group opening in PhotoViewActivity.
 */
class StoreInfoActivity : BaseActivity() {

    /**
     * Stays null until the load completes. A tap before then passes a list of nulls to the photo
     * viewer.
     */
    private var info: StoreInfoEntity.RegisterInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_info)
        findViewById<View>(R.id.tv_business).setOnClickListener(this)
        findViewById<View>(R.id.tv_identity).setOnClickListener(this)
        findViewById<View>(R.id.tv_storeImage).setOnClickListener(this)
        val loadData = LoadData<StoreInfoEntity>(Api.StoreInfo, this)
        // The LoadingHelper is given layout_context as its content view, along with the same
        // LoadData, so it follows this request's loading state.
        loadData._setOnLoadingListener(object : LoadingHelper<StoreInfoEntity>(findViewById(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<StoreInfoEntity>) {
                // Kept in the field so onClick can build photo lists from the same response that
                // filled the text views.
                info = result.data.registerInfo
                findViewById<TextView>(R.id.tv_name).text = result.data.shopName
                findViewById<TextView>(R.id.tv_consignee).text = info?.contacts
                findViewById<TextView>(R.id.tv_phone).text = info?.userName
                findViewById<TextView>(R.id.tv_businessCode).text = info?.idCardNumber
                // Joins the three area levels and the street address with single spaces, in that
                // order: area1 area2 area3 address.
                findViewById<TextView>(R.id.tv_address).text = "${result.data.areaName1} ${result.data.areaName2} ${result.data.areaName3} ${result.data.address}"
            }
        })
        loadData._refreshData()
    }

    override fun onClick(v: View) {
        // Destructures the Pair built by to. The else branch returns from onClick, so any other
        // view opens nothing.
        val (title, images) = when (v.id) {
            R.id.tv_business -> "营业执照" to arrayListOf(info?.shopLicenseImg)
            // The id card group holds the front image and then the back image, in that order.
            R.id.tv_identity -> "身份证照" to arrayListOf(info?.idCardFrontImage, info?.idCardBackImage)
            R.id.tv_storeImage -> "店内照" to arrayListOf(info?.shopHeaderImg, info?.shopInsideImg)
            else -> return
        }
        // The title goes under Intent.EXTRA_TITLE and the image list under "SFSAFAFS".
        // PhotoViewActivity reads them from these keys.
        Intents.internalStartActivity(this, PhotoViewActivity::class.java, arrayOf(Intent.EXTRA_TITLE to title, "SFSAFAFS" to images))
    }
}
