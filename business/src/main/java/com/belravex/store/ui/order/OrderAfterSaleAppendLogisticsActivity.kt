/*
 * Collects return-shipment details for an after-sale bill, namely the company, waybill number,
 * freight and a photo of the waybill, and submits them. The company comes back from
 * LogisticsCompanyActivity through onActivityResult, which stores code and the name shown in
 * tv_name. A picked photo path goes through onSelectPhotoForResult to uploadData, whose first
 * returned URL becomes imageUrl and is shown in iv_image. The title-bar action validates all four
 * fields, then posts them with billNo and orderSn to Api.SendLogisticsInfo, and on success returns
 * RESULT_OK and closes.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.common.PhotoViewActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Uris

import kotlinx.android.synthetic.main.activity_order_after_append_logistics.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 补充售后退货物流信息
 */
class OrderAfterSaleAppendLogisticsActivity : BaseActivity() {

    private lateinit var billNo: String
    private lateinit var orderSn: String
    private lateinit var loadData: LoadData<Void>
    private lateinit var uploadData: LoadData<List<UploadEntity>>
    /**
     * Stays null until a company is chosen; submit treats null as "no company picked".
     */
    private var code: String? = null
    /**
     * Holds the server URL of the uploaded waybill, not the local file path, and stays null until
     * an upload returns a file.
     */
    private var imageUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_after_append_logistics)
        billNo = intent.getStringExtra("EXTRA-ID")
        orderSn = intent.getStringExtra("JASJFSALFJSA")

        initView()
        initRequest()
    }

    private fun initRequest() {
        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<UploadEntity>>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<UploadEntity>>) {
                // An empty result list leaves imageUrl and the shown image unchanged, so submit
                // still asks for an upload.
                val file = result.data.firstOrNull()
                if (file != null) {
                    imageUrl = file.url
                    // ic_upload serves as placeholder, fallback and error image, so the tile keeps
                    // the upload icon while loading or if the URL fails to load.
                    val options = RequestOptions()
                            .placeholder(R.drawable.ic_upload)
                            .fallback(R.drawable.ic_upload)
                            .error(R.drawable.ic_upload)
                    Glide.with(iv_image).load(file.url).apply(options).into(iv_image)
                }
            }
        })

        loadData = LoadData(Api.SendLogisticsInfo, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // Shows the server's message, then reports RESULT_OK without data so the caller
                // can refresh.
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        tv_name.setOnClickListener(this)
        iv_image.setOnClickListener(this)
        iv_demo.setOnClickListener(this)
        tv_titleBar_right.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_name -> {
                // Request code 11 must match the check in onActivityResult, or the chosen company
                // is ignored.
                startActivityForResult<LogisticsCompanyActivity>(11)
            }
            R.id.iv_image -> {
                selectPhoto(1)
            }
            R.id.iv_demo -> {
                // Opens the viewer with a one-element list holding the resource URI of a sample
                // waybill image.
                startActivity<PhotoViewActivity>("data" to arrayListOf(_Uris.fromResource(this, R.drawable.ic_upload_logistics).toString()))
            }
            R.id.tv_titleBar_right -> {
                // Checks run in the fixed order company, waybill, freight, photo, and the first
                // failure toasts and returns; a blank freight with no photo shows only the freight
                // message.
                if (code == null) {
                    showToast("请选择物流公司")
                    return
                }
                val no = edit_no.text.toString()
                if (no.isBlank()) {
                    showToast("请输入运单号")
                    return
                }

                // Freight is sent as the raw typed text; only blankness is checked here.
                val freight = edit_Freight.text.toString()
                if (freight.isBlank()) {
                    showToast("请输入运费")
                    return
                }

                if (imageUrl == null) {
                    showToast("请上传快递单")
                    return
                }

                // orderSn is sent as orderSubNo, and the selected company's code, not its name,
                // goes in returnGoodsLogisticsCompany.
                loadData._refreshData(
                        "billNo" to billNo,
                        "orderSubNo" to orderSn,
                        "returnGoodsFreight" to freight,
                        "returnGoodsLogisticsCompany" to code,
                        "returnGoodsWaybill" to no,
                        "returnGoodsWaybillPicPath" to imageUrl
                )
            }
        }
    }

    override fun onSelectPhotoForResult(filePath: String) {
        // Each pick starts a new upload, and a later successful upload overwrites imageUrl and the
        // preview.
        uploadData._refreshData(filePath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Backing out of the company list without a choice keeps the previous selection.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            code = data?.getStringExtra("JASJFSALFJSA")
            tv_name.text = data?.getStringExtra(Intent.EXTRA_TITLE)
        }
    }
}
