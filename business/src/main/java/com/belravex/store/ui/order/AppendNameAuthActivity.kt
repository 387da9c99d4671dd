/*
 * Lets the user enter a name, an ID card number and front and back ID photos, then submits them to
 * an add endpoint or a modify endpoint. If the launching intent carries an "EXTRA-ID" string, the
 * existing record is fetched first to fill the fields and images, and saving goes to IdCardModify;
 * otherwise saving goes to IdCardAdd. Tapping a photo view records the side in type and calls
 * selectPhoto. The path that later arrives in onSelectPhotoForResult is uploaded, and the first
 * returned URL is stored and shown for that side. The title-bar action checks both text fields,
 * sends the stored URLs and, on completion, finishes with RESULT_OK.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.IdCardListEntity
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView

class AppendNameAuthActivity : BaseActivity(), View.OnClickListener {
    /**
     * Assigned in initRequest during onCreate; onSelectPhotoForResult relies on it being set
     * before any photo result arrives.
     */
    private lateinit var uploadData: LoadData<List<UploadEntity>>
    /**
     * Also assigned in initRequest; onClick calls it for the save action, so it must exist before
     * any tap.
     */
    private lateinit var saveData: LoadData<Void>
    // Which ID card side the selected photo is for: 0 = front, 1 = back
    private var type = 0
    /**
     * Front and back image URLs, set either by the prefill request or by an upload; sent unchanged
     * on save and null if neither happened.
     */
    private var imgFront: String? = null
    private var imgBlack: String? = null
    /**
     * Record id from the intent; null means add mode and non-null means edit mode.
     */
    private var id: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_append_name_auth)
        // Read before initRequest, because initRequest branches on it.
        id = intent?.getStringExtra("EXTRA-ID")
        initView()
        initRequest()
    }

    private fun initRequest() {
        val baseActivity: BaseActivity = this
        if (null != id) {
            // Local loader used only for the one-time prefill request in edit mode.
            val loadData = LoadData<IdCardListEntity.IdCard>(Api.IdCardInfo, baseActivity)
            loadData
                    ._setOnLoadingListener(object : SimpleProgressRequestListener<IdCardListEntity.IdCard>(baseActivity) {
                        override fun __onComplete(request: HttpRequest, result: IHttpResult<IdCardListEntity.IdCard>) {
                            val data = result.data
                            // Server values overwrite whatever the text fields held.
                            findViewById<EditText>(R.id.edit_name).setText(data.name)
                            findViewById<EditText>(R.id.edit_identity).setText(data.idCardNumber)
                            imgFront = data.idCardFront
                            // The placeholder, error and fallback drawables make a missing or
                            // failed front URL show the default front image.
                            Glide.with(findViewById<ImageView>(R.id.iv_identityFront))
                                    .load(data.idCardFront)
                                    .apply(RequestOptions().error(R.drawable.ic_auth_front).placeholder(R.drawable.ic_auth_front).fallback(R.drawable.ic_auth_front))
                                    .into(findViewById<ImageView>(R.id.iv_identityFront))
                            imgBlack = data.idCardReverse
                            Glide.with(findViewById<ImageView>(R.id.iv_identityBack))
                                    .load(data.idCardReverse)
                                    .apply(RequestOptions().error(R.drawable.ic_auth_black).placeholder(R.drawable.ic_auth_black).fallback(R.drawable.ic_auth_black))
                                    .into(findViewById<ImageView>(R.id.iv_identityBack))

                        }
                    })
            // The record to fetch is identified by the id pair.
            loadData._refreshData("id" to id)
        }
        // Add or modify is fixed once here from id and is not re-evaluated later.
        saveData = if (null != id) {
            LoadData(Api.IdCardModify, baseActivity)
        } else {
            LoadData(Api.IdCardAdd, baseActivity)
        }
        saveData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(baseActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // The result is set before finish so the calling screen receives RESULT_OK.
                setResult(Activity.RESULT_OK)
                finish()
            }

        })

        uploadData = LoadData(Api.UploadFile, baseActivity)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<UploadEntity>>(baseActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<UploadEntity>>) {
                val data = result.data
                // Only the first uploaded entity is used; an empty list leaves both URLs and
                // images unchanged.
                val uploadEntity = data.firstOrNull()
                if (null != uploadEntity) {
                    // The side comes from the type value at the moment the response arrives.
                    when (type) {
                        0 -> {
                            imgFront = uploadEntity.url
                            Glide.with(findViewById<ImageView>(R.id.iv_identityFront))
                                    .load(uploadEntity.url)
                                    .apply(RequestOptions().error(R.drawable.ic_auth_front).placeholder(R.drawable.ic_auth_front).fallback(R.drawable.ic_auth_front))
                                    .into(findViewById<ImageView>(R.id.iv_identityFront))
                        }
                        1 -> {
                            imgBlack = uploadEntity.url
                            Glide.with(findViewById<ImageView>(R.id.iv_identityBack))
                                    .load(uploadEntity.url)
                                    .apply(RequestOptions().error(R.drawable.ic_auth_black).placeholder(R.drawable.ic_auth_black).fallback(R.drawable.ic_auth_black))
                                    .into(findViewById<ImageView>(R.id.iv_identityBack))
                        }
                    }
                }

            }
        })
    }

    private fun initView() {
        findViewById<_TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_identityBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_identityFront).setOnClickListener(this)
    }

    /**
     * Called with the chosen file's path; the response is handled by the upload listener set in
     * initRequest.
     */
    override fun onSelectPhotoForResult(filePath: String) {
        uploadData._refreshData(filePath)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_titleBar_right -> {
                val inputName = findViewById<EditText>(R.id.edit_name).text.toString()
                // isBlank also rejects input made only of whitespace.
                if (inputName.isBlank()) {
                    showToast("请输入姓名")
                    return
                }
                val inputIdentity = findViewById<EditText>(R.id.edit_identity).text.toString()
                if (inputIdentity.isBlank()) {
                    showToast("请输入身份证号码")
                    return
                }
                // In add mode, id is sent as null; the photos are not checked, so either URL may
                // be null.
                saveData._refreshData("id" to id, "name" to inputName, "idCardNumber" to inputIdentity, "idCardFront" to imgFront, "idCardReverse" to imgBlack)
            }
            R.id.iv_identityFront -> {
                // type is set before selectPhoto so that the upload callback stores the URL for
                // the front side.
                type = 0
                selectPhoto()
            }
            R.id.iv_identityBack -> {
                type = 1
                selectPhoto()
            }
        }
    }
}
