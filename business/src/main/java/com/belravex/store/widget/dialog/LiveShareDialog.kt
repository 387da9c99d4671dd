/*
 * Fetches a share poster for a live room from the server, saves it as a JPEG in the public
 * Downloads directory, and only then shows a bottom sheet that sends that file to WeChat friends
 * or Moments, or saves it as a bitmap through WxUtils. setData starts the request, and the fields
 * roomCode, isLoading, isSuccess and file record which room is loaded and how far it got. show()
 * opens the sheet only once the poster file exists, and otherwise re-runs setData for the last
 * room. Each callback checks that the dialog's roomCode still matches its own room, so a reply for
 * an earlier room does not change the current state.
 */
package com.belravex.store.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.view.Gravity
import android.widget.TextView

import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.belravex.store.R
import com.belravex.store.base.BaseDialog
import com.belravex.store.network.ApiService
import com.belravex.store.network.Retrofits
import com.belravex.store.utils.WxUtils
import com.zhusx.core.utils._Files

import java.io.File

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 直播间 --> 分享
 */
class LiveShareDialog(activity: Activity) : BaseDialog(activity) {

    /**
     * Holds the room last passed to setData, which the network callbacks compare against to drop
     * stale replies.
     */
    private var roomCode: String? = null
    /**
     * This is true while a request is in flight; isSuccess becomes true only after the poster has
     * been written to file.
     */
    private var isLoading = false
    private var isSuccess = false
    private var file: File? = null

    /**
     * This is a non-cancellable loading dialog, shown during a request only when the caller passes
     * isShow = true.
     */
    private var progressDialog: Dialog

    init {
        setContentView(R.layout.dialog_share_live)
        _setGravity(Gravity.BOTTOM)
        _setBackgroundColor(Color.WHITE)

        progressDialog = Dialog(activity, R.style.dialog_base)
            .apply {
                setContentView(R.layout.dialog_loading)
                setCancelable(false)
            }

        findViewById<TextView>(R.id.tv_shareWx).setOnClickListener {
            // The share buttons are reachable only after show() has passed its isSuccess check,
            // and isSuccess is set together with file.
            WxUtils.shareImage(activity, Wechat.NAME, file!!)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_shareWxCircle).setOnClickListener {
            WxUtils.shareImage(activity, WechatMoments.NAME, file!!)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_shareSave).setOnClickListener {
            WxUtils.saveFile(activity, BitmapFactory.decodeFile(file!!.path))
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    fun setData(roomCode: String, isShow: Boolean) {
        // If the same room is already loading, a repeat call is ignored; if it has loaded, the
        // call just shows the sheet. A new room, or a room whose earlier attempt failed, falls
        // through and starts a fresh request.
        if (this.roomCode == roomCode && (isLoading || isSuccess)) {
            if (isLoading) {
                return
            } else {
                show()
                return
            }
        }

        this.roomCode = roomCode
        isLoading = true
        isSuccess = false
        // Clearing the old poster means a half-finished request for a new room can never share the
        // previous room's image.
        file = null

        if (isShow) progressDialog.show()

        val json = JSONObject()
            .apply {
                put("roomCode", roomCode)
            }

        Retrofits.createApi(ApiService::class.java)
            .sharePosterImg(json.toString())
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // If setData("B") ran after setData("A"), A's failure returns here and leaves
                    // B's loading state and progress dialog alone.
                    if (this@LiveShareDialog.roomCode != roomCode) return
                    isLoading = false
                    progressDialog.dismiss()
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (this@LiveShareDialog.roomCode != roomCode) {
                        // A stale reply is not decoded, but its body is still closed so the
                        // connection is released.
                        response.body()?.close()
                        return
                    }
                    isLoading = false
                    if (response.isSuccessful) {
                        val inputStream = response.body()!!.byteStream()
                        val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                        // The file is named after the room code, so room "R1" is saved as
                        // Downloads/R1.jpg.
                        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "$roomCode.jpg")
                        if (_Files.saveToFile(bitmap, file.path)) {
                            this@LiveShareDialog.file = file
                            isSuccess = true
                        }
                    }
                    // A failed save leaves isSuccess false, so only the progress dialog is
                    // dismissed and the sheet stays hidden; the isFinishing check avoids showing a
                    // window on a closing activity.
                    if (isShow && isSuccess && !activity.isFinishing) show()
                    progressDialog.dismiss()
                }

            })
    }

    override fun show() {
        // A failed or never-started load is retried here with isShow = true, so the sheet appears
        // once the new request succeeds.
        if (isSuccess) {
            super.show()
        } else if (!isLoading) {
            roomCode?.let {
                setData(it, true)
            }
        }
    }
}
