/*
 * Adds a new bank account or edits an existing one, chosen by whether the "EXTRA-ID" extra is
 * empty. In edit mode the account is fetched from Api.AccountInfo and the form is filled from it.
 * The form has two layouts: bankType "1" (对公) needs a 联行号, and bankType "2" (对私) needs ID number,
 * phone, images and two agreement checkboxes. check() switches between them, and the selection
 * state of tv_private decides which branch submit validates and sends. Image clicks store a slot
 * in index before selectPhoto(), and the upload callback reads index to pick the target view.
 */
package com.syrazo.nestle.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AccountInfoEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.WXUtils
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.syrazo.nestle.ui.common.WebActivity
import com.syrazo.nestle.widget.UploadImageView
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Span
import com.zhusx.core.utils._Strings
import com.zhusx.core.utils._Uris
import com.zhusx.kotlin.Intents

/**
 * 银行账户编辑
 */
class BankAccountEditActivity : BaseActivity() {


    /**
     * Save and delete both report to the caller with RESULT_OK and close the screen, so the opener
     * can reload its list.
     */
    private lateinit var saveData: LoadData<Void>
    private lateinit var uploadData: LoadData<UploadEntity>

    lateinit var deleteData: LoadData<Void>

    /**
     * Initialized only in initRequest when id is non-empty, so it must not be touched in add mode.
     */
    private lateinit var infoData: LoadData<AccountInfoEntity>

    /**
     * A null or empty id means add mode; it also decides the title, the default layout and whether
     * the type switch is guarded.
     */
    private var id: String? = null

    /**
     * Last loaded account, read by the tv_private/tv_public guards; it stays null in add mode and
     * until the info request completes.
     */
    var data: AccountInfoEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_bank_edit)
        // initView runs before initRequest so that the edit-mode fill from the info response lands
        // on views that already have listeners and their chain-shop disabled state.
        id = intent?.getStringExtra("EXTRA-ID")
        initView()
        initRequest()
    }


    private fun initRequest() {
        uploadData = LoadData<UploadEntity>(Api.UploadFile, this)
        // The response only carries a URL; the view that shows it is chosen by the index value set
        // when the user tapped an image.
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                // Example: tapping iv_faceBack sets index to 2, so the uploaded fileUrl goes to
                // iv_faceBack. Any other index value drops the result.
                when (index) {
                    1 -> findViewById<UploadImageView>(R.id.iv_faceFront).loadUrlImage(result.data.fileUrl)
                    2 -> findViewById<UploadImageView>(R.id.iv_faceBack).loadUrlImage(result.data.fileUrl)
                    3 -> findViewById<UploadImageView>(R.id.iv_authorizeFileUrl).loadUrlImage(result.data.fileUrl)
                }
            }
        })

        saveData = LoadData<Void>(Api.AccountEdit, this)
        saveData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }

        })

        deleteData = LoadData<Void>(Api.AccountDel, this)
        deleteData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        // The account is fetched only in edit mode, and the request is sent with the id as its
        // single parameter.
        if (!id.isNullOrEmpty()) {
            infoData = LoadData<AccountInfoEntity>(Api.AccountInfo, this)
            infoData._setOnLoadingListener(object : SimpleProgressRequestListener<AccountInfoEntity>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<AccountInfoEntity>) {
                    // Stored before the views are filled so the type-switch guards in onClick see
                    // the server's bankType and isNetSign.
                    this@BankAccountEditActivity.data = result.data
                    val data = result.data
                    data?.let {
                        // A bankType other than "1" or "2" keeps whatever layout initView chose
                        // and fills only the three common fields below.
                        if (data.bankType == "1") {
                            check(false)
                            findViewById<EditText>(R.id.edit_bankCode).setText(data.paymentBankNumber)

                        } else if (data.bankType == "2") {
                            check(true)
                            findViewById<EditText>(R.id.edit_idCard).setText(data.idCardNumber)
                            findViewById<EditText>(R.id.edit_phone).setText(data.mobile)
                            findViewById<UploadImageView>(R.id.iv_faceFront).loadUrlImage(data.idCardFrontImage)
                            findViewById<UploadImageView>(R.id.iv_faceBack).loadUrlImage(data.idCardBackImage)
                            findViewById<UploadImageView>(R.id.iv_authorizeFileUrl).loadUrlImage(data.authorizeFileUrl)
                        }
                        // Shared by both account types, so these are filled whichever branch ran.
                        findViewById<EditText>(R.id.edit_bankNo).setText(data.bankAccountCode)
                        findViewById<EditText>(R.id.edit_bank).setText(data.bankAccountName)
                        findViewById<EditText>(R.id.edit_bankName).setText(data.bankName)
                    }
                }
            })

            infoData._refreshData("id" to id)
        }
    }

    /**
     * Registers this activity as click handler for every interactive view, picks the default
     * account type, locks the form for chain shops and builds the agreement text.
     */
    private fun initView() {
        findViewById<ImageView>(R.id.iv_agree).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_check).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_faceFront).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_faceBack).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_authorizeFileUrl).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_private).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_public).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_download).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.layout_demo).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_protocol).setOnClickListener(this)

        // In add mode the default type follows the store: a main account whose store bankType is
        // "1" starts on 对公, and any other case starts on 对私.
        if (id.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_titleBar_title).text = "添加账户"
            if (UserInfoManager.isStoreMainAccount()) {
                //对公
                if (UserInfoManager.getStore()?.bankType == "1") {
                    check(false)
                } else {
                    check(true)
                }
            } else {
                //个人
                check(true)
            }
        } else {
            findViewById<TextView>(R.id.tv_titleBar_title).text = "账户信息"
        }

        // For a main account with chainShopType "1" the type tabs, all inputs, image slots and
        // tv_confirm are disabled, so the account can only be viewed. This applies in add and edit
        // mode alike.
        if (UserInfoManager.isStoreMainAccount()) {
            //连锁时
            if (UserInfoManager.getStore()?.chainShopType == "1") {
                findViewById<TextView>(R.id.tv_public).isEnabled = false
                findViewById<TextView>(R.id.tv_private).isEnabled = false

                findViewById<EditText>(R.id.edit_bankCode).isEnabled = false
                findViewById<EditText>(R.id.edit_idCard).isEnabled = false
                findViewById<EditText>(R.id.edit_phone).isEnabled = false
                findViewById<EditText>(R.id.edit_bankNo).isEnabled = false
                findViewById<EditText>(R.id.edit_bank).isEnabled = false
                findViewById<EditText>(R.id.edit_bankName).isEnabled = false

                findViewById<UploadImageView>(R.id.iv_faceFront).isEnabled = false
                findViewById<UploadImageView>(R.id.iv_faceBack).isEnabled = false
                findViewById<UploadImageView>(R.id.iv_authorizeFileUrl).isEnabled = false
                findViewById<TextView>(R.id.tv_confirm).isEnabled = false
            }
        }

        // Tapping the leading plain text toggles iv_agree just like tapping the icon. Each
        // bracketed title opens WebActivity with its own "EXTRA-ID" (10, 11 or 12).
        findViewById<TextView>(R.id.tv_agree).text = _Span.newSpan("我已同意并阅读")
                .setOnClickListener(findViewById<TextView>(R.id.tv_agree)) {
                    findViewById<ImageView>(R.id.iv_agree).isSelected = !findViewById<ImageView>(R.id.iv_agree).isSelected
                }
                .append("《好活隐私政策》")
                .setTextColor(resources.getColor(R.color.font_themeBlack))
                .setOnClickListener {
                    Intents.internalStartActivity(this, WebActivity::class.java, arrayOf("ASDA" to "article",
                            Intent.EXTRA_TITLE to "好活隐私政策",
                            "EXTRA-ID" to "10"))
                }
                .append("、")
                .append("《好活平台注册协议》")
                .setTextColor(resources.getColor(R.color.font_themeBlack))
                .setOnClickListener {
                    Intents.internalStartActivity(this, WebActivity::class.java, arrayOf("ASDA" to "article",
                            Intent.EXTRA_TITLE to "好活平台注册协议",
                            "EXTRA-ID" to "11"))
                }
                .append("和")
                .append("《好活平台须知》")
                .setTextColor(resources.getColor(R.color.font_themeBlack))
                .setOnClickListener {
                    Intents.internalStartActivity(this, WebActivity::class.java, arrayOf("ASDA" to "article",
                            Intent.EXTRA_TITLE to "好活平台须知",
                            "EXTRA-ID" to "12"))
                }
                .build()
    }

    /**
     * Only changes selection and visibility; the typed values of the hidden layout are kept.
     * isPrivate true shows layout_1 and the agreement rows, and false shows layout_2 and the two
     * hints.
     */
    fun check(isPrivate: Boolean) {
        if (isPrivate) {
            findViewById<TextView>(R.id.tv_public).isSelected = false
            findViewById<TextView>(R.id.tv_private).isSelected = true
            findViewById<LinearLayout>(R.id.layout_1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_hint_1).visibility = View.GONE
            findViewById<TextView>(R.id.tv_hint_2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_agree).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_protocol).visibility = View.VISIBLE
            findViewById<View>(R.id.view_line).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_public).isSelected = true
            findViewById<TextView>(R.id.tv_private).isSelected = false
            findViewById<LinearLayout>(R.id.layout_1).visibility = View.GONE
            findViewById<TextView>(R.id.tv_hint_1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_hint_2).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_2).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_agree).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_protocol).visibility = View.GONE
            findViewById<View>(R.id.view_line).visibility = View.GONE
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_agree -> {
                findViewById<ImageView>(R.id.iv_agree).isSelected = !findViewById<ImageView>(R.id.iv_agree).isSelected
            }
            R.id.iv_check -> {
                findViewById<ImageView>(R.id.iv_check).isSelected = !findViewById<ImageView>(R.id.iv_check).isSelected
            }
            // Checks run in a fixed order and stop at the first failure with a toast: card number,
            // account name and bank name first, then the fields of the selected type.
            R.id.tv_confirm -> {
                val editBankNo = findViewById<EditText>(R.id.edit_bankNo).text.toString()
                if (editBankNo.isEmpty()) {
                    showToast("请输入银行卡号")
                    return
                }
                val editBank = findViewById<EditText>(R.id.edit_bank).text.toString()
                if (editBank.isEmpty()) {
                    showToast("请输入开户账户名")
                    return
                }
                val editBankName = findViewById<EditText>(R.id.edit_bankName).text.toString()
                if (editBankName.isEmpty()) {
                    showToast("请输入开户行")
                    return
                }

                // The tab selection set by check() decides the branch, so it must match the
                // visible layout.
                if (findViewById<TextView>(R.id.tv_private).isSelected) {
                    //对私
                    val editIdCard = findViewById<EditText>(R.id.edit_idCard).text.toString()
                    if (editIdCard.isEmpty()) {
                        showToast("请输入银行卡开卡身份证号")
                        return
                    }
                    // The ID number must be non-empty and must also pass _Strings.isIdentityCardNo
                    // before the phone is checked.
                    if (!_Strings.isIdentityCardNo(editIdCard)) {
                        showToast("输入的银行卡开卡身份证号有误，请检查后提交")
                        return
                    }

                    // The image URLs are read from the views as they are and sent without a check
                    // of their own here.
                    val ivFaceFrontUrl = findViewById<UploadImageView>(R.id.iv_faceFront).imageUrl
                    val ivFaceBackUrl = findViewById<UploadImageView>(R.id.iv_faceBack).imageUrl

                    val editPhone = findViewById<EditText>(R.id.edit_phone).text.toString()
                    if (editPhone.isEmpty()) {
                        showToast("请输入预留手机号")
                        return
                    }

                    val ivAuthUrl = findViewById<UploadImageView>(R.id.iv_authorizeFileUrl).imageUrl

                    // Both agreements are required only for 对私. iv_agree is toggled by its icon or
                    // tv_agree, and iv_check by its icon or tv_protocol.
                    if (!findViewById<ImageView>(R.id.iv_agree).isSelected) {
                        showToast("请阅读并同意《好活隐私政策》、《好活平台注册协议》和《好活平台须知》")
                        return
                    }

                    if (!findViewById<ImageView>(R.id.iv_check).isSelected) {
                        showToast("请勾选并同意平台收集身份证信息及账号信息")
                        return
                    }

                    // The same endpoint serves add and edit; id is null in add mode. bankType and
                    // isDefault are sent as numbers here.
                    saveData._refreshData("id" to id,
                            "authorizeFileUrl" to ivAuthUrl,
                            "bankAccountName" to editBank,
                            "bankAccountCode" to editBankNo,
                            "mobile" to editPhone,
                            "idCardFrontImage" to ivFaceFrontUrl,
                            "idCardBackImage" to ivFaceBackUrl,
                            "bankName" to editBankName,
                            "bankType" to 2,
                            "isDefault" to 1,
                            "idCardNumber" to editIdCard)

                } else {
                    // 对公
                    val bankCode = findViewById<EditText>(R.id.edit_bankCode).text.toString()
                    if (bankCode.isEmpty()) {
                        showToast("请输入联行号")
                        return
                    }
                    // 对公 sends only the common fields plus paymentBankNumber, and omits the ID,
                    // phone and image fields.
                    saveData._refreshData("id" to id,
                            "bankAccountName" to editBank,
                            "bankAccountCode" to editBankNo,
                            "bankName" to editBankName,
                            "bankType" to 1,
                            "isDefault" to 1,
                            "paymentBankNumber" to bankCode)
                }
            }
            // When editing, a switch to 对私 is refused if the loaded account is bankType "1" and
            // isNetSign is anything but "0". If data has not loaded yet, bankType is null, so the
            // switch is allowed.
            R.id.tv_private -> {
                if (id.isNullOrEmpty())
                    check(true)
                else {
                    if (this.data?.isNetSign != "0" && this.data?.bankType == "1") {
                        showToast("不支持修改")
                    } else {
                        check(true)
                    }
                }
            }
            // When editing, a switch to 对公 is refused only if the loaded account is bankType "2"
            // with isNetSign exactly "1".
            R.id.tv_public -> {
                if (id.isNullOrEmpty())
                    check(false)
                else {
                    if (this.data?.bankType == "2" && this.data?.isNetSign == "1") {
                        showToast("不支持修改")
                    } else {
                        check(false)
                    }
                }
            }
            // index must be set before selectPhoto, because the upload callback reads it when the
            // result arrives.
            R.id.iv_faceFront -> {
                index = 1
                selectPhoto()
            }
            R.id.iv_faceBack -> {
                index = 2
                selectPhoto()
            }
            R.id.iv_authorizeFileUrl -> {
                index = 3
                selectPhoto()
            }
            R.id.tv_protocol -> {
                findViewById<ImageView>(R.id.iv_check).isSelected = !findViewById<ImageView>(R.id.iv_check).isSelected
            }
            R.id.iv_download -> {
                // WXUtils.shareAgreeUrl is called with this activity.
                WXUtils.shareAgreeUrl(this)
            }
            // Opens PhotoViewActivity with a one-item list holding the resource URI of
            // ic_agree_content under the "SFSAFAFS" key.
            R.id.layout_demo -> {
                Intents.internalStartActivity(this, PhotoViewActivity::class.java,
                        arrayOf("SFSAFAFS" to mutableListOf(_Uris.fromResource(this, R.drawable.ic_agree_content).toString())))
            }
            // Deletion runs only after the confirm dialog's positive action and sends the current
            // id.
            R.id.tv_titleBar_right -> {
                //删除
                DialogUtils.showAlertDialog2(this, "确认删除该账户吗？") {
                    deleteData._refreshData("id" to id)
                }
            }
        }
    }

    /**
     * Image slot for the pending upload: 1 front, 2 back, 3 authorization file. It stays 0 until
     * an image is tapped and is never reset, so the last tap decides where a finished upload goes.
     */
    var index = 0
    /**
     * Only the first selected path is uploaded; first() throws NoSuchElementException if the list
     * is empty.
     */
    override fun onSelectPhotoForResult(filePath: MutableList<String>) {
        uploadData._refreshData(filePath.first())
    }
}
