/*
 * Shows a registration status screen with an advert chosen for the province and city codes passed
 * in, and returns RESULT_OK to its caller when confirmed.
 */
package com.syrazo.nestle.ui.user

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.HomeEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_register_status.*

class RegisterStatusActivity : BaseActivity() {

    private var provinceCode: String? = null
    private var cityCode: String? = null
    private lateinit var advData: LoadData<HomeEntity.BannerAdvert>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_status)
        // The extras "SFSAFAFS" and "JASJFSALFJSA" are read as province and city codes. If either
        // is missing its value is null and is still passed to the advert request.
        provinceCode = intent?.getStringExtra("SFSAFAFS")
        cityCode = intent?.getStringExtra("JASJFSALFJSA")
        initView()
        initRequest()
    }

    private fun initView() {
        tv_confirm.setOnClickListener(this)
    }

    fun initRequest() {

        advData = LoadData(Api.RegisterAdv, this)
        advData._setOnLoadingListener(object : SimpleRequestListener<HomeEntity.BannerAdvert>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<HomeEntity.BannerAdvert>) {
                // Nothing is shown when the response has no data or an empty cover image.
                // Otherwise the URL goes through refererUrl before Glide loads it into iv_image.
                result.data?.let {
                    if (!it.adFrontCoverImage.isNullOrEmpty()) {
                        Glide.with(iv_image).load(it.adFrontCoverImage?.refererUrl()).into(iv_image)
                    }
                }

            }
        })

        advData._refreshData(
            "provinceCode" to provinceCode,
            "cityCode" to cityCode
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                // RESULT_OK lets the launching activity tell a confirmed finish from a back press,
                // which leaves the default cancelled result.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
