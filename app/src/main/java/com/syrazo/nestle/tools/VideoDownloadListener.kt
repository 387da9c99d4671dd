/*
 * Saves the first downloaded file to the gallery on a background coroutine, then on the main
 * thread dismisses the dialog and shows the AI-video or material success dialog, chosen by
 * isAiVideo; the callback is passed only in the AI case. An empty list shows a failure toast, and
 * progress updates are ignored.
 */
package com.syrazo.nestle.tools

import android.app.Activity
import com.syrazo.nestle.base.BaseDialog
import com.zhusx.kotlin.toast
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class VideoDownloadListener(private val activity: Activity, private val dialog: BaseDialog, private val isAiVideo: Boolean, private val callback: () -> Unit) :
    DownloadUtils.OnDownloadListener2 {
    override fun onDownloadSuccess(list: List<File>) {
        if (list.isNotEmpty()) {
            // GlobalScope keeps the save running independently of the activity's lifecycle; any
            // files after the first are not saved.
            GlobalScope.launch {
                Utils.saveFileToGallery(activity, list.first())
                // MainScope runs on the main dispatcher, where the dialogs must be dismissed and
                // shown.
                MainScope().launch {
                    dialog.dismiss()
                    if (isAiVideo) {
                        DialogUtils.showAiVideoSuccess(activity, callback)
                    } else {
                        DialogUtils.showMaterialSuccess(activity)
                    }
                }
            }
        } else activity.toast("视频下载失败")
    }

    override fun onDownloading(total: Int, progress: Int, file: File) {}
}
