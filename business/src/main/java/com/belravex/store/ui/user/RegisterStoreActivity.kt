/*
 * Collects a store's registration details, uploads its document and store photos, and submits them
 * as one create-account request. Tapping an image sets the shared index slot and opens photo
 * selection, and the chosen file is uploaded through uploadData. The upload callback stores the
 * returned URL in the field for that slot and shows it in the matching view. Bank details come
 * back from RegisterBankActivity through onActivityResult, and the area from SelectAreaDialog. The
 * title-bar action validates the form in a fixed order and then sends everything through
 * submitData.
 */
package com.belravex.store.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.other.BankInfo
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.entity.user.CreateAccountEntity
import com.belravex.store.entity.user.VerifyCodeEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.statistics.Key
import com.belravex.store.statistics.YOStatService
import com.belravex.store.widget.dialog.SelectAreaDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Strings

import kotlinx.android.synthetic.main.activity_register_store.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.json.JSONArray
import org.json.JSONObject

/**
 * Both loaders are created in initRequest from onCreate, so onClick and onSelectPhotoForResult
 * rely on onCreate having run first.
 */
class RegisterStoreActivity : BaseActivity() {
    /**
     * Only its code is read, and it is sent as salesmanCode.
     */
    private lateinit var data: VerifyCodeEntity
    private lateinit var submitData: LoadData<CreateAccountEntity>
    private lateinit var uploadData: LoadData<MutableList<UploadEntity>>
    private lateinit var selectDialog: SelectAreaDialog

    /**
     * Stays null until the bank screen returns RESULT_OK, and submission is refused while it is
     * null.
     */
    private var bank: BankInfo? = null
    /**
     * Image URL fields stay null until an upload for their slot completes; only businessLicense
     * and manageLicence are required before submitting.
     */
    private var businessLicense: String? = null
    private var manageLicence: String? = null
    private var idCardFront: String? = null
    private var idCardBack: String? = null
    private var storeImg: String? = null
    private var headerImg: String? = null

    /**
     * Set together from the area dialog callback, but only provinceId is checked before
     * submitting.
     */
    private var provinceId: String? = null
    private var cityId: String? = null
    private var areaId: String? = null

    // Image slot (1..6) that the next uploaded photo is assigned to
    private var index = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_store)

        // The non-null cast throws if the launching intent has no serializable "data" extra of
        // this type.
        data = intent?.getSerializableExtra("data") as VerifyCodeEntity

        initView()
        initRequest()
    }

    private fun initRequest() {
        uploadData = LoadData(Api.UploadFileForNoAuth, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<MutableList<UploadEntity>>(this@RegisterStoreActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<MutableList<UploadEntity>>) {
                // Only the first returned entity is used, and an empty result list leaves every
                // slot unchanged.
                val data = result.data.firstOrNull() ?: return
                // The slot is read when the upload completes, so it is the one set by the most
                // recent tap. For example, tapping iv_licence sets index to 2, and the URL then
                // fills manageLicence and iv_licence.
                when(index) {
                    1 -> {
                        Glide.with(iv_business)
                            .load(data.url)
                            .into(iv_business)
                        businessLicense = data.url
                    }
                    2 -> {
                        Glide.with(iv_licence)
                            .load(data.url)
                            .into(iv_licence)
                        manageLicence = data.url
                    }
                    3 -> {
                        Glide.with(iv_identityFront)
                            .load(data.url)
                            .into(iv_identityFront)
                        idCardFront = data.url
                    }
                    4 -> {
                        Glide.with(iv_identityBack)
                            .load(data.url)
                            .into(iv_identityBack)
                        idCardBack = data.url
                    }
                    5 -> {
                        Glide.with(iv_store)
                            .load(data.url)
                            .into(iv_store)
                        storeImg = data.url
                    }
                    6 -> {
                        Glide.with(iv_storeTitle)
                            .load(data.url)
                            .into(iv_storeTitle)
                        headerImg = data.url
                    }
                }
            }
        })

        // The endpoint is picked once, when the activity starts. A logged-in visitor uses the
        // visitors' endpoint and every other case uses the regular one, so a later login change
        // does not switch it.
        submitData = if (UserInfoManager.isLogin() && UserInfoManager.isVisitor())
            LoadData(Api.CreateAccountForVisitors, this)
        else {
            LoadData(Api.CreateAccount, this)
        }
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<CreateAccountEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<CreateAccountEntity>) {
                // On success the result screen is opened, RESULT_OK is reported to the caller, and
                // this screen closes.
                startActivity<RegisterSuccessActivity>("data" to result.data)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        // Every clickable view registers the activity itself, so all taps are routed through
        // onClick by view id.
        tv_bankInfo.setOnClickListener(this)
        tv_titleBar_right.setOnClickListener(this)
        tv_area.setOnClickListener(this)

        iv_business.setOnClickListener(this)
        iv_licence.setOnClickListener(this)
        iv_identityBack.setOnClickListener(this)
        iv_identityFront.setOnClickListener(this)
        iv_store.setOnClickListener(this)
        iv_storeTitle.setOnClickListener(this)

        selectDialog = SelectAreaDialog(this)
        selectDialog.setListener(object : SelectAreaDialog.CallbackListener {
            override fun callback(
                provinceId: String?,
                provinceName: String?,
                cityId: String?,
                cityName: String?,
                areaId: String,
                areaName: String
            ) {
                // The qualified names are needed because the callback parameters shadow the
                // activity's fields of the same names.
                this@RegisterStoreActivity.provinceId = provinceId
                this@RegisterStoreActivity.cityId = cityId
                this@RegisterStoreActivity.areaId = areaId

                // The label joins the three names with spaces, for example "A B C".
                tv_area.text = "$provinceName $cityName $areaName"
            }
        })
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.tv_bankInfo -> {
                // Request code 11 is matched in onActivityResult, and the current bank, possibly
                // null, is passed along as "data".
                startActivityForResult<RegisterBankActivity>(11, "data" to bank)
            }
            R.id.tv_titleBar_right -> {
                YOStatService.post(Key.Register)

                // The checks run in form order, and the first failing one shows a toast and stops,
                // so only one problem is reported per tap.
                val name = edit_storeName.text.toString()
                if (name.isBlank()) {
                    showToast("请输入门店名称")
                    return
                }

                val businessLicenseName = edit_businessName.text.toString()
                if (businessLicenseName.isBlank()) {
                    showToast("请输入营业执照名称")
                    return
                }

                val businessLicenseCode = edit_code.text.toString()
                if (businessLicenseCode.isBlank()) {
                    showToast("请输入统一社会信用代码")
                    return
                }

                if (tv_storeType.getCode() == null) {
                    showToast("请选择门店性质")
                    return
                }

                if (provinceId == null) {
                    showToast("请选择所在地区")
                    return
                }

                val address = edit_address.text.toString()
                if (address.isBlank()) {
                    showToast("请输入详细地址")
                    return
                }

                val contactUser = edit_name.text.toString()
                if (contactUser.isBlank()) {
                    showToast("请输入联系人")
                    return
                } else if (contactUser.length == 1) {
                    showToast("请填写联系人全名")
                    return
                }

                val contactPhone = edit_phone.text.toString()
                if (contactPhone.isBlank()) {
                    showToast("请输入联系电话")
                    return
                } else if (!_Strings.isMobilePhone(contactPhone)){
                    showToast("请输入联系电话")
                    return
                }

                if (bank == null) {
                    showToast("请选择银行打款信息")
                    return
                }

                if (businessLicense == null) {
                    showToast("请上传营业执照")
                    return
                }

                if (manageLicence == null) {
                    showToast("请上传食品经营许可证")
                    return
                }

                // bank was checked non-null above, but a mutable property does not smart-cast, so
                // each read uses !!. Its idCardBack and identity are sent under the keys
                // idCardReverse and payeeIdCard.
                val bankDTO = JSONObject()
                bankDTO
                    .put("accountName", bank!!.accountName)
                    .put("bankCardNumber", bank!!.bankCardNumber)
                    .put("bankName", bank!!.bankName)
                    .put("bankNumber", bank!!.bankNumber)
                    .put("bankReservedPhone", bank!!.bankReservedPhone)
                    .put("depositBank", bank!!.depositBank)
                    .put("remitType", bank!!.remitType)
                    .put("idCardFront", bank!!.idCardFront)
                    .put("idCardReverse", bank!!.idCardBack)
                    .put("payeeIdCard", bank!!.identity)

                // Only uploaded store images are added. With just storeImg set, the array holds a
                // single element with category "inner".
                val imageList = JSONArray()
                storeImg?.apply {
                    imageList
                        .put(JSONObject().apply {
                            put("category", "inner")
                            // this@apply refers to the URL string receiver of the outer apply, not
                            // the inner JSONObject.
                            put("url", this@apply)
                        })
                }

                headerImg?.apply {
                    imageList
                        .put(JSONObject().apply {
                            put("category", "head")
                            put("url", this@apply)
                        })
                }

                // Optional values that were never set, such as idCardFront, are passed as null.
                // The result is handled by the listener set in initRequest.
                submitData._refreshData(
                    "attribute" to tv_attr.getCode(),
                    "salesmanCode" to data.code,
                    "name" to name,
                    "businessLicenseName" to businessLicenseName,
                    "businessLicenseCode" to businessLicenseCode,
                    "type" to tv_storeType.getCode(),
                    "province" to provinceId,
                    "municipality" to cityId,
                    "district" to areaId,
                    "address" to address,
                    "contactUser" to contactUser,
                    "contactPhone" to contactPhone,
                    "businessLicense" to businessLicense,
                    "manageLicence" to manageLicence,
                    "idCardFront" to idCardFront,
                    "idCardReverse" to idCardBack,
                    "imageList" to imageList,
                    "bankDTO" to bankDTO
                )
            }
            R.id.tv_area -> {
                selectDialog.show()
            }
            R.id.iv_business -> {
                // index must be set before selectPhoto so that the later upload result goes to
                // this slot. All six image taps call selectPhoto with the same argument.
                index = 1
                selectPhoto(1)
            }
            R.id.iv_licence -> {
                index = 2
                selectPhoto(1)
            }
            R.id.iv_identityFront -> {
                index = 3
                selectPhoto(1)
            }
            R.id.iv_identityBack -> {
                index = 4
                selectPhoto(1)
            }
            R.id.iv_store -> {
                index = 5
                selectPhoto(1)
            }
            R.id.iv_storeTitle -> {
                index = 6
                selectPhoto(1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the bank screen (request 11) updates bank and the label.
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            bank = data?.getSerializableExtra("data") as? BankInfo
            tv_bankInfo.text = "已设置"
        }
    }

    override fun onSelectPhotoForResult(filePath: String) {
        // Uploads the given file path; its completion is handled by the uploadData listener, which
        // applies the current index.
        uploadData._refreshData(filePath)
    }
}
