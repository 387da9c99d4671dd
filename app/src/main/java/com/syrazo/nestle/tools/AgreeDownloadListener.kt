package com.syrazo.nestle.tools

import android.app.Activity
import android.app.Dialog
import android.widget.Toast
import java.io.File

/**
 * The authorisation letter's download behind showDownloadAgree's loading dialog: the dialog
 * closes when it ends, telling where the file was saved or that it failed.
 */
class AgreeDownloadListener(private val activity: Activity, private val dialog: Dialog) : DownloadUtils.OnDownloadListener {
    override fun onDownloadSuccess(url: String, file: File) {
        dialog.dismiss()
        Toast.makeText(activity, "授权书已下载：${file.path}", Toast.LENGTH_LONG).show()
    }

    override fun onDownloading(url: String, progress: Int) {}

    override fun onDownloadFailed(url: String, e: Exception) {
        dialog.dismiss()
        Toast.makeText(activity, "授权书下载失败", Toast.LENGTH_SHORT).show()
    }
}
