/*
 * Collects a shop or personal registration form, pre-fills it from a saved RegisterInfoEntity, and
 * submits it. onCreate sets up the views and default choices first, then creates the requests,
 * then fills the form, so restored choices replace the defaults. A photo tap stores a slot number
 * in index before selectPhoto, and the upload callback reads index to decide which image view gets
 * the URL and whether licence OCR runs. The isSelected flags of the rb_* views hold the form's
 * choices: onClick flips them, and the submit branch reads them to decide what to validate and
 * send. The area and chain fields are written by the address dialog, the chain list dialog and
 * initData, and read on submit.
 */
package com.syrazo.nestle.ui.user

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.LinkListEntity
import com.syrazo.nestle.entity.OCREntity
import com.syrazo.nestle.entity.RegisterInfoEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.syrazo.nestle.widget.UploadImageView
import com.syrazo.nestle.widget.dialog.AddressSelectDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._EditTexts
import com.zhusx.core.utils._Strings
import com.zhusx.core.utils._Uris
import com.zhusx.core.widget.view._ImageView
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp

/**
 * Each interactive view is given this activity as its click listener in initView, so all taps go
 * through onClick; picked photo paths arrive through the onSelectPhotoForResult override.
 */
class RegisterActivity : BaseActivity() {

    /**
     * Read from the intent with a default of true; when it is false, initRequest skips fetching
     * saved registration info, even for a logged-in user who came without a passed entity.
     */
    private var needRefreshData = true

    /**
     * Shown in tv_phone and sent with both the OCR and the submit requests; it starts from the
     * intent extra and initData replaces it.
     */
    var userName: String? = null
    /**
     * Taken from the intent or from initData and only forwarded on submit.
     */
    private var smsCode: String? = null
    /**
     * Stays null unless initData ran, and is sent as "id" on submit.
     */
    private var registerId: String? = null

    /**
     * Written by the address dialog or initData; submit requires it to be non-empty for a shop,
     * and on success it and areaCode2 are passed to RegisterStatusActivity.
     */
    var areaCode1: String? = null
    var areaCode2: String? = null
    private var areaCode3: String? = null

    /**
     * Kept next to the codes only so they can be sent on submit; the text in tv_address is set
     * separately by the dialog callback and by initData.
     */
    private var areaName1: String? = null
    private var areaName2: String? = null
    private var areaName3: String? = null

    /**
     * chain is set only from the chain list dialog, while initData can set chainId and chainName
     * without it; submit sends only chainId and chainName.
     */
    var chain: LinkListEntity? = null
    var chainId: String? = null
    var chainName: String? = null

    /**
     * Each is created in initRequest, which runs after initView; the clicks that initView replays
     * use none of them, so lateinit is never read before it is set.
     */
    private lateinit var uploadData: LoadData<UploadEntity>
    lateinit var ocrData: LoadData<OCREntity>
    private lateinit var storeData: LoadData<List<LinkListEntity>>
    private lateinit var submitData: LoadData<Void?>

    /**
     * Created and given its callback in initView; opened from the tv_address click.
     */
    private lateinit var areaDialog: AddressSelectDialog
    /**
     * Image slot for the next upload: 1 iv_storeHeader, 2 iv_store, 3 iv_business, 4
     * iv_legalFront, 5 iv_legalBack, 6 iv_front, 7 iv_back. It is read when an upload completes,
     * not when it starts, so it holds the slot of the most recent tap at that moment.
     */
    var index = 0

    /**
     * initView replays the default clicks (store registration, no chain link) before initData
     * replays the saved choices, so restored values win; when an entity is passed, initRequest
     * skips the saved-info request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        userName = intent?.getStringExtra("userName")
        smsCode = intent?.getStringExtra("smsCode")
        // The intent is read through ?., which can give null, so ?: true keeps the default in that
        // case as well.
        needRefreshData = intent?.getBooleanExtra("needRefreshData", true) ?: true
        // A missing extra, or one under this key that is not a RegisterInfoEntity, gives null, and
        // the form then shows only the defaults unless the saved-info request fills it.
        val _data = intent?.getSerializableExtra("SFSAFAFS").let {
            if (it is RegisterInfoEntity) it else null
        }
        initView()
        initRequest(_data)
        _data?.let { initData(it) }
    }

    /**
     * Creates the upload, OCR, submit and chain-list request holders and sets their completion
     * handlers. A saved-info request is built and started only when no entity was passed,
     * UserInfoManager.isLogin is true and needRefreshData is true.
     */
    private fun initRequest(data: RegisterInfoEntity?) {
        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(
                object : SimpleProgressRequestListener<UploadEntity>(this) {
                    override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                        // index picks the view that shows the uploaded URL; for example, a tap on
                        // iv_business sets index 3, so the URL is shown there and is also sent for
                        // OCR.
                        when (index) {
                            1 -> findViewById<UploadImageView>(R.id.iv_storeHeader).loadUrlImage(result.data.fileUrl)
                            2 -> findViewById<UploadImageView>(R.id.iv_store).loadUrlImage(result.data.fileUrl)
                            3 -> {
                                findViewById<UploadImageView>(R.id.iv_business).loadUrlImage(result.data.fileUrl)
                                // OCR runs only for the licence slot; its result pre-fills fields
                                // the user can still edit before submit.
                                ocrData._refreshData("shopLicenseImg" to result.data.fileUrl, "userName" to userName)
                            }
                            4 -> findViewById<UploadImageView>(R.id.iv_legalFront).loadUrlImage(result.data.fileUrl)
                            5 -> findViewById<UploadImageView>(R.id.iv_legalBack).loadUrlImage(result.data.fileUrl)
                        }
                    }
                }
        )
        ocrData = LoadData(Api.RegisterOCR, this)
        ocrData._setOnLoadingListener(object : SimpleRequestListener<OCREntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<OCREntity>) {
                // When data is null, the three licence fields keep their current text.
                result.data?.let {
                    findViewById<EditText>(R.id.edit_businessName).setText(it.shopLicenseName)
                    findViewById<EditText>(R.id.edit_businessCode).setText(it.shopLicenseNumber)
                    findViewById<EditText>(R.id.edit_legalName).setText(it.legalPersonName)
                }
            }
        })
        submitData = LoadData(Api.Register, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void?>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void?>) {
                // Passes the area codes under the keys this screen uses for
                // RegisterStatusActivity, reports RESULT_OK to the caller, then closes this
                // screen.
                Intents.internalStartActivity(this@RegisterActivity, RegisterStatusActivity::class.java,
                        arrayOf<Pair<String, Any?>>("SFSAFAFS" to areaCode1, "JASJFSALFJSA" to areaCode2))
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        storeData = LoadData(Api.LinkList, this)
        storeData._setOnLoadingListener(object : SimpleProgressRequestListener<List<LinkListEntity>>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<LinkListEntity>>) {
                // Shows the returned chain centres for picking; the chosen entry fills tv_link and
                // the chain fields, and submit requires chainId to be non-null for a linked shop.
                DialogUtils.selectSearchItem(this@RegisterActivity, "关联连锁中心", result.data, null) {
                    findViewById<TextView>(R.id.tv_link).text = it.chainName
                    chain = it
                    chainId = it.id
                    chainName = it.chainName
                }
            }
        })
        if (data == null && UserInfoManager.isLogin && needRefreshData) {
            val refreshData = LoadData<RegisterInfoEntity>(Api.RegisterInfo, this)
            // The helper is bound to layout_context and to refreshData itself; on success the
            // fetched entity goes through initData, the same path as an entity passed in the
            // intent.
            refreshData._setOnLoadingListener(object : LoadingHelper<RegisterInfoEntity>(findViewById<LinearLayout>(R.id.layout_context), refreshData) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<RegisterInfoEntity>) {
                    initData(result.data)
                }
            })
            refreshData._refreshData()
        }
    }

    /**
     * Sets this activity as the click listener on each control, then sets defaults by calling
     * performClick; the listeners must be attached first, or performClick would do nothing.
     */
    private fun initView() {
        findViewById<TextView>(R.id.rb_store).setOnClickListener(this)
        findViewById<TextView>(R.id.rb_person).setOnClickListener(this)
        findViewById<TextView>(R.id.rb_noLink).setOnClickListener(this)
        findViewById<TextView>(R.id.rb_link).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_link).setOnClickListener(this)
        findViewById<_ImageView>(R.id.iv_show).setOnClickListener(this)
        findViewById<_ImageView>(R.id.iv_show2).setOnClickListener(this)
        findViewById<TextView>(R.id.rb_append).setOnClickListener(this)
        findViewById<TextView>(R.id.rb_self).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_address).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_storeHeader).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_store).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_business).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_legalFront).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_legalBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_check).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_authDemo).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_front).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)

        // The callback stores all three codes and names and shows the names joined by single
        // spaces in tv_address.
        areaDialog = AddressSelectDialog(this)
        areaDialog.setListener(object : AddressSelectDialog.CallbackListener {
            override fun callback(provinceId: String, provinceName: String, cityId: String, cityName: String, areaId: String, areaName: String) {
                areaCode1 = provinceId
                areaCode2 = cityId
                areaCode3 = areaId

                areaName1 = provinceName
                areaName2 = cityName
                areaName3 = areaName

                findViewById<TextView>(R.id.tv_address).text = "$provinceName $cityName $areaName"
            }
        })
        // Shows the intent's userName; initData may replace it later.
        findViewById<TextView>(R.id.tv_phone).text = userName
        initScroll()
        Utils.checkEditCleanEye(findViewById(R.id.edit_pwd), null, findViewById(R.id.iv_show))
        Utils.checkEditCleanEye(findViewById(R.id.edit_pwd2), null, findViewById(R.id.iv_show2))
        // Each click goes through onClick, which flips the eye icon's selected state and calls
        // showPassword or hidePassword to match; starting from an unselected icon, one click
        // leaves the password shown.
        findViewById<_ImageView>(R.id.iv_show).performClick()
        findViewById<_ImageView>(R.id.iv_show2).performClick()
        // Default choices are a store registration with no chain link; initData may click other
        // options after this.
        findViewById<TextView>(R.id.rb_store).performClick()
        findViewById<TextView>(R.id.rb_noLink).performClick()
    }

    @SuppressLint("SetTextI18n")
    fun initData(data: RegisterInfoEntity) {
        registerId = data.id

        userName = data.userName
        smsCode = data.smsCode

        areaCode1 = data.areaCode1
        areaCode2 = data.areaCode2
        areaCode3 = data.areaCode3
        areaName1 = data.areaName1
        areaName2 = data.areaName2
        areaName3 = data.areaName3
        // The chain id and name are copied only when a chain name exists; otherwise the current
        // values stay.
        if (data.chainName.isNullOrEmpty().not()) {
            chainId = data.chainId
            chainName = data.chainName
            findViewById<TextView>(R.id.tv_link).text = data.chainName
        }
        findViewById<EditText>(R.id.edit_name).setText(data.contacts)
        findViewById<TextView>(R.id.tv_phone).text = data.userName
        findViewById<EditText>(R.id.edit_pwd).setText(data.password)
        findViewById<EditText>(R.id.edit_pwd2).setText(data.confirmPassword)
        findViewById<EditText>(R.id.edit_registerCodePhone).setText(data.salesmanPhone)
        findViewById<EditText>(R.id.edit_storeName).setText(data.shopName)
        // edit_personName is also filled from shopName, because submit sends the personal name
        // under shopName.
        findViewById<EditText>(R.id.edit_personName).setText(data.shopName)
        findViewById<TextView>(R.id.tv_address).text = "${data.areaName1} ${data.areaName2} ${data.areaName3}"
        findViewById<EditText>(R.id.edit_address).setText(data.address)
        findViewById<UploadImageView>(R.id.iv_storeHeader).loadUrlImage(data.shopHeaderImg)
        findViewById<UploadImageView>(R.id.iv_store).loadUrlImage(data.shopInsideImg)
        findViewById<UploadImageView>(R.id.iv_business).loadUrlImage(data.shopLicenseImg)
        findViewById<EditText>(R.id.edit_businessName).setText(data.shopLicenseName)
        findViewById<EditText>(R.id.edit_businessCode).setText(data.shopLicenseNumber)
        findViewById<EditText>(R.id.edit_legalName).setText(data.legalPersonName)
        findViewById<EditText>(R.id.edit_legalNumber).setText(data.idCardNumber)
        findViewById<UploadImageView>(R.id.iv_legalFront).loadUrlImage(data.idCardFrontImage)
        findViewById<UploadImageView>(R.id.iv_legalBack).loadUrlImage(data.idCardBackImage)
        findViewById<EditText>(R.id.edit_weixn).setText(data.weChatId)


        // For a Personal registration, rb_person is made visible before it is clicked; this method
        // never hides it for other values.
        if (data.shopRegType == "Personal") {
            findViewById<TextView>(R.id.rb_person).visibility = View.VISIBLE
            findViewById<TextView>(R.id.rb_person).performClick()
        }
        // These codes match submit: shopType "1" is rb_link and "2" is rb_noLink, and
        // chainShopType "2" is rb_append and "1" is rb_self; any other value keeps the choice made
        // in initView.
        if (data.shopType == "1") {
            findViewById<TextView>(R.id.rb_link).performClick()
        } else if (data.shopType == "2") {
            findViewById<TextView>(R.id.rb_noLink).performClick()
        }
        if (data.chainShopType == "2") {
            findViewById<TextView>(R.id.rb_append).performClick()
        } else if (data.chainShopType == "1") {
            findViewById<TextView>(R.id.rb_self).performClick()
        }

        // status sets the banner text; layout_hint is selected for 0, 3 and 5 and not for 2 and 4,
        // and any other status leaves tv_errorMessage as it was.
        when (data.status) {
            0 -> {
                findViewById<TextView>(R.id.tv_errorMessage).text = "账户已禁用"
                findViewById<TextView>(R.id.tv_errorMessage).visibility = View.VISIBLE
                findViewById<_LinearLayout>(R.id.layout_hint).isSelected = true
            }
            2 -> {
                findViewById<TextView>(R.id.tv_errorMessage).text = "平台审核中，请耐心等待"
                findViewById<TextView>(R.id.tv_errorMessage).visibility = View.VISIBLE
                findViewById<_LinearLayout>(R.id.layout_hint).isSelected = false
            }
            3 -> {
                // Statuses 3 and 5 show the server's message instead of a fixed text.
                findViewById<TextView>(R.id.tv_errorMessage).text = data.message
                findViewById<TextView>(R.id.tv_errorMessage).visibility = View.VISIBLE
                findViewById<_LinearLayout>(R.id.layout_hint).isSelected = true
            }
            4 -> {
                findViewById<TextView>(R.id.tv_errorMessage).text = "待开通，请耐心等待"
                findViewById<TextView>(R.id.tv_errorMessage).visibility = View.VISIBLE
                findViewById<_LinearLayout>(R.id.layout_hint).isSelected = false

                // Status 4 also disables most inputs, including tv_submit, so no further submit
                // can start from this screen.
                findViewById<EditText>(R.id.edit_name).isEnabled = false
                findViewById<TextView>(R.id.tv_phone).isEnabled = false
                findViewById<EditText>(R.id.edit_pwd).isEnabled = false
                findViewById<EditText>(R.id.edit_pwd2).isEnabled = false
                findViewById<EditText>(R.id.edit_registerCodePhone).isEnabled = false
                findViewById<EditText>(R.id.edit_storeName).isEnabled = false
                findViewById<TextView>(R.id.tv_address).isEnabled = false
                findViewById<EditText>(R.id.edit_address).isEnabled = false
                findViewById<UploadImageView>(R.id.iv_storeHeader).isEnabled = false
                findViewById<UploadImageView>(R.id.iv_store).isEnabled = false
                findViewById<UploadImageView>(R.id.iv_business).isEnabled = false
                findViewById<EditText>(R.id.edit_businessName).isEnabled = false
                findViewById<EditText>(R.id.edit_businessCode).isEnabled = false
                findViewById<EditText>(R.id.edit_legalName).isEnabled = false
                findViewById<EditText>(R.id.edit_legalNumber).isEnabled = false
                findViewById<UploadImageView>(R.id.iv_legalFront).isEnabled = false
                findViewById<UploadImageView>(R.id.iv_legalBack).isEnabled = false
                findViewById<TextView>(R.id.rb_noLink).isEnabled = false
                findViewById<TextView>(R.id.rb_link).isEnabled = false
                findViewById<TextView>(R.id.tv_link).isEnabled = false
                findViewById<TextView>(R.id.tv_submit).isEnabled = false
                findViewById<TextView>(R.id.rb_append).isEnabled = false
            }
            5 -> {
                findViewById<TextView>(R.id.tv_errorMessage).text = data.message
                findViewById<TextView>(R.id.tv_errorMessage).visibility = View.VISIBLE
                findViewById<_LinearLayout>(R.id.layout_hint).isSelected = true
            }
        }
    }

    override fun onClick(v: View) {
        // One dispatcher for every view registered in initView: photo views set index and call
        // selectPhoto, option views flip paired selected states, and tv_submit validates and
        // sends.
        when (v.id) {
            R.id.iv_storeHeader -> {
                // index must be set before selectPhoto, because the upload callback later reads it
                // to find its target view.
                index = 1
                selectPhoto()
            }
            R.id.iv_store -> {
                index = 2
                selectPhoto()
            }
            R.id.iv_business -> {
                index = 3
                selectPhoto()
            }
            R.id.rb_person -> {
                // Personal mode hides layout_top, layout_2 and layout_11 and shows layout_12;
                // rb_store reverses this and also hides tv_hint.
                findViewById<TextView>(R.id.rb_store).isSelected = false
                findViewById<TextView>(R.id.rb_person).isSelected = true

                findViewById<FrameLayout>(R.id.layout_top).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_2).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_12).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_11).visibility = View.GONE
            }
            R.id.iv_legalFront -> {
                index = 4
                selectPhoto()
            }
            R.id.iv_legalBack -> {
                index = 5
                selectPhoto()
            }
            R.id.layout_check -> {
                // Flips the agreement tick, which is the first thing submit checks.
                findViewById<ImageView>(R.id.iv_check).isSelected = !findViewById<ImageView>(R.id.iv_check).isSelected
            }
            R.id.iv_front -> {
                index = 6
                selectPhoto()
            }
            R.id.iv_back -> {
                index = 7
                selectPhoto()
            }
            R.id.rb_store -> {
                findViewById<TextView>(R.id.rb_store).isSelected = true
                findViewById<TextView>(R.id.rb_person).isSelected = false

                findViewById<FrameLayout>(R.id.layout_top).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_hint).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_12).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_11).visibility = View.VISIBLE
            }
            R.id.rb_link -> {
                // rb_link and rb_noLink form one exclusive pair, and rb_append and rb_self
                // another; submit reads these isSelected flags, so each tap must set both members
                // of its pair.
                findViewById<TextView>(R.id.rb_link).isSelected = true
                findViewById<TextView>(R.id.rb_noLink).isSelected = false

                findViewById<LinearLayout>(R.id.layout_link).visibility = View.VISIBLE
            }
            R.id.rb_noLink -> {
                findViewById<TextView>(R.id.rb_link).isSelected = false
                findViewById<TextView>(R.id.rb_noLink).isSelected = true

                findViewById<LinearLayout>(R.id.layout_link).visibility = View.GONE
            }
            R.id.rb_append -> {
                findViewById<TextView>(R.id.rb_append).isSelected = true
                findViewById<TextView>(R.id.rb_self).isSelected = false
            }
            R.id.rb_self -> {
                findViewById<TextView>(R.id.rb_append).isSelected = false
                findViewById<TextView>(R.id.rb_self).isSelected = true
            }
            R.id.tv_address -> {
                areaDialog.showSelect()
            }
            R.id.tv_link -> {
                // Asks for chain centres with shopType "1"; the pick dialog opens in storeData's
                // completion handler.
                storeData._requestCache("shopType" to "1")
            }
            R.id.iv_authDemo -> {
                // PhotoViewActivity receives a one-item list holding the URI string of the bundled
                // ic_auth_demo drawable.
                Intents.internalStartActivity(this, PhotoViewActivity::class.java,
                        arrayOf<Pair<String, Any?>>("SFSAFAFS" to mutableListOf(_Uris.fromResource(this, R.drawable.ic_auth_demo).toString())))
            }
            R.id.iv_show -> {
                // The icon's selected state decides whether edit_pwd shows or hides its text;
                // iv_show2 below does the same for edit_pwd2.
                findViewById<_ImageView>(R.id.iv_show).isSelected = !findViewById<_ImageView>(R.id.iv_show).isSelected
                if (findViewById<_ImageView>(R.id.iv_show).isSelected) {
                    _EditTexts.showPassword(findViewById<EditText>(R.id.edit_pwd))
                } else {
                    _EditTexts.hidePassword(findViewById<EditText>(R.id.edit_pwd))
                }
            }
            R.id.iv_show2 -> {
                findViewById<_ImageView>(R.id.iv_show2).isSelected = !findViewById<_ImageView>(R.id.iv_show2).isSelected
                if (findViewById<_ImageView>(R.id.iv_show2).isSelected) {
                    _EditTexts.showPassword(findViewById<EditText>(R.id.edit_pwd2))
                } else {
                    _EditTexts.hidePassword(findViewById<EditText>(R.id.edit_pwd2))
                }
            }
            R.id.tv_submit -> {
                // 判断协议
                if (!findViewById<ImageView>(R.id.iv_check).isSelected) {
                    // The checks run in a fixed order, and the first one that fails shows a toast
                    // and returns, so each tap shows at most one message; showToast's result is
                    // returned only to leave onClick.
                    return showToast("需同意同意平台收集本人的手机号及身份证件相关信息，用于实名认证")
                }
                // regType becomes "Shop" or "Personal" from whichever type option is selected.
                var regType: String? = null
                // 账号类型
                if (findViewById<TextView>(R.id.rb_store).isSelected) {
                    regType = "Shop"
                } else if (findViewById<TextView>(R.id.rb_person).isSelected) {
                    regType = "Personal"
                } else {
                    return showToast("请选择注册类型")
                }
                var shopName: String? = null
                // 达人名称
                if (findViewById<TextView>(R.id.rb_person).isSelected) {
                    // The personal name is taken here; for a store it is replaced further down by
                    // the store name.
                    shopName = findViewById<EditText>(R.id.edit_personName).text.toString()
                    if (shopName.isEmpty()) return showToast("请输入达人名称")
                }

                // 联系人
                val contacts = findViewById<EditText>(R.id.edit_name).text.toString()
                // contacts uses isBlank, so input made only of spaces is rejected, while weixin
                // below rejects only an empty string.
                if (contacts.isBlank()) return showToast("请输入联系人")

                // 微信号
                val weixin = findViewById<EditText>(R.id.edit_weixn).text.toString()
                if (weixin.isEmpty()) return showToast("请输入您的微信号")

                // 密码
                val pwd = findViewById<EditText>(R.id.edit_pwd).text.toString()
                if (pwd.isBlank()) return showToast("请输入密码")
                // Utils.checkPwd decides the format; after that, edit_pwd2 must match exactly, and
                // the same value is sent as both password and confirmPassword.
                if (!Utils.checkPwd(pwd)) return showToast("密码6-10位，需要包含大小写字母+数字")
                if (pwd != findViewById<EditText>(R.id.edit_pwd2).text.toString()) return showToast("输入的两次密码不一致")

                // 业务员手机号
                val registerCode = findViewById<EditText>(R.id.edit_registerCodePhone).text.toString()
                if (registerCode.isEmpty()) return showToast("请输入业务员手机号")
                // address and both shop images stay null for a personal registration and are sent
                // as null.
                var address: String? = null
                var headerImg: String? = null
                var insideImg: String? = null
                if (findViewById<TextView>(R.id.rb_store).isSelected) {
                    // 填写门店名
                    shopName = findViewById<EditText>(R.id.edit_storeName).text.toString()
                    if (shopName.isEmpty()) return showToast("请输入门店名称")
                    // 选择门店区域
                    if (areaCode1.isNullOrEmpty()) return showToast("请选择门店区域")
                    address = findViewById<EditText>(R.id.edit_address).text.toString()
                    // 详细地址
                    if (address.isEmpty()) return showToast("请输入详细地址")
                    // Example: "12345" fails the length check, "123456" passes it but fails
                    // isDigitsOnly, and "No. 12 Road" passes both.
                    if (address.length <= 5) return showToast("请输入完整详细地址")
                    if (TextUtils.isDigitsOnly(address)) return showToast("详细地址输入有误")
                    // The header and inside images are sent as getImageUrl returns them, with no
                    // check here.
                    headerImg = findViewById<UploadImageView>(R.id.iv_storeHeader).getImageUrl()
                    insideImg = findViewById<UploadImageView>(R.id.iv_store).getImageUrl()
                }
                // 门店信息填写
                var shopType = "1"
                // The defaults shopType "1" and chainShopType "0" mean a non-linked store and a
                // personal registration both send chainShopType "0".
                var chainShopType = "0"
                if (findViewById<TextView>(R.id.rb_store).isSelected) {
                    // A linked store needs a chosen chainId and an append or self choice; a
                    // non-linked store only changes shopType to "2".
                    if (findViewById<TextView>(R.id.rb_link).isSelected) {
                        // 选择连锁中心
                        if (chainId == null) return showToast("请选择关联连锁中心")
                        // 选择连锁类型
                        if (findViewById<TextView>(R.id.rb_append).isSelected) {
                            chainShopType = "2"
                        } else if (findViewById<TextView>(R.id.rb_self).isSelected) {
                            chainShopType = "1"
                        } else {
                            return showToast("请选择连锁类型")
                        }
                    } else if (findViewById<TextView>(R.id.rb_noLink).isSelected) {
                        shopType = "2"
                    } else {
                        return showToast("请选择门店等级")
                    }
                    // 证照上传
                    val businessImg = findViewById<UploadImageView>(R.id.iv_business).getImageUrl()
                    // The licence image is required; its text fields may already be filled by OCR,
                    // but they are checked here all the same.
                    if (businessImg.isNullOrEmpty()) return showToast("请上传主体营业执照")
                    // 营业执照
                    val businessName = findViewById<EditText>(R.id.edit_businessName).text.toString()
                    if (businessName.isEmpty()) return showToast("请输入营业执照")
                    // 营业执照编号
                    val businessCode = findViewById<EditText>(R.id.edit_businessCode).text.toString()
                    if (businessCode.isEmpty()) return showToast("请输入营业执照编号")
                    // 法人姓名
                    val legalName = findViewById<EditText>(R.id.edit_legalName).text.toString()
                    if (legalName.isEmpty()) return showToast("请输入法人姓名")
                    // 法人身份证
                    val legalCard = findViewById<EditText>(R.id.edit_legalNumber).text.toString()
                    if (legalCard.isEmpty()) return showToast("请输入法人身份证号")
                    // After the empty check, _Strings.isIdentityCardNo checks the ID number
                    // format.
                    if (!_Strings.isIdentityCardNo(legalCard)) return showToast("输入的法人身份证号有误，请检查后提交")
                    // 法人证件
                    val legalImg = findViewById<UploadImageView>(R.id.iv_legalFront).getImageUrl()
                    val legalBackImg = findViewById<UploadImageView>(R.id.iv_legalBack).getImageUrl()
                    // The store request sends every collected value; id is null unless initData
                    // set registerId.
                    submitData._refreshData(
                            "id" to registerId,
                            "contacts" to contacts,
                            "userName" to userName,
                            "confirmPassword" to pwd,
                            "password" to pwd,
                            "smsCode" to smsCode,
                            "salesmanPhone" to registerCode,
                            "shopName" to shopName,
                            "areaCode1" to areaCode1,
                            "areaCode2" to areaCode2,
                            "areaCode3" to areaCode3,
                            "areaName1" to areaName1,
                            "areaName2" to areaName2,
                            "areaName3" to areaName3,
                            "address" to address,
                            "chainShopType" to chainShopType,
                            "shopHeaderImg" to headerImg,
                            "shopInsideImg" to insideImg,
                            "shopLicenseImg" to businessImg,
                            "shopLicenseName" to businessName,
                            "shopLicenseNumber" to businessCode,
                            "legalPersonName" to legalName,
                            "idCardNumber" to legalCard,
                            "idCardFrontImage" to legalImg,
                            "idCardBackImage" to legalBackImg,
                            "shopRegType" to regType,
                            "shopType" to shopType,
                            "chainId" to chainId,
                            "chainName" to chainName,
                            "weChatId" to weixin
                    )
                } else {
                    // The personal request sends null for all licence and legal-person fields and
                    // a fixed shopType "2"; chainId and chainName go as they stand, so they may
                    // still hold values from an earlier chain pick or from initData.
                    submitData._refreshData(
                            "id" to registerId,
                            "contacts" to contacts,
                            "userName" to userName,
                            "confirmPassword" to pwd,
                            "password" to pwd,
                            "smsCode" to smsCode,
                            "salesmanPhone" to registerCode,
                            "shopName" to shopName,
                            "areaCode1" to areaCode1,
                            "areaCode2" to areaCode2,
                            "areaCode3" to areaCode3,
                            "areaName1" to areaName1,
                            "areaName2" to areaName2,
                            "areaName3" to areaName3,
                            "address" to address,
                            "chainShopType" to chainShopType,
                            "shopHeaderImg" to headerImg,
                            "shopInsideImg" to insideImg,
                            "shopLicenseImg" to null,
                            "shopLicenseName" to null,
                            "shopLicenseNumber" to null,
                            "legalPersonName" to null,
                            "idCardNumber" to null,
                            "idCardFrontImage" to null,
                            "idCardBackImage" to null,
                            "shopRegType" to regType,
                            "shopType" to "2",
                            "chainId" to chainId,
                            "chainName" to chainName,
                            "weChatId" to weixin
                    )
                }
            }
            else -> {
            }
        }
    }

    private fun initScroll() {
        // Keeps tab_2's selected state in line with whether the scroll position has reached
        // layout_2, and marks tab_1 selected at start.
        val dp = dp(15)
        // Selects the second tab once the scroll position reaches layout_2
        val onScrollY = { y: Int ->
            if (y >= findViewById<LinearLayout>(R.id.layout_2).top - dp) {
                // State is written only when it changes, so repeated scroll events on the same
                // side of the threshold do nothing.
                if (findViewById<LinearLayout>(R.id.tab_2).isSelected.not()) {
                    findViewById<LinearLayout>(R.id.tab_2).isSelected = true
                }
            } else {
                if (findViewById<LinearLayout>(R.id.tab_2).isSelected) {
                    findViewById<LinearLayout>(R.id.tab_2).isSelected = false
                }
            }
        }

        // Only scrollY is passed on; the other listener arguments are ignored.
        findViewById<NestedScrollView>(R.id.scrollView)
                .setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
                    onScrollY(scrollY)
                })
        // tab_1 is set once here, and nothing in this class clears it.
        findViewById<LinearLayout>(R.id.tab_1).isSelected = true
    }

    override fun onSelectPhotoForResult(filePath: MutableList<String>) {
        // Uploads only the first picked path, and first() throws NoSuchElementException on an
        // empty list; the view that receives the URL is chosen later by index in the upload
        // callback.
        uploadData._refreshData(filePath.first())
    }
}
