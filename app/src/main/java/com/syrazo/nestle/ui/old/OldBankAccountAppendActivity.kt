/*
 * Lets the user add a new payout bank account or edit an existing one, as either a private account
 * (remitType "1") or a public account (remitType "2"). The "EXTRA-ID" extra sets the mode: when it
 * is null or empty, the form submits through OldAccountSave; otherwise it submits through
 * OldAccountEdit, and OldAccountInfo first fills the fields from the server. check() swaps the
 * visible input section for the chosen type. ID card photos are uploaded one at a time, and the
 * shared index field records which image view gets the returned URL. Confirm validates the visible
 * fields and submits; on success the screen returns RESULT_OK and closes.
 */
package com.syrazo.nestle.ui.old

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.entity.old.OldAccountListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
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
 * The activity is the click listener for every view wired in initView, so onClick is the single
 * place where taps are routed by view id.
 */
class OldBankAccountAppendActivity : BaseActivity(), View.OnClickListener {

    /**
     * Uploads one picked photo; its completion callback reads index to decide which ID card view
     * shows the result.
     */
    private lateinit var uploadData: LoadData<UploadEntity>
    /**
     * Chosen in initRequest from accountId, so the same validation path in onClick either creates
     * or edits an account.
     */
    private lateinit var submitData: LoadData<Void>
    /**
     * Only initialised in edit mode; in add mode it stays uninitialised and must not be touched.
     */
    private lateinit var infoData: LoadData<OldAccountListEntity>
    /**
     * Holds the last account loaded by infoData; stays null in add mode.
     */
    var data: OldAccountListEntity? = null

    /**
     * Null or empty means add mode; this test decides the title, the submit API, whether details
     * are loaded and whether the account type may change.
     */
    private var accountId: String? = null
    /**
     * 1 means the front ID card view, 2 means the back. It is set just before a photo is picked
     * and read when that upload finishes, so only one upload should be in flight at a time.
     */
    var index = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_account_bank_edit)

        // Reads the account id before initView and initRequest, because both of them branch on it.
        intent?.let {
            accountId = it.getStringExtra("EXTRA-ID")
        }
        // initView runs first, so a new account gets its default type from check() here. In edit
        // mode, check() is only called later, once the loaded remitType is known.
        initView()
        initRequest()
    }

    private fun initRequest() {
        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                // A click stores 1 or 2 in index before the photo is picked. For example, tapping
                // iv_faceBack sets index to 2, and the uploaded fileUrl then lands in iv_faceBack.
                // Any other value shows nothing.
                when (index) {
                    1 -> {
                        findViewById<UploadImageView>(R.id.iv_faceFront).loadUrlImage(result.data.fileUrl)
                    }
                    2 -> {
                        findViewById<UploadImageView>(R.id.iv_faceBack).loadUrlImage(result.data.fileUrl)
                    }
                }
            }
        })

        // An empty string counts the same as null here, so an empty extra also opens in add mode.
        submitData = if (accountId.isNullOrEmpty()) LoadData(Api.OldAccountSave, this)
        else LoadData(Api.OldAccountEdit, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                this@OldBankAccountAppendActivity.showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        // Edit mode only: fetches the stored account and fills the form from it.
        if (!accountId.isNullOrEmpty()) {
            infoData = LoadData(Api.OldAccountInfo, this)
            infoData._setOnLoadingListener(object : SimpleProgressRequestListener<OldAccountListEntity>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<OldAccountListEntity>) {
                    // Stored even when result.data is null; in that case the let block below is
                    // skipped and the fields stay blank.
                    this@OldBankAccountAppendActivity.data = result.data
                    result.data?.let {
                        // Type "1" shows the private section and fills the ID card, phone and
                        // photo fields. Type "2" shows the public section and fills the bank code.
                        // Any other value calls neither branch, so only the three shared fields
                        // below are filled.
                        if (it.remitType == "1") {
                            check(true)
                            findViewById<EditText>(R.id.edit_idCard).setText(it.payeeIdCard)
                            findViewById<EditText>(R.id.edit_phone).setText(it.bankReservedPhone)
                            findViewById<UploadImageView>(R.id.iv_faceFront).loadUrlImage(it.idCardFront)
                            findViewById<UploadImageView>(R.id.iv_faceBack).loadUrlImage(it.idCardReverse)
                        } else if (it.remitType == "2") {
                            check(false)
                            findViewById<EditText>(R.id.edit_bankCode).setText(it.bankNumber)
                        }

                        // These three fields are common to both account types, so they are filled
                        // whatever remitType is.
                        findViewById<EditText>(R.id.edit_bankNo).setText(it.bankCardNumber)
                        findViewById<EditText>(R.id.edit_bank).setText(it.accountName)
                        findViewById<EditText>(R.id.edit_bankName).setText(it.bankName)
                    }
                }
            })
            // The request is keyed by "id", the same key sent on submit.
            infoData._refreshData("id" to accountId)
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_agree).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_check).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_faceFront).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_faceBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_private).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_public).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_protocol).setOnClickListener(this)

        // Default type for a new account: a store main account whose store bankType is "1" starts
        // on public, and every other case starts on private.
        if (accountId.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_titleBar_title).text = "添加账户"
            if (UserInfoManager.isStoreMainAccount) {
                if (UserInfoManager.store?.bankType == "1") {
                    check(false)
                }
                else {
                    check(true)
                }
            } else {
                check(true)
            }
        } else {
            findViewById<TextView>(R.id.tv_titleBar_title).text = "账户信息"
        }

        // A store main account whose store chainShopType is "1" gets every input, both type tabs
        // and the confirm button disabled, so the form can only be viewed. The agree and check
        // boxes stay clickable.
        if (UserInfoManager.isStoreMainAccount) {
            //如果是连锁店主
            if (UserInfoManager.store?.chainShopType == "1") {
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
                findViewById<TextView>(R.id.tv_confirm).isEnabled = false
            }
        }

        // Non-main accounts lose the public tab, so tv_private is the only type they can pick.
        // They also see the staff note instead of the store note.
        if (UserInfoManager.isStoreMainAccount) {
            findViewById<LinearLayout>(R.id.layout_note).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_noteStaff).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_public).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_note).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_noteStaff).visibility = View.VISIBLE
        }

        // The leading text toggles iv_agree just as tapping the image does. Each bracketed title
        // opens WebActivity with "ASDA" set to "article", its own title, and "EXTRA-ID" 10, 11 or
        // 12 in the order shown.
        findViewById<TextView>(R.id.tv_agree).text = _Span.newSpan("我已同意并阅读")
            .setOnClickListener(findViewById<TextView>(R.id.tv_agree)) {
                findViewById<ImageView>(R.id.iv_agree).isSelected = !findViewById<ImageView>(R.id.iv_agree).isSelected
            }
            .append("《好活隐私政策》")
            .setTextColor(resources.getColor(R.color.font_themeBlack))
            .setOnClickListener {
                Intents.internalStartActivity(
                    this, WebActivity::class.java, arrayOf(
                        "ASDA" to "article",
                        Intent.EXTRA_TITLE to "好活隐私政策",
                        "EXTRA-ID" to "10"
                    )
                )
            }
            .append("、")
            .append("《好活平台注册协议》")
            .setTextColor(resources.getColor(R.color.font_themeBlack))
            .setOnClickListener {
                Intents.internalStartActivity(
                    this, WebActivity::class.java, arrayOf(
                        "ASDA" to "article",
                        Intent.EXTRA_TITLE to "好活平台注册协议",
                        "EXTRA-ID" to "11"
                    )
                )
            }
            .append("和")
            .append("《好活平台须知》")
            .setTextColor(resources.getColor(R.color.font_themeBlack))
            .setOnClickListener {
                Intents.internalStartActivity(
                    this, WebActivity::class.java, arrayOf(
                        "ASDA" to "article",
                        Intent.EXTRA_TITLE to "好活平台须知",
                        "EXTRA-ID" to "12"
                    )
                )
            }
            .build()
    }

    /**
     * Switches between the private layout (layout_1, the agree row, the divider) and the public
     * layout (layout_2). In both cases it rewrites the tv_protocol text to match. The tabs'
     * selected state set here is what onClick later reads to decide which branch to validate.
     */
    fun check(forPrivate: Boolean) {
        if (forPrivate) {
            findViewById<TextView>(R.id.tv_public).isSelected = false
            findViewById<TextView>(R.id.tv_private).isSelected = true
            findViewById<LinearLayout>(R.id.layout_1).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_agree).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_protocol).visibility = View.VISIBLE
            // Private accounts show the consent text for collecting ID and account details;
            // iv_check is the box for this statement.
            findViewById<TextView>(R.id.tv_protocol).text = "本人同意平台收集本人的身份证件信息、账户信息，并将该等信息提供给共享经济灵活用工平台，用于实名认证和收益提现。"
            findViewById<View>(R.id.view_line).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_public).isSelected = true
            findViewById<TextView>(R.id.tv_private).isSelected = false
            findViewById<LinearLayout>(R.id.layout_1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_2).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_agree).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_protocol).visibility = View.VISIBLE
            // Public accounts show the tax-compliance pledge instead; iv_check is reused as the
            // box for this statement.
            findViewById<TextView>(R.id.tv_protocol).text = "我承诺并保证，以上指定收款账户的运营符合相关法律法规的要求，并且完全纳入国家税务监管体系，受税务机关监管。"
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
            // Records which ID card side is being replaced before picking, so the upload callback
            // can route the URL.
            R.id.iv_faceFront -> {
                index = 1
                selectPhoto()
            }
            R.id.iv_faceBack -> {
                index = 2
                selectPhoto()
            }
            // Opens the viewer with a single bundled drawable passed as a list under "SFSAFAFS".
            R.id.layout_demo -> {
                val photoList = mutableListOf<String>(
                    _Uris.fromResource(this, R.drawable.ic_agree_content).toString()
                )
                Intents.internalStartActivity(this, PhotoViewActivity::class.java, arrayOf("SFSAFAFS" to photoList))
            }
            // Checks run in order and stop at the first failure with a toast: the three shared
            // bank fields, then the fields for the selected type.
            R.id.tv_confirm -> {
                val bankCardNo = findViewById<EditText>(R.id.edit_bankNo).text.toString()
                if (bankCardNo.isEmpty()) {
                    showToast("请输入银行卡号")
                    return
                }

                val bankCardName = findViewById<EditText>(R.id.edit_bank).text.toString()
                if (bankCardName.isEmpty()) {
                    showToast("请输入开户账户名")
                    return
                }

                val bankName = findViewById<EditText>(R.id.edit_bankName).text.toString()
                if (bankName.isEmpty()) {
                    showToast("请输入开户行")
                    return
                }

                //对私
                if (findViewById<TextView>(R.id.tv_private).isSelected) {

                    // Private path: the ID number must be non-empty and pass
                    // _Strings.isIdentityCardNo before the phone and the two boxes are checked.
                    val idCard = findViewById<EditText>(R.id.edit_idCard).text.toString()
                    if (idCard.isEmpty()) {
                        showToast("请输入银行卡开卡身份证号")
                        return
                    } else if (!_Strings.isIdentityCardNo(idCard)) {
                        showToast("输入的银行卡开卡身份证号有误，请检查后提交")
                        return
                    }

                    // The photo URLs are read as they stand and sent without any check of their
                    // own.
                    val idCardFront = findViewById<UploadImageView>(R.id.iv_faceFront).imageUrl
                    val idCardReverse = findViewById<UploadImageView>(R.id.iv_faceBack).imageUrl

                    val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                    if (phone.isEmpty()) {
                        showToast("请输入预留手机号")
                        return
                    }

                    // iv_agree is required only for private accounts; its row is hidden for public
                    // ones.
                    if (!findViewById<ImageView>(R.id.iv_agree).isSelected) {
                        showToast("请阅读并同意《好活隐私政策》、《好活平台注册协议》和《好活平台须知》")
                        return
                    }

                    if (!findViewById<ImageView>(R.id.iv_check).isSelected) {
                        showToast("请勾选并同意平台收集身份证信息及账号信息")
                        return
                    }

                    // bankName is sent twice, as both "bankName" and "depositBank". accountId goes
                    // as "id", so edit mode updates that record.
                    submitData._refreshData(
                        "id" to accountId,
                        "accountName" to bankCardName,
                        "bankCardNumber" to bankCardNo,
                        "bankName" to bankName,
                        "bankReservedPhone" to phone,
                        "depositBank" to bankName,
                        "idCardFront" to idCardFront,
                        "idCardReverse" to idCardReverse,
                        "payeeIdCard" to idCard,
                        "remitType" to "1"
                    )
                }
                //对公
                else {
                    // Public path: needs the bank code and the iv_check pledge, but no ID card,
                    // phone or photos.
                    val bankCode = findViewById<EditText>(R.id.edit_bankCode).text.toString()
                    if (bankCode.isEmpty()) {
                        showToast("请输入联行号")
                        return
                    }

                    if (!findViewById<ImageView>(R.id.iv_check).isSelected) {
                        showToast("请勾选承诺并保证，以上指定收款账户的运营符合相关法律法规的要求，并且完全纳入国家税务监管体系，受税务机关监管")
                        return
                    }

                    // Sends the same shared keys as the private path, plus "bankNumber", with no
                    // ID card, phone or photo keys.
                    submitData._refreshData(
                        "id" to accountId,
                        "accountName" to bankCardName,
                        "bankCardNumber" to bankCardNo,
                        "bankName" to bankName,
                        "depositBank" to bankName,
                        "bankNumber" to bankCode,
                        "remitType" to "2"
                    )
                }
            }
            R.id.tv_private -> {
                // The type can only change in add mode; in edit mode the tabs just show a toast.
                if (accountId.isNullOrEmpty()) {
                    check(true)
                } else {
                    showToast("不允许修改账户类型，如需修改请联系客服")
                }
            }
            R.id.tv_public -> {
                if (accountId.isNullOrEmpty()) {
                    check(false)
                } else {
                    showToast("不允许修改账户类型，如需修改请联系客服")
                }
            }
            // Tapping the statement text toggles the same box as tapping iv_check.
            R.id.tv_protocol -> {
                findViewById<ImageView>(R.id.iv_check).isSelected = !findViewById<ImageView>(R.id.iv_check).isSelected
            }
            else -> {

            }
        }
    }

    /**
     * Uploads only the first returned path; where it is shown depends on the index set by the last
     * photo click.
     */
    override fun onSelectPhotoForResult(filePath: MutableList<String>) {
        uploadData._refreshData(filePath.first())
    }
}
