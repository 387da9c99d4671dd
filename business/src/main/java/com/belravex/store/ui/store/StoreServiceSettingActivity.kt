/*
 * Edits the store's customer-service phone and WeChat QR code, and both are saved through the same
 * saveData request, whose completion shows the server message. Initial values come from the cached
 * UserInfoManager.store. A QR code goes through two requests: uploadData uploads the picked photo
 * path, then the first returned url is sent to saveData under the "wxQrCode" key. A phone change
 * is sent under "phone", and the label and cached store are updated in the block given to
 * refreshDataForExtra.
 */
package com.belravex.store.ui.store

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.common.WebArticleActivity
import com.belravex.store.utils.DialogUtils
import com.belravex.store.utils.refreshDataForExtra
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_setting_service.*
import org.jetbrains.anko.startActivity

class StoreServiceSettingActivity : BaseActivity(), View.OnClickListener {

    private lateinit var saveData: LoadData<Void>
    private lateinit var uploadData: LoadData<List<UploadEntity>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_service)
        initView()
        initRequest()
    }


    private fun initRequest() {

        saveData = LoadData(Api.VUpdateInfo, this)
        saveData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
            }
        })
        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<UploadEntity>>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<UploadEntity>>) {
                // An empty or null upload result stops here, so nothing is saved and the label
                // stays unchanged.
                result.data?.firstOrNull()?.apply {
                    saveData.refreshDataForExtra("wxQrCode" to url) {
                        tv_upload.text = "已上传"
                    }
                }
            }
        })
    }

    private fun initView() {
        tv_service.setOnClickListener(this)
        tv_help.setOnClickListener(this)
        tv_upload.setOnClickListener(this)
        UserInfoManager.store?.apply {
            tv_service.text = phone
            // The label only shows whether a QR code url exists, not its value; a blank or null
            // url counts as absent.
            if (wxQrCode.isNullOrBlank()) tv_upload.text = "" else tv_upload.text = "已上传"
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_service -> {
                // The dialog starts from the cached phone, which may be null.
                DialogUtils.showInputDialog(this, "客服电话", UserInfoManager.store?.phone)
                { phone ->
                    saveData.refreshDataForExtra("phone" to phone) {
                        tv_service.text = phone
                        // Keeps the cached store in step so that reopening this screen shows the
                        // new number.
                        UserInfoManager.store?.phone = phone
                    }
                }
            }
            R.id.tv_upload -> {
                // onSelectPhotoForResult below handles a picked path by uploading it.
                selectPhoto(1)
            }
            R.id.tv_help -> {
                startActivity<WebArticleActivity>(Intent.EXTRA_TITLE to "如何获取微信二维码", "data" to "get_the_qr_code")
            }
        }
    }

    override fun onSelectPhotoForResult(filePath: String) {
        // Starts the upload whose completion triggers the save.
        uploadData._refreshData(filePath)
    }
}
