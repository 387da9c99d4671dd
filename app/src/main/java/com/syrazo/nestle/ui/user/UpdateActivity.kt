package com.syrazo.nestle.ui.user

import android.os.Bundle
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.VersionEntity
import com.syrazo.nestle.tools.DialogUtils

/**
 * The app update ("version", "force", "desc" and the APK's "url" extras), shown in the app's update dialog
 * (DialogUtils.getAppUpdate): download and install the APK. The screen closes with the dialog.
 */
class UpdateActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = VersionEntity(intent?.getStringExtra("version"), intent?.getStringExtra("desc"), true, intent?.getBooleanExtra("force", false) ?: false, true, intent?.getStringExtra("url"))
        val dialog = DialogUtils.getAppUpdate(this, data)
        if (dialog == null) {
            finish()
            return
        }
        dialog.setOnDismissListener { finish() }
        dialog.show()
    }
}
