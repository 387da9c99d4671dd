/*
 * Store settings screen: it shows the cached store's avatar, name and introduction, and lets the
 * user edit each one. Name and introduction edits come from an input dialog and go through
 * saveData. saveData sends the one changed field, under its own key, to the update endpoint. The
 * view and the in-memory store record are updated only inside the block given to
 * refreshDataForExtra. A new avatar takes two requests: the picked photo is uploaded through
 * uploadData, and then the returned URL is saved as headUrl the same way.
 */
package com.belravex.store.ui.store

import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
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
import com.zhusx.core.utils._Systems

import kotlinx.android.synthetic.main.activity_store_setting.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class StoreSettingActivity : BaseActivity() {
    /**
     * Shared by the name, introduction and avatar saves; each call passes a single key/value pair
     * as its extra.
     */
    private lateinit var saveData: LoadData<Void>

    /**
     * Runs only after a photo has been picked; its result feeds a following saveData request.
     */
    private lateinit var uploadData: LoadData<List<UploadEntity>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_setting)
        initView()
        initRequest()
    }

    private fun initRequest() {
        uploadData =
            LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<UploadEntity>>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<UploadEntity>>) {
                // Only the first returned entity is used; null or empty data ends here without
                // saving anything.
                result.data?.firstOrNull()?.let { uploadEntity ->
                    saveData.refreshDataForExtra(Pair("headUrl", uploadEntity.url)) {
                        // Skipped when no store is cached, so only the server and the image view
                        // change.
                        UserInfoManager.store?.let {
                            it.headUrl = uploadEntity.url
                        }
                        // Circle-cropped, with the default header shown while loading and on
                        // error.
                        Glide.with(iv_header).load(uploadEntity.url)
                            .apply(RequestOptions.bitmapTransform(CircleCrop()).error(R.drawable.ic_default_header).placeholder(R.drawable.ic_default_header))
                            .into(iv_header)
                    }
                }
            }
        })
        // Assigned after the upload listener is built; the listener reads saveData only later,
        // when an upload completes.
        saveData =
            LoadData(Api.VUpdateInfo, this)
        saveData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // Every completed save shows the server's message, whatever field was sent.
                showToast(result.message)
            }
        })
    }

    private fun initView() {

        // With no cached store, the views keep their layout defaults.
        UserInfoManager.store?.let {
            Glide.with(iv_header).load(it.headUrl)
                .apply(RequestOptions.bitmapTransform(CircleCrop()).error(R.drawable.ic_default_header).placeholder(R.drawable.ic_default_header))
                .into(iv_header)
            tv_storeName.text = it.name
            tv_storeDesc.text = it.briefIntroduction
        }
        tv_service.setOnClickListener(this)
        tv_header.setOnClickListener(this)
        tv_storeName.setOnClickListener(this)
        tv_storeDesc.setOnClickListener(this)
        tv_get.setOnClickListener(this)
        tv_help.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_service -> {
                startActivity<StoreServiceSettingActivity>()
            }
            R.id.tv_header -> {
                // The chosen file comes back through onSelectPhotoForResult.
                selectPhoto(1)
            }
            R.id.tv_storeName -> {
                DialogUtils.showInputDialog(
                    this,
                    "店铺名称",
                    tv_storeName.text.toString()
                ) {
                    // The dialog text is sent under the key name; the label and cache change only
                    // inside the callback block.
                    saveData.refreshDataForExtra(Pair("name", it)) {
                        tv_storeName.text = it
                        UserInfoManager.store?.let { store ->
                            store.name = it
                        }
                        // Posts a plain string event for other subscribers; the introduction edit
                        // posts the same string.
                        EventBus.getDefault().post("FASFSF")

                    }
                }
            }
            R.id.tv_storeDesc -> {
                DialogUtils.showInputDialog(
                    this,
                    "微店介绍",
                    tv_storeDesc.text.toString()
                ) {
                    saveData.refreshDataForExtra(Pair("briefIntroduction", it)) {
                        tv_storeDesc.text = it
                        UserInfoManager.store?.let { store ->
                            store.briefIntroduction = it
                        }
                        EventBus.getDefault().post("FASFSF")
                    }
                }
            }
            R.id.tv_get -> {
                // Copies a page path built from the cached store's shopMemberId and id; with no
                // cached store, both fields are written as null.
                _Systems.copy(this, "pages/index/main?shopMemberId=${UserInfoManager.store?.shopMemberId}&smallShopId=${UserInfoManager.store?.id}")
                showToast("已复制到粘贴板")
            }
            R.id.tv_help -> {
                // Opens the help article, passing its title and its article key as extras.
                startActivity<WebArticleActivity>("android.intent.extra.TITLE" to "绑定公众号教程", "data" to "bind_the_official_accounts")
            }
        }
    }

    override fun onSelectPhotoForResult(filePath: String) {
        // The local file path is handed straight to the upload request.
        uploadData._refreshData(filePath)
    }
}
