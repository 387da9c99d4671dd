/*
 * Uploads a file as a chunked octet-stream POST on a background thread, while this non-cancelable
 * dialog shows progress, and retries up to three times. uploadFile marks any earlier UploadControl
 * as cancelled, installs a fresh one, shows the dialog and loops on a thread that calls upload.
 * upload streams the file, reports each whole-percent change through IProgress, checks ICancel,
 * and returns a Response holding either the body or the error text. All view changes, dismissal,
 * the callback and toasts are posted to the main looper through handler. currentControl is the
 * state that the cancel button, the worker loop and the progress lambdas share.
 */
package com.syrazo.nestle.widget.dialog

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.widget.DownloadProgressView
import com.zhusx.core.debug.LogUtil
import com.zhusx.core.interfaces.ICancel
import com.zhusx.core.interfaces.IProgress
import com.zhusx.core.network.Response
import com.zhusx.core.network._HttpException
import com.zhusx.kotlin.toast

import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

class UploadFileDialog(val curActivity: BaseActivity) : BaseDialog(curActivity) {

    /**
     * isCancel is set by the cancel button or by a newer uploadFile call; countIndex holds the
     * current attempt number 1 to 3, or 100 once the server has accepted the upload.
     */
    private data class UploadControl(var isCancel: Boolean = false, var countIndex: Int = 0)

    init {
        setContentView(R.layout.dialog_upload_file)
        _setBackgroundColor(Color.TRANSPARENT)
        setCancelable(false)
        /**
         * Only raises a flag; the worker sees it at the next percent change inside upload or at
         * the start of the next attempt.
         */
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { currentControl?.isCancel = true }
    }

    private var currentControl: UploadControl? = null
    private val handler: Handler = Handler(Looper.getMainLooper())

    fun uploadFile(file: File, callback: (UploadEntity?) -> Unit) {
        if (!file.exists()) {
            curActivity.toast("视频文件不存在")
            return
        }
        // Flags the control of an upload that may still be running before replacing it.
        currentControl?.isCancel = true
        currentControl = UploadControl()
        show()
        Thread {
            currentControl!!.countIndex = 0
            // Up to three attempts; a successful upload sets countIndex to 100 to end the loop
            while (currentControl!!.countIndex < 3) {
                // Incremented before the attempt starts, so the progress lambda sees 1 for the
                // first try, 2 and 3 for the retries.
                currentControl!!.countIndex++
                if (currentControl!!.isCancel) {
                    handler.post { dismiss() }
                    return@Thread
                }
                // Both lambdas read currentControl each time they run rather than capturing one
                // control.
                val response = upload(file, { currentControl!!.isCancel }, { progress, loaded, total ->
                    handler.post {
                        findViewById<TextView>(R.id.tv_progress)?.text = progress.toString()
                        findViewById<DownloadProgressView>(R.id.view_progress).setProgress(progress)
                        // At 100 every byte has been written and no further cancel checks happen,
                        // so the cancel button is hidden while the server responds.
                        if (progress == 100) {
                            findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_message).text = "数据提交中"
                        } else {
                            // The attempt message is set only during each attempt's first few
                            // percent; e.g. the second attempt shows its retry text and makes
                            // cancel visible, while the first attempt keeps cancel hidden.
                            if (progress <= 2) {
                                when (currentControl!!.countIndex) {
                                    3 -> {
                                        findViewById<TextView>(R.id.tv_message).text = "正在重试第三次上传中，请稍等"
                                        findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
                                    }
                                    2 -> {
                                        findViewById<TextView>(R.id.tv_message).text = "正在重试第二次上传中，请稍等"
                                        findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
                                    }
                                    1 -> {
                                        findViewById<TextView>(R.id.tv_message).text = "文件上传中，请稍等"
                                        findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
                                    }
                                }
                            }
                        }
                    }
                })
                LogUtil.e(response.body)
                // isSuccess is true only for an HTTP 2xx status; the JSON success flag decides the
                // rest.
                if (response.isSuccess) {
                    var result: UploadEntity? = null
                    try {
                        val json = JSONObject(response.body)
                        if (json.optBoolean("success")) {
                            val resultJson = json.getJSONObject("data").toString()
                            // A blank data object leaves result null, and the callback still runs
                            // with null.
                            if (resultJson.isNotBlank()) result = Gson().fromJson(resultJson, UploadEntity::class.java)
                            // Setting 100 ends the while loop, so no retry follows a success.
                            currentControl!!.countIndex = 100
                            handler.post { dismiss(); callback.invoke(result) }
                        } else {
                            // Falls back to the "error" field when "message" is empty.
                            var msg: String? = json.getString("message")
                            if (msg.isNullOrEmpty()) msg = json.getString("error")
                            // Failures on attempts 1 and 2 show nothing and go straight into the
                            // next attempt; only the third dismisses and toasts.
                            if (currentControl!!.countIndex == 3)
                                handler.post { dismiss(); showToast(msg) }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        if (currentControl!!.countIndex == 3)
                            handler.post { dismiss(); showToast("数据解析错误") }
                    }
                } else {
                    if (currentControl!!.countIndex == 3)
                        // The error body is preferred; the exception message is used when there is
                        // no body.
                        handler.post { dismiss(); showToast(response.body ?: response.error) }
                }
            }
        }.start()
    }

    /**
     * Opens a POST to the streamUpload path, sends the file name and size as headers, and copies
     * the file in 32K reads to the connection. It then reads the 2xx body or the error stream into
     * the returned Response. Any exception, including the cancel exception, is turned into
     * isSuccess false with error set to the exception's message.
     */
    private fun upload(file: File, iCancel: ICancel, iProgress: IProgress): Response {
        var response = Response()
        var connection: HttpURLConnection? = null
        var inputStream: FileInputStream? = null
        var outputStream: DataOutputStream? = null
        try {
            val actionUrl = Constant.BASE_HOST + "mmtv2-system3rd/file/streamUpload"
            connection = URL(actionUrl).openConnection() as HttpURLConnection
            connection.setRequestProperty("X-File-Name", file.name)
            connection.setRequestProperty("X-File-Size", file.length().toString())
            connection.setRequestProperty("Content-Type", "application/octet-stream; charset=UTF-8")
            // Chunked mode sends the body in chunks of 1048576 bytes, so the whole file never has
            // to be held in memory.
            connection.setChunkedStreamingMode(1048576) // 1M大小
            connection.doInput = true
            connection.doOutput = true
            connection.useCaches = false
            connection.connectTimeout = 90000
            connection.readTimeout = 120000
            connection.requestMethod = "POST"

            inputStream = FileInputStream(file)
            outputStream = DataOutputStream(connection.outputStream)
            val bytes = ByteArray(0x8000) // 32K
            var len: Int
            var count: Long = 0 // 总数
            var progress = 0
            // The progress total comes from available() on the freshly opened stream.
            var total: Long = inputStream.available().toLong()
            while (inputStream.read(bytes).also { len = it } != -1) {
                outputStream.write(bytes, 0, len)
                count += len.toLong()
                // Worked example: with total 1,000,000 and count 32,768, the percent is (0.032768
                // × 100).toInt() = 3.
                val percent = if (total > 0) (count.toFloat() / total * 100).toInt() else 0
                // Unchanged percents skip the cancel check, the callback and the flush, so these
                // happen at most about once per whole percent; a file under 32K reaches 100 in a
                // single step.
                if (progress == percent) continue
                // Thrown so that the catch block below ends the attempt; the worker loop then sees
                // isCancel and dismisses.
                if (iCancel.isCancel()) throw _HttpException(1986, "已取消")
                progress = percent
                iProgress.onProgress(percent, count, total)
                outputStream.flush()
            }
            outputStream.flush()
            outputStream.close()
            inputStream.close()
            // Reading responseCode waits for the server's reply after the body has been sent.
            val responseCode = connection.responseCode
            if (responseCode in 200..299) {
                val reader = InputStreamReader(connection.inputStream, "UTF-8")
                val stringBuffer = StringBuffer()
                val charBuffer = CharArray(1024)
                while (reader.read(charBuffer).also { len = it } != -1) {
                    stringBuffer.append(charBuffer, 0, len)
                }
                reader.close()
                response.isSuccess = true
                response.body = stringBuffer.toString()
            } else {
                val errorInputStream = connection.errorStream
                val result = StringBuffer()
                // errorStream can be null when the server sent no error body, which leaves the
                // body as an empty string.
                if (errorInputStream != null && errorInputStream.available() >= 0) {
                    val readerError = InputStreamReader(errorInputStream, "UTF-8")
                    val bufferError = CharArray(1024)
                    while (readerError.read(bufferError).also { len = it } != -1) {
                        result.append(bufferError, 0, len)
                    }
                }
                errorInputStream?.close()
                response.isSuccess = false
                response.body = result.toString()
            }
        } catch (e: Exception) {
            com.zhusx.core.debug.LogUtil.e(e)
            e.printStackTrace()
            response.isSuccess = false
            response.error = e.message
        } finally {
            // The streams may already be closed on the normal path; errors from closing them again
            // are ignored.
            try { outputStream?.close() } catch (e: Exception) { }
            try { inputStream?.close() } catch (e: Exception) { }
            connection?.disconnect()
        }
        return response
    }
}
