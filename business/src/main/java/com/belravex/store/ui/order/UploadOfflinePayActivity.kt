/*
 * Lets the user upload a payment voucher image for an offline order and then submit it against the
 * order number. onCreate reads the order number and an optional existing image URL from the
 * intent, then builds the views before the three loaders, so every loader exists before any click
 * can reach onClick. The account loader runs at once and fills in the bank details. Tapping the
 * image picks a photo, and the chosen path is sent through the upload loader, whose result URL is
 * stored in payVoucher. The title-bar action submits that URL, and on success the activity returns
 * RESULT_OK and closes.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.entity.user.DataEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.common.PhotoViewActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Systems
import com.zhusx.core.utils._Uris
import kotlinx.android.synthetic.main.activity_upload_offline.*
import org.jetbrains.anko.startActivity
import org.json.JSONObject

//线下订单-上传凭证
class UploadOfflinePayActivity : BaseActivity() {

    /**
     * Loads the payee bank details shown in layout_account; fetched once when the screen opens.
     */
    private lateinit var accountData: LoadData<DataEntity>
    /**
     * URL passed in as "value"; it is only displayed and is never copied into payVoucher.
     */
    private var imageUrl: String? = null
    private lateinit var uploadData: LoadData<List<UploadEntity>>
    private lateinit var submitData: LoadData<Void>
    private lateinit var orderSn: String
    /**
     * URL of the last successful upload; stays null until an upload completes, which blocks
     * submitting.
     */
    private var payVoucher: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_offline)
        // The caller must supply the order number as EXTRA-ID, because it is later sent with the
        // voucher.
        orderSn = intent.getStringExtra("EXTRA-ID")
        imageUrl = intent.getStringExtra("value")
        initView()
        initRequest()
    }

    private fun initRequest() {
        accountData = LoadData(Api.KeyToIdentify, this)
        accountData._setOnLoadingListener(object : LoadingHelper<DataEntity>(layout_account, accountData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<DataEntity>) {
                try {
                    // The result's value is itself a JSON string; a missing bankName or cardNumber
                    // key throws, the catch below logs it, and the account views keep their layout
                    // defaults.
                    val json = JSONObject(result.data.value)
                    val bankName = json.getString("bankName")
                    val cardNumber = json.getString("cardNumber")
                    tv_accountName.text = bankName
                    // Tapping either field passes that exact value to _Systems.copy and confirms
                    // with a toast.
                    tv_accountName.setOnClickListener {
                        _Systems.copy(this@UploadOfflinePayActivity, bankName)
                        showToast("已复制")
                    }
                    tv_account.text = cardNumber
                    tv_account.setOnClickListener {
                        _Systems.copy(this@UploadOfflinePayActivity, cardNumber)
                        showToast("已复制")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        accountData._refreshData("identify" to "offline_payment_account")

        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<UploadEntity>>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<UploadEntity>>) {
                // Only the first returned entity is used; an empty list leaves both the image and
                // payVoucher unchanged.
                result.data.firstOrNull()?.let {
                    Glide.with(iv_upload).load(it.url)
                            .apply(RequestOptions().placeholder(R.drawable.ic_upload)
                                    .fallback(R.drawable.ic_upload).error(R.drawable.ic_upload))
                            .into(iv_upload)
                    // Setting this is what later lets the submit action pass its null check.
                    payVoucher = it.url
                }

            }
        })

        submitData = LoadData(Api.UploadPayCert, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // RESULT_OK tells the launching screen that the voucher was accepted before this
                // screen finishes.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        iv_upload.setOnClickListener(this)
        tv_titleBar_right.setOnClickListener(this)
        iv_demo.setOnClickListener(this)
        // If imageUrl is null, Glide shows the fallback drawable, so the upload placeholder
        // appears.
        Glide.with(iv_upload).load(imageUrl)
                .apply(RequestOptions().error(R.drawable.ic_upload).placeholder(R.drawable.ic_upload)
                        .fallback(R.drawable.ic_upload))
                .into(iv_upload)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Opens the bundled sample voucher in the photo viewer as a one-element list of
            // resource URI strings.
            R.id.iv_demo -> startActivity<PhotoViewActivity>(
                    "data" to arrayListOf(_Uris.fromResource(this, R.drawable.ic_offline_demo).toString()))
            // The picked file's path comes back through onSelectPhotoForResult, which starts the
            // upload.
            R.id.iv_upload -> selectPhoto(1)
            R.id.tv_titleBar_right -> {
                // Submitting is refused until an upload this session has produced a voucher URL.
                if (payVoucher == null) {
                    showToast("请先上传凭证")
                    return
                }

                submitData._refreshData("orderSn" to orderSn, "payVoucher" to payVoucher)
            }
        }
    }

    override fun onSelectPhotoForResult(filePath: String) {
        //上传文件
        uploadData._refreshData(filePath)
    }
}
