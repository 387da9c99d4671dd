/*
 * Shows the signed-in store's profile (name, code, address, withdrawal type, service phone, masked
 * bound account and nickname) and sends each tap to a phone dial, an edit screen or a request.
 * initRequest builds four LoadData requests and starts the store-info load, which fills the views
 * and the cached UserInfoManager.store. A logo change runs as a chain: photo selection, upload,
 * logo update, then a store-info reload. fileUrl carries the uploaded URL from the upload callback
 * to the update callback. Any child screen that returns RESULT_OK also triggers a store-info
 * reload.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.entity.WxStoreEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.ui.user.LabelActivity
import com.syrazo.nestle.ui.user.ModifyNickNameActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Intents
import com.zhusx.core.utils._Strings
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_store_manager.*
import org.greenrobot.eventbus.EventBus

class StoreManagerActivity : BaseActivity() {

    private lateinit var qrStoreData: LoadData<WxStoreEntity>
    internal lateinit var updateData: LoadData<Void>
    private lateinit var uploadData: LoadData<UploadEntity>
    private lateinit var loadData: LoadData<StoreInfoEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_manager)
        initView()
        initRequest()
    }

    private fun initRequest() {
        // Fetches the store's QR data and opens WxStoreActivity with the result under
        // "EXTRA-DATA"; it only runs when the QR image is tapped.
        qrStoreData = LoadData(Api.WxStoreQR, this)
        qrStoreData._setOnLoadingListener(object : ToastListener<WxStoreEntity>() {
            override fun _onComplete(request: HttpRequest, result: IHttpResult<WxStoreEntity>) {
                startActivity(
                    Intent(this@StoreManagerActivity, WxStoreActivity::class.java)
                        .putExtra("EXTRA-DATA", result.data)
                )
            }
        })
        updateData = LoadData(Api.UpdateLogo, this)
        updateData._setOnLoadingListener(object : ToastListener<Void>() {
            override fun _onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // fileUrl was set by the upload callback just before this request started, so the
                // cached store gets the new logo; if no store is cached, nothing changes.
                UserInfoManager.store?.logo = fileUrl
                loadData._reLoadData(false)
            }
        })
        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : ToastListener<UploadEntity>() {
            override fun _onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                // The URL is stored before the update request starts, because the update callback
                // reads it from this field rather than from its own result.
                fileUrl = result.data?.fileUrl
                updateData._refreshData("logo" to result.data?.fileUrl)
            }
        })
        loadData = LoadData(Api.StoreInfo, this)
        // LoadingHelper handles this request's loading state on layout_context, while the other
        // three requests only use ToastListener.
        loadData._setOnLoadingListener(object :
            LoadingHelper<StoreInfoEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<StoreInfoEntity>) {
                // Cached before initData runs, because initData reads userName from
                // UserInfoManager.store rather than from its argument.
                UserInfoManager.store = result.data
                // Subscribers get this event only when the finished request has isRefresh set to
                // false.
                if (!request.isRefresh) {
                    EventBus.getDefault().post("wx8i9243267343")
                }
                initData(result.data)
            }
        })
        loadData._refreshData()
    }

    internal fun initData(data: StoreInfoEntity) {
        tv_name.text = data.shopName
        tv_code.text = data.id
        // Joins the three area names with dashes, then a space and the street, e.g. "A-B-C 12
        // Road".
        tv_address.text =
            "${data.areaName1}-${data.areaName2}-${data.areaName3} ${data.address}"

        // Codes "1" and "2" get fixed labels for corporate and personal withdrawal; any other code
        // shows the server's bankTypeName.
        if (data.bankType == "1") {
            tv_account.text = "对公提现"
        } else if (data.bankType == "2") {
            tv_account.text = "对私提现"
        } else {
            tv_account.text = data.bankTypeName
        }
        tv_phone.text = UserInfoManager.serviceTel
        // A userName starting with "MM" shows blank; otherwise the name is masked with
        // hideMiddleText(it, 3, 4); a null store or name also shows blank.
        tv_bind.text =
            if (UserInfoManager.store?.userName?.startsWith("MM") == true) "" else
                (UserInfoManager.store?.userName?.let { _Strings.hideMiddleText(it, 3, 4) }
                    ?: "")
        // Falls back to shopName when no nickname is set.
        tv_nickName.text = data.shopNickName ?: data.shopName
    }

    private fun initView() {
        iv_QRCode.setOnClickListener(this)
        tv_phone.setOnClickListener(this)
        tv_store.setOnClickListener(this)
        tv_nickName.setOnClickListener(this)
        tv_label.setOnClickListener(this)
        tv_bind.setOnClickListener(this)
        iv_header.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_phone -> _Intents.dialPhone(this, tv_phone.text.toString())
            // Request codes 11 and 22 are not checked in onActivityResult, so any screen that
            // returns RESULT_OK triggers the same reload.
            com.melvozo.business.R.id.tv_nickName -> Intents.internalStartActivityForResult(
                this, ModifyNickNameActivity::class.java, 11
            )
            com.melvozo.business.R.id.iv_QRCode -> qrStoreData._refreshData()
            com.melvozo.business.R.id.iv_header -> selectCropPhoto()
            com.melvozo.business.R.id.tv_label -> Intents.internalStartActivity(this, LabelActivity::class.java)
            com.melvozo.business.R.id.tv_bind -> Intents.internalStartActivityForResult(
                this,
                BindPhoneInfoActivity::class.java,
                22
            )
            com.melvozo.business.R.id.tv_store -> {
                // Only the main store account can open the store details; other accounts get a
                // toast instead.
                if (UserInfoManager.isStoreMainAccount()) {
                    Intents.internalStartActivity(this, StoreInfoActivity::class.java)
                } else {
                    showToast("暂无入驻信息")
                }
            }
        }
    }

    internal var fileUrl: String? = null

    override fun onSelectPhotoForResult(filePath: MutableList<String>) {
        // Only the first selected path is uploaded; an empty list passes null.
        uploadData._refreshData(filePath.firstOrNull())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            loadData._reLoadData(false)
        }
    }

}
