/*
 * Lets a store edit its registration profile and resubmit it. On creation it fills the form, the
 * image URLs and the bank details from UserInfoManager.vStore, then sets up two LoadData requests:
 * one uploads a picked image and the other posts the whole profile. Tapping an image slot stores
 * that slot in index before asking for a photo, and the upload callback reads index to decide
 * which view and URL field get the returned URL. Bank details come back from RegisterBankActivity
 * under request code 11, and submit checks the fields in a fixed order before sending them with
 * the bank object and image list built as JSON.
 */
package com.belravex.store.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.other.BankInfo
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.widget.dialog.SelectAreaDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Strings

import kotlinx.android.synthetic.main.activity_update_store.*
import org.jetbrains.anko.startActivityForResult
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every clickable view registers this activity as its listener, so all taps on the form go through
 * onClick.
 */
class UpdateStoreActivity : BaseActivity() {

    /**
     * Uploads one file per call; its completion handler writes the first returned URL into the
     * slot named by index.
     */
    private lateinit var uploadData: LoadData<List<UploadEntity>>
    /**
     * Posts the edited profile; the response body is Void, so only its message is used.
     */
    private lateinit var submitData: LoadData<Void>

    // 上传文件的类型，1:营业执照，2：许可证，3：身份证正面，4：身份反面，5：内景，6：头像
    private var index: Int = 1

    /**
     * Server URLs of the six images; each one starts from the stored profile or null and is
     * replaced by a new upload, and only businessLicense and manageLicence are required at submit.
     */
    private var businessLicense: String? = null
    private var manageLicence: String? = null
    private var idCardFront: String? = null
    private var idCardBack: String? = null
    private var storeImg: String? = null
    private var headerImg: String? = null
    /**
     * Payout details either copied from the stored profile or returned by RegisterBankActivity;
     * submit stops while this is null.
     */
    private var bank: BankInfo? = null
    /**
     * Region ids come from the stored profile or from the SelectAreaDialog callback; submit only
     * checks provinceId, while cityId and areaId may be sent as null.
     */
    private var provinceId: String? = null
    private var cityId: String? = null
    private var areaId: String? = null

    /**
     * Created once in initView and shown again on every tap of tv_area.
     */
    private lateinit var selectDialog: SelectAreaDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_store)
        initView()
        // initView runs before initRequest, and both finish inside onCreate before any click can
        // arrive, so the lateinit fields are set by the time onClick or the upload callback reads
        // them.
        initRequest()
    }

    // Loads the image with the given drawable as placeholder, fallback and error image
    private fun ImageView._imageUrl(url: String?, placeholder: Int) {
        // The same drawable serves as placeholder, error and fallback; Glide shows the fallback
        // for a null url, so a slot with no stored image shows the upload icon.
        val options = RequestOptions().placeholder(placeholder).fallback(placeholder).error(placeholder)
        Glide.with(this).load(url).apply(options).into(this)
    }

    private fun initRequest() {
        uploadData = LoadData(Api.UploadFileForNoAuth, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<UploadEntity>>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<UploadEntity>>) {
                // An empty result list leaves every slot unchanged, and only the first entity is
                // used if several come back.
                result.data.firstOrNull()?.let { entity ->
                    when (index) {
                        1 -> {
                            iv_business._imageUrl(entity.url, R.drawable.ic_upload)
                            businessLicense = entity.url
                        }
                        2 -> {
                            iv_licence._imageUrl(entity.url, R.drawable.ic_upload)
                            manageLicence = entity.url
                        }
                        3 -> {
                            iv_identityFront._imageUrl(entity.url, R.drawable.ic_upload)
                            idCardFront = entity.url
                        }
                        4 -> {
                            iv_identityBack._imageUrl(entity.url, R.drawable.ic_upload)
                            idCardBack = entity.url
                        }
                        5 -> {
                            iv_store._imageUrl(entity.url, R.drawable.ic_upload)
                            storeImg = entity.url
                        }
                        6 -> {
                            iv_storeTitle._imageUrl(entity.url, R.drawable.ic_upload)
                            headerImg = entity.url
                        }
                    }
                }
            }
        })

        submitData = LoadData(Api.UpdateAccount, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // On success the server message is shown, the caller receives RESULT_OK, and the
                // screen closes.
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    private fun initView() {
        tv_bankInfo.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        tv_area.setOnClickListener(this)
        iv_business.setOnClickListener(this)
        iv_licence.setOnClickListener(this)
        iv_identityBack.setOnClickListener(this)
        iv_identityFront.setOnClickListener(this)
        iv_store.setOnClickListener(this)
        iv_storeTitle.setOnClickListener(this)

        selectDialog = SelectAreaDialog(this)
        selectDialog.setListener(object : SelectAreaDialog.CallbackListener {
            // All three ids are replaced together, so the region ids never mix values from two
            // different picks.
            override fun callback(provinceId: String?, provinceName: String?, cityId: String?, cityName: String?, areaId: String, areaName: String) {
                this@UpdateStoreActivity.provinceId = provinceId
                this@UpdateStoreActivity.cityId = cityId
                this@UpdateStoreActivity.areaId = areaId
                // For example, names "P", "C" and "A" give the label "P C A"; the label is display
                // text only, and the ids are what submit sends.
                tv_area.text = "$provinceName $cityName $areaName"
            }
        })

        // Without a stored store the form starts empty and all URL and bank fields stay null, so
        // submit stops at the first required value.
        UserInfoManager.vStore?.let { vStore ->
            edit_storeName.setText(vStore.name)
            vStore.shopVO?.let { shopVO ->
                edit_businessName.setText(shopVO.businessLicenseName)
                edit_code.setText(shopVO.businessLicenseCode)
                // The code passed as the second argument is what submit reads back from
                // tv_storeType.code and sends as "type".
                tv_storeType.setData(shopVO.typeName ?: "", shopVO.type)
                tv_attr.setData(shopVO.attributeName ?: "", shopVO.attribute ?: "")
                tv_area.text = "${shopVO.provinceName} ${shopVO.municipalityName} ${shopVO.districtName}"
                provinceId = shopVO.province
                cityId = shopVO.municipality
                areaId = shopVO.district
                edit_address.setText(shopVO.address)
                edit_name.setText(shopVO.contactUser)
                edit_phone.setText(shopVO.contactPhone)
                iv_business._imageUrl(shopVO.businessLicense, R.drawable.ic_upload)
                businessLicense = shopVO.businessLicense
                iv_licence._imageUrl(shopVO.manageLicence, R.drawable.ic_upload)
                manageLicence = shopVO.manageLicence
                iv_identityFront._imageUrl(shopVO.idCardFront, R.drawable.ic_upload)
                idCardFront = shopVO.idCardFront
                iv_identityBack._imageUrl(shopVO.idCardReverse, R.drawable.ic_upload)
                idCardBack = shopVO.idCardReverse

                // Only the categories "inner" and "head" are used and others are skipped; if two
                // images share a category, the later one wins.
                shopVO.imageList?.forEach { image ->
                    when (image.category) {
                        "inner" -> {
                            iv_store._imageUrl(image.url, R.drawable.ic_upload)
                            storeImg = image.url
                        }
                        "head" -> {
                            iv_storeTitle._imageUrl(image.url, R.drawable.ic_upload)
                            headerImg = image.url
                        }
                    }
                }
                // Copies into a separate BankInfo that can be handed to RegisterBankActivity;
                // payeeIdCard becomes identity and idCardReverse becomes idCardBack, and the
                // bankDTO below maps them back.
                shopVO.bank?.let { bank ->
                    tv_bankInfo.text = "已设置"
                    this.bank = BankInfo()
                    this.bank!!.accountName = bank.accountName
                    this.bank!!.bankCardNumber = bank.bankCardNumber
                    this.bank!!.bankName = bank.bankName
                    this.bank!!.bankNumber = bank.bankNumber
                    this.bank!!.bankReservedPhone = bank.bankReservedPhone
                    this.bank!!.depositBank = bank.depositBank
                    this.bank!!.remitType = bank.remitType
                    this.bank!!.remitTypeName = bank.remitTypeName
                    this.bank!!.identity = bank.payeeIdCard
                    this.bank!!.idCardFront = bank.idCardFront
                    this.bank!!.idCardBack = bank.idCardReverse
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_bankInfo -> {
                // Request code 11 is the one handled in onActivityResult; the current bank,
                // possibly null, goes as the "data" extra.
                startActivityForResult<RegisterBankActivity>(11, "data" to bank)
            }
            // The checks run top to bottom, and the first failure shows a toast and returns, so
            // each tap reports only one problem.
            R.id.tv_submit -> {
                val name = edit_storeName.text.toString()
                if (name.isBlank()) {
                    showToast("请输入门店名称")
                    return
                }
                val businessName = edit_businessName.text.toString()
                if (businessName.isBlank()) {
                    showToast("请输入营业执照名称")
                    return
                }
                val code = edit_code.text.toString()
                if (code.isBlank()) {
                    showToast("请输入统一社会信用代码")
                    return
                }
                if (tv_storeType.code == null) {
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
                val contactName = edit_name.text.toString()
                if (contactName.isBlank()) {
                    showToast("请输入联系人")
                    return
                }
                // This runs after the blank check, so it rejects a single-character name: "X" is
                // stopped and "Li" passes.
                if (contactName.length == 1) {
                    showToast("请填写联系人全名")
                    return
                }
                val phone = edit_phone.text.toString()
                if (phone.isBlank()) {
                    showToast("请输入联系电话")
                    return
                }
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("请输入联系电话")
                    return
                }
                if (bank == null) {
                    showToast("请选择银行打款信息")
                    return
                }

                // The two licence images are required; the ID card and store photos are optional
                // and are sent as null or left out.
                if (businessLicense == null) {
                    showToast("请上传营业执照")
                    return
                }
                if (manageLicence == null) {
                    showToast("请上传食品经营许可证")
                    return
                }

                val bankDTO = JSONObject()
                // The record id comes from the stored profile, not from the edited bank, so it is
                // null when no bank was stored before.
                bankDTO.put("id", UserInfoManager.vStore?.shopVO?.bank?.id)
                bankDTO.put("accountName", bank!!.accountName)
                bankDTO.put("bankCardNumber", bank!!.bankCardNumber)
                bankDTO.put("bankName", bank!!.bankName)
                bankDTO.put("bankNumber", bank!!.bankNumber)
                bankDTO.put("bankReservedPhone", bank!!.bankReservedPhone)
                bankDTO.put("depositBank", bank!!.depositBank)
                bankDTO.put("remitType", bank!!.remitType)
                bankDTO.put("idCardFront", bank!!.idCardFront)
                bankDTO.put("idCardReverse", bank!!.idCardBack)
                bankDTO.put("payeeIdCard", bank!!.identity)
                // Only images that are set get an entry: with both null this is [], and with only
                // storeImg set it is one "inner" entry.
                val imageList = JSONArray()
                storeImg?.let {
                    val o = JSONObject()
                    o.put("category", "inner")
                    o.put("url", it)
                    imageList.put(o)
                }
                headerImg?.let {
                    val o = JSONObject()
                    o.put("category", "head")
                    o.put("url", it)
                    imageList.put(o)
                }

                submitData._refreshData(
                        "id" to UserInfoManager.vStore?.shopVO?.id,
                        "attribute" to tv_attr.code,
                        "name" to name,
                        "businessLicenseName" to businessName,
                        "businessLicenseCode" to code,
                        "type" to tv_storeType.code,
                        "province" to provinceId,
                        "municipality" to cityId,
                        "district" to areaId,
                        "address" to address,
                        "contactUser" to contactName,
                        "contactPhone" to phone,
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
            // Each image tap sets index before selectPhoto(1), and the upload callback later uses
            // index to place the result.
            R.id.iv_business -> {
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
        // Cancelled or failed results are ignored, so the current bank stays as it was.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            11 -> {
                // as? gives null when the extra is missing or is not a BankInfo, and the bank
                // check in submit then applies again.
                bank = data?.getSerializableExtra("data") as? BankInfo
                tv_bankInfo.text = "已设置"
            }
        }
    }

    override fun onSelectPhotoForResult(filePath: String) {
        // Starts the upload of the picked path; where the result lands depends on the index set by
        // the last image tap.
        uploadData._refreshData(filePath)
    }
}
