/*
 * Lets a store enter or edit the bank account that receives its earnings, along with photos of
 * both sides of the payee's ID card. onCreate wires the click handlers, shows a protocol dialog
 * and starts loading the current bank record. When that record arrives, initData picks either the
 * add or the update endpoint for submitData and, for an existing record, fills the form. Tapping
 * an ID image records which side is being picked in index. The chosen photo is uploaded, and the
 * returned URL is kept for the submit request, which validates the text fields before sending.
 */
package com.belravex.store.ui.store

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.store.BankInfoEntity
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.widget.dialog.ProtocolDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Strings
import kotlinx.android.synthetic.main.activity_earnings_account.*

class EarningsAccountActivity : BaseActivity() {

    // Uploads one picked photo; its listener reads index when the upload finishes to decide which
    // ID side gets the result.
    private lateinit var uploadData: LoadData<List<UploadEntity>>
    // Created in initRequest, while submitData is only assigned once the BankInfo response reaches
    // initData.
    private lateinit var loadData: LoadData<BankInfoEntity>
    private lateinit var submitData: LoadData<Void>

    // Hold the image URLs sent on submit. They come from a finished upload or from the loaded
    // record, and stay null until either happens.
    private var idCardFront: String? = null
    private var idCardBack: String? = null
    // Only set from an existing record, so a non-null value means the submit call includes an "id"
    // parameter.
    private var bankInfoId: String? = null
    // 0: front side of the ID card is being picked, 1: back side
    private var index: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earnings_account)
        initView()
        initRequest()
    }

    private fun initRequest() {
        uploadData = LoadData(Api.UploadFileForNoAuth, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<UploadEntity>>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<UploadEntity>>) {
                // Only the first uploaded entity is used; an empty result list leaves both images
                // and URLs unchanged.
                val entity = result.data.firstOrNull()
                if (entity != null) {
                    // Example: tapping iv_identityBack sets index to 1, so this upload's URL is
                    // shown in iv_identityBack and stored as idCardBack.
                    when (index) {
                        0 -> {
                            Glide.with(iv_identityFront).load(entity.url).apply(
                                RequestOptions().placeholder(R.drawable.ic_upload)
                                    .fallback(R.drawable.ic_upload).error(R.drawable.ic_upload)
                            ).into(iv_identityFront)
                            idCardFront = entity.url
                        }
                        1 -> {
                            Glide.with(iv_identityBack).load(entity.url).apply(
                                RequestOptions().placeholder(R.drawable.ic_upload)
                                    .fallback(R.drawable.ic_upload).error(R.drawable.ic_upload)
                            ).into(iv_identityBack)
                            idCardBack = entity.url
                        }
                    }
                }
            }
        })

        loadData = LoadData(Api.BankInfo, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<BankInfoEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<BankInfoEntity>) {
                initData(data = result.data)
            }
        })

        // Fires the bank-info request as soon as the activity is created; the form's submit stays
        // inert until this completes.
        loadData._refreshData()
    }

    // A null record means no bank account exists yet, so submitData is bound to AddBankInfo;
    // otherwise it is bound to UpdateBankInfo. Either way, a successful submit shows the server
    // message, returns RESULT_OK and closes the screen.
    private fun initData(data: BankInfoEntity?) {
        if (data == null) {
            submitData = LoadData(Api.AddBankInfo, this)
            submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        } else {
            submitData = LoadData(Api.UpdateBankInfo, this)
            submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    showToast(result.message)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })

            edit_name.setText(data.accountName)
            edit_bankName.setText(data.bankName)
            // edit_bankOpen is set twice, so it ends up holding bankNumber, which onClick sends
            // back as "bankNumber"; edit_bank holds depositBank and is sent as "depositBank".
            edit_bankOpen.setText(data.depositBank)
            edit_bank.setText(data.depositBank)
            edit_bankOpen.setText(data.bankNumber)
            edit_bankNo.setText(data.bankCardNumber)
            edit_phone.setText(data.bankReservedPhone)
            edit_identity.setText(data.payeeIdCard)
            // The ic_upload drawable is shown while loading, when the URL is null (fallback) and
            // when loading fails.
            Glide.with(iv_identityFront).load(data.idCardFront).apply(
                RequestOptions().placeholder(R.drawable.ic_upload)
                    .fallback(R.drawable.ic_upload).error(R.drawable.ic_upload)
            ).into(iv_identityFront)
            Glide.with(iv_identityBack).load(data.idCardReverse).apply(
                RequestOptions().placeholder(R.drawable.ic_upload)
                    .fallback(R.drawable.ic_upload).error(R.drawable.ic_upload)
            ).into(iv_identityBack)
            // Seeding these URLs lets the user resubmit without uploading the ID photos again.
            idCardFront = data.idCardFront
            tv_type.text = data.remitTypeName
            idCardBack = data.idCardReverse
            bankInfoId = data.id
        }
    }

    private fun initView() {
        tv_submit.setOnClickListener(this)
        iv_identityFront.setOnClickListener(this)
        iv_identityBack.setOnClickListener(this)

        // Shown on every creation of the activity, with the "account_service_protocol" type.
        ProtocolDialog(this).apply {
            setType("account_service_protocol")
            show()
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_submit -> {
                val name = edit_name.text.toString()
                // Checks run in order, and the first failing field shows its toast and stops the
                // submit; the ID number must also pass _Strings.isIdentityCardNo.
                if (name.isBlank()) {
                    showToast("账户名称不能为空")
                    return
                };
                val bankName = edit_bankName.text.toString()
                if (bankName.isBlank()) {
                    showToast("银行名称不能为空")
                    return
                }
                val bankNo = edit_bankNo.text.toString()
                if (bankNo.isBlank()) {
                    showToast("银行卡号不能为空")
                    return
                }
                val phone = edit_phone.text.toString()
                if (phone.isBlank()) {
                    showToast("预留手机号不能为空")
                    return
                }
                val identity = edit_identity.text.toString()
                if (identity.isBlank()) {
                    showToast("身份证号码不能为空")
                    return
                }
                if (!_Strings.isIdentityCardNo(identity)) {
                    showToast("身份证号码输入不正确")
                    return
                }
                // These two bank fields are sent without any blank check, and the ID image URLs
                // may still be null when sent.
                val bank = edit_bankOpen.text.toString()
                val bankOpen = edit_bank.text.toString()
                // Tapping submit before the bank-info request has finished does nothing, because
                // submitData does not exist yet.
                if (!::submitData.isInitialized) {
                    return
                }
                // The request without "id" goes to AddBankInfo and the one with "id" goes to
                // UpdateBankInfo, since both bankInfoId and the endpoint come from the same branch
                // in initData.
                if (bankInfoId == null) {
                    submitData._refreshData(
                        "accountName" to name,
                        "bankCardNumber" to bankNo,
                        "bankName" to bankName,
                        "bankNumber" to bank,
                        "bankReservedPhone" to phone,
                        "depositBank" to bankOpen,
                        "idCardFront" to idCardFront,
                        "idCardReverse" to idCardBack,
                        "payeeIdCard" to identity
                    )
                } else {
                    submitData._refreshData(
                        "id" to bankInfoId,
                        "accountName" to name,
                        "bankCardNumber" to bankNo,
                        "bankName" to bankName,
                        "bankNumber" to bank,
                        "bankReservedPhone" to phone,
                        "depositBank" to bankOpen,
                        "idCardFront" to idCardFront,
                        "idCardReverse" to idCardBack,
                        "payeeIdCard" to identity
                    )
                }
            }
            // index must be set before the photo is picked, because the upload callback reads it
            // only after the upload completes.
            R.id.iv_identityFront -> {
                index = 0
                selectPhoto(1)
            }
            R.id.iv_identityBack -> {
                index = 1
                selectPhoto(1)
            }
        }
    }


    // Receives the local path of the picked photo and starts its upload; the result is routed by
    // the current index.
    override fun onSelectPhotoForResult(filePath: String) {
        uploadData._refreshData(filePath)
    }

}
