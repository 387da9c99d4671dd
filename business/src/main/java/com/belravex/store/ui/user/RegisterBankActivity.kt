/*
 * Edits bank remittance details without any network call. An optional BankInfo passed under "data"
 * pre-fills the form, and a protocol dialog of type "account_service_protocol" is shown on every
 * onCreate. The title-bar right button builds a new BankInfo from the fields and hands it back to
 * the caller under "data" with RESULT_OK.
 */
package com.belravex.store.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.other.BankInfo
import com.belravex.store.widget.DataDirTextView
import com.belravex.store.widget.dialog.ProtocolDialog
import com.zhusx.core.widget.view._TextView

class RegisterBankActivity : BaseActivity() {

    /**
     * This is null when the starting intent has no "data" extra or the extra is not a BankInfo,
     * and then the form stays empty.
     */
    private var data: BankInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_bank)
        // The safe cast as? turns an extra of another type into null instead of throwing.
        data = intent?.getSerializableExtra("data") as? BankInfo
        initView()
        initRequest()
    }

    private fun initView() {
        findViewById<_TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
        data?.let {
            findViewById<EditText>(R.id.edit_account).setText(it.accountName)
            findViewById<EditText>(R.id.edit_bankName).setText(it.bankName)
            findViewById<EditText>(R.id.edit_phone).setText(it.bankReservedPhone)
            findViewById<EditText>(R.id.edit_identity).setText(it.identity)
            // The display name and the type code are set together on the remittance-way picker.
            findViewById<DataDirTextView>(R.id.tv_way).setData(it.remitTypeName, it.remitType)
        }
        ProtocolDialog(this).apply {
            setType("account_service_protocol")
            show()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_titleBar_right -> run {
                // The remittance way is the only required input. The text fields are accepted even
                // when empty.
                if (findViewById<DataDirTextView>(R.id.tv_way).getCode() == null) {
                    showToast("请选择打款方式")
                    return@run
                }
                val account = findViewById<EditText>(R.id.edit_account).text.toString()
                val bankName = findViewById<EditText>(R.id.edit_bankName).text.toString()
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                val identity = findViewById<EditText>(R.id.edit_identity).text.toString()
                // A fresh BankInfo is built rather than editing the incoming one, so only these
                // six properties are filled from the form.
                this.data = BankInfo().also {
                    it.accountName = account
                    it.bankName = bankName
                    it.bankReservedPhone = phone
                    it.remitType = findViewById<DataDirTextView>(R.id.tv_way).getCode()
                    it.remitTypeName = findViewById<DataDirTextView>(R.id.tv_way).getName()
                    it.identity = identity
                }
                // The caller reads the result back from the same "data" key used on the way in.
                setResult(Activity.RESULT_OK, Intent().putExtra("data", this.data))
                finish()
            }
        }
    }

    private fun initRequest() {

    }

}
