/*
 * Shows a full-screen, bottom-anchored sheet for sharing the current store. requestShow fills the
 * store name and introduction from UserInfoManager and then has initData fetch the store QR code.
 * When a successful reply arrives, the code is shown in iv_image and the dialog opens. Each of the
 * three buttons captures or passes the layout_screenCapture area (WeChat chat, WeChat Moments,
 * save to file) and then dismisses the sheet.
 */
package com.belravex.store.widget.dialog

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.sharesdk.wechat.moments.WechatMoments

import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseDialog
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.ApiService
import com.belravex.store.network.Retrofits
import com.belravex.store.utils.WxUtils

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShareStoreDialog(activity: Activity) : BaseDialog(activity) {

    /**
     * Blocks a second QR request while one is in flight.
     */
    private var isLoading = false
    /**
     * Set on any reply that reaches onResponse, whatever its status, so after that requestShow
     * only calls show.
     */
    private var success = false

    init {
        setContentView(R.layout.dialog_share_store)
        window?.let {
            val attributes = it.attributes
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT
            attributes.gravity = Gravity.BOTTOM
            it.attributes = attributes
        }

        _setBackgroundColor(Color.TRANSPARENT)

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.tv_shareWx).setOnClickListener {
            // Draws layout_screenCapture at its current size into a bitmap and hands it to the
            // WeChat chat share.
            val bitmap = Bitmap.createBitmap(
                findViewById<LinearLayout>(R.id.layout_screenCapture).width,
                findViewById<LinearLayout>(R.id.layout_screenCapture).height,
                Bitmap.Config.ARGB_8888
            )
            findViewById<LinearLayout>(R.id.layout_screenCapture).draw(Canvas(bitmap))
            WxUtils.shareToStore(activity,bitmap)
            dismiss()
        }

        findViewById<TextView>(R.id.tv_shareWxCircle).setOnClickListener {
            // Passes the view itself, not a bitmap, with the Moments platform name.
            WxUtils.shareStoreImage(activity,
                findViewById<LinearLayout>(R.id.layout_screenCapture),WechatMoments.NAME)
            dismiss()
        }

        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            val bitmap = Bitmap.createBitmap(
                findViewById<LinearLayout>(R.id.layout_screenCapture).width,
                findViewById<LinearLayout>(R.id.layout_screenCapture).height,
                Bitmap.Config.ARGB_8888
            )
            findViewById<LinearLayout>(R.id.layout_screenCapture).draw(Canvas(bitmap))
            WxUtils.saveFile(activity,bitmap)
            dismiss()
        }
    }

    /**
     * Called only from requestShow, after isLoading has been set.
     */
    private fun initData(){
        Retrofits.createApi(ApiService::class.java).getStoreQRCode().enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                isLoading = false
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                isLoading = false
                success = true
                // Only a 2xx body is decoded and shown; otherwise the dialog stays hidden.
                if (response.isSuccessful()){
                    val byteStream = response.body()!!.byteStream()
                    val bitmap = BitmapFactory.decodeStream(byteStream)
                    Glide.with(getActivity())
                        .load(bitmap)
                        .into(findViewById<ImageView>(R.id.iv_image))
                    show()
                }
            }
        })
    }

    fun requestShow(){
        if (isLoading) return

        if (success) {
            show()
        } else {
            // With no store, the name and description keep their layout defaults.
            UserInfoManager.getStore()?.let {
                findViewById<TextView>(R.id.tv_name).text = it.name
                findViewById<TextView>(R.id.tv_desc).text = it.briefIntroduction
            }
            isLoading = true
            initData()
        }
    }

}
