/*
 * Builds WeChat share and mini-program launch requests through the WeChat Open SDK and sends each
 * through one shared IWXAPI instance. The share methods fill a WXMediaMessage with image, text,
 * webpage, video or mini-program content, attach a thumbnail, wrap it in a SendMessageToWX.Req and
 * send it. Thumbnails come from a screen capture, a Glide download, an app resource, or a layout
 * that is filled in and drawn to a Bitmap once a delay has passed. Shared bitmaps go through
 * bmpToByteArray, which recycles them when asked, so a bitmap must not be used after it is handed
 * over with needRecycle true.
 */
package com.syrazo.nestle.tools

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.syrazo.nestle._app
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.MaterialListEntity
import com.syrazo.nestle.entity.OrderPreviewEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zhusx.core.manager._FileManager
import com.zhusx.core.utils._Bitmaps
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Files
import com.zhusx.core.utils._Uris
import com.zhusx.core.utils._Views
import com.zhusx.kotlin.dp
import java.io.ByteArrayOutputStream
import java.net.URLEncoder

object WXUtils {
    /**
     * shareImage turns these two values into the SDK's SendMessageToWX.Req scene constants;
     * shareVideo takes the raw Int scene instead.
     */
    enum class WXScene {
        WXSceneSession,//会话
        WXSceneTimeline//朋友圈
    }

    /**
     * Created once, when the object is first used, from the application context and
     * Constant.WX_APP_ID; every request in this object is sent through it.
     */
    private val api: IWXAPI = WXAPIFactory.createWXAPI(_app, Constant.WX_APP_ID)

    /**
     * 分享图片
     */
    fun shareImage(rootView: View, scene: WXScene) {
        // Captures the view's current drawing and rounds its corners by 16 dp; b is the bitmap
        // that gets shared.
        val b = _Bitmaps.toRoundedCornerBitmap(_Bitmaps.screenCapture(rootView), 16.dp())
        val imageObj = createWXImageObject(b)
        val msg = WXMediaMessage()
        msg.mediaObject = imageObj
        // The 150 x 150 thumbnail and the image object must both read b before it is recycled on
        // the next line; swapping these steps would read a recycled bitmap.
        val thumbBmp = Bitmap.createScaledBitmap(b, 150, 150, true)
        b.recycle()
        // Passing true recycles thumbBmp once its PNG bytes are taken.
        msg.thumbData = bmpToByteArray(thumbBmp, true)
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        when (scene) {
            WXScene.WXSceneSession -> req.scene = SendMessageToWX.Req.WXSceneSession
            WXScene.WXSceneTimeline -> req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        api.sendReq(req)
    }

    /**
     * 分享图片
     */
    fun shareImage(bitmap: Bitmap, scene: WXScene) {
        // Only the rounded copy b is recycled here; this method does nothing else with the
        // caller's bitmap.
        val b = _Bitmaps.toRoundedCornerBitmap(bitmap, 16.dp())
        val imageObj = createWXImageObject(b)
        val msg = WXMediaMessage()
        msg.mediaObject = imageObj
        val thumbBmp = Bitmap.createScaledBitmap(b, 150, 150, true)
        b.recycle()
        msg.thumbData = bmpToByteArray(thumbBmp, true)
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        when (scene) {
            WXScene.WXSceneSession -> req.scene = SendMessageToWX.Req.WXSceneSession
            WXScene.WXSceneTimeline -> req.scene = SendMessageToWX.Req.WXSceneTimeline
        }
        api.sendReq(req)
    }

    /**
     * 分享文字
     */
    fun shareText(text: String) {
        val textObj = WXTextObject()
        textObj.text = text
        val msg = WXMediaMessage()
        msg.mediaObject = textObj
        msg.description = text
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("text")
        req.message = msg
        // Text always goes to a chat session; there is no Timeline option here.
        req.scene = SendMessageToWX.Req.WXSceneSession
        api.sendReq(req)
    }

    /**
     * 分享授权书
     */
    fun shareAgreeUrl(activity: Activity) {
        val obj = WXWebpageObject()
        obj.webpageUrl = "https://storage.example/mmtv2/%E5%90%8C%E6%84%8F%E4%B9%A6-%E9%97%A8%E5%BA%97%E5%90%8C%E6%84%8F%E4%B8%AA%E4%BA%BA%E6%8E%A8%E5%B9%BF.pdf"
        val msg = WXMediaMessage(obj)
        msg.title = "授权书"
        msg.description = "请查收"
        // The launcher icon is scaled to 70 dp square as the thumbnail; both bitmaps go out of use
        // here and the scaled one is recycled by bmpToByteArray.
        val bitmap = BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_launcher)
        val thumbBmp = _Bitmaps.scaleBitmap(bitmap, 70.dp(), 70.dp())
        msg.thumbData = bmpToByteArray(thumbBmp, true) // 设置缩略图
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        api.sendReq(req)
    }

    /**
     * scene is passed straight to req.scene, so callers supply a SendMessageToWX.Req scene
     * constant themselves.
     */
    fun shareVideo(activity: Activity, item: MaterialListEntity.Item, scene: Int) {
        val video = WXVideoObject()
        video.videoUrl = item.videoUrl
        val msg = WXMediaMessage(video)
        msg.title = item.articleTitle
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("video")
        req.scene = scene
        // Nothing is sent until the cover load ends; req.message is set inside the callbacks, so
        // exactly one callback sends the request.
        Glide.with(activity).asBitmap().load(item.frontCoverImage)
            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop())))
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val thumbBmp = _Bitmaps.scaleBitmap(resource, 70.dp(), 70.dp())
                    msg.thumbData = bmpToByteArray(thumbBmp, true) // 设置缩略图
                    req.message = msg
                    api.sendReq(req)
                }

                // On a failed cover load, a bundled drawable is decoded and used unscaled as the
                // thumbnail.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    val bitmap = BitmapFactory.decodeResource(activity.resources, R.drawable.ic_default_category)
                    msg.thumbData = bmpToByteArray(bitmap, true) // 设置缩略图
                    req.message = msg
                    api.sendReq(req)
                }
            })
    }

    /**
     * Works like the item-based shareVideo, but takes the cover URL, video URL and title as plain
     * strings.
     */
    fun shareVideo(activity: Activity, modelCoverUrl: String, videoUrl: String, title: String, scene: Int) {
        val video = WXVideoObject()
        video.videoUrl = videoUrl
        val msg = WXMediaMessage(video)
        msg.title = title
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("video")
        req.scene = scene
        Glide.with(activity).asBitmap().load(modelCoverUrl)
            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop())))
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    val thumbBmp = _Bitmaps.scaleBitmap(resource, 70.dp(), 70.dp())
                    msg.thumbData = bmpToByteArray(thumbBmp, true) // 设置缩略图
                    req.message = msg
                    api.sendReq(req)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    val bitmap = BitmapFactory.decodeResource(activity.resources, R.drawable.ic_default_category)
                    msg.thumbData = bmpToByteArray(bitmap, true) // 设置缩略图
                    req.message = msg
                    api.sendReq(req)
                }
            })
    }

    fun gotoPay(activity: Activity, orderCode: String) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = Constant.WX_XCX_APP_ID
        // 填小程序路径
        req.path = "pages/cart/wechatPay?token=${UserInfoManager.user?.token}&code=$orderCode"
        // 可选打开 开发版，体验版和正式版
        req.miniprogramType = Constant.miniProgramType
        api.sendReq(req)
    }

    fun gotoStore(activity: Activity) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = Constant.WX_XCX_APP_ID
        // 填小程序路径
        req.path = "pages/start/start?s=${UserInfoManager.store?.id}&e=${UserInfoManager.store?.employeeId ?: ""}"
        // 可选打开 开发版，体验版和正式版
        req.miniprogramType = Constant.miniProgramType
        api.sendReq(req)
    }

    fun shareCoupon(activity: Activity, value: String, desc: String?, code: String?) {
        val webpage = WXMiniProgramObject()
        webpage.webpageUrl = "http://www.qq.com" // 兼容低版本的网页链接
        webpage.miniprogramType = Constant.miniProgramType // 正式版:0，测试版:1，体验版:2
        webpage.userName = Constant.WX_XCX_APP_ID// 小程序原始id
        // String concatenation turns a null code into code=null.
        webpage.path = "pages/start/start?p=7&code=" + code//小程序页面路径;对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
        val msg = WXMediaMessage(webpage)
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession

        // The coupon layout is added to the activity but kept INVISIBLE, so it can be drawn to a
        // bitmap without the user seeing it.
        val preView = _Views.addPreView(activity, R.layout.layout_share_coupon).apply {
            visibility = View.INVISIBLE
        }
        preView.findViewById<TextView>(com.melvozo.business.R.id.tv_name).text = UserInfoManager.store?.shopNickName ?: UserInfoManager.store?.shopName
        preView.findViewById<TextView>(R.id.tv_value).text = value
        preView.findViewById<TextView>(com.melvozo.business.R.id.tv_desc).text = desc
        // The 100 ms delay lets a layout pass run before measuredWidth and measuredHeight are
        // read; at zero size, createBitmap would throw.
        preView.postDelayed({
            // ARGB_8888 takes 4 bytes per pixel, so a 600 x 480 view needs about 1.15 MB.
            val bitmap = Bitmap.createBitmap(preView.measuredWidth, preView.measuredHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            preView.draw(canvas)
            msg.setThumbImage(bitmap)
            api.sendReq(req)
        }, 100L)
    }

    fun shareOrder(activity: Activity, shopId: String?, employeeId: String?, orderCode: String, payPrice: String?, goodsImage: String?) {
        val webpage = WXMiniProgramObject()
        webpage.webpageUrl = "http://www.qq.com" // 兼容低版本的网页链接
        webpage.miniprogramType = Constant.miniProgramType // 正式版:0，测试版:1，体验版:2
        webpage.userName = Constant.WX_XCX_APP_ID// 小程序原始id
        webpage.path = "pages/start/start?p=7&code=$orderCode&s=$shopId&e=${employeeId ?: ""}"//小程序页面路径;对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
        val msg = WXMediaMessage(webpage)
        // If the store has no nickname the shop name is used; if there is no store at all, the
        // title starts with the text null.
        msg.title = "${UserInfoManager.store?.shopNickName ?: UserInfoManager.store?.shopName}邀您下单，商品及价格具有时效，尽快下单哦"
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession

        val preView = _Views.addPreView(activity, R.layout.layout_share_order).apply {
            visibility = View.INVISIBLE
        }
        preView.findViewById<TextView>(com.melvozo.business.R.id.tv_name).text = UserInfoManager.store?.shopNickName ?: UserInfoManager.store?.shopName
        preView.findViewById<TextView>(com.melvozo.business.R.id.tv_price).text = payPrice
        // let returns the ViewTarget from Glide's into, which the delayed runnable polls to see
        // whether the image request is still running.
        val imageTarget = preView.findViewById<ImageView>(com.melvozo.business.R.id.iv_image).let {
            Glide.with(it).load(goodsImage?.refererUrl()).into(it)
        }
        preView.postDelayed(object : Runnable {
            override fun run() {
                // While the image still loads, the draw waits another 100 ms, so the thumbnail
                // holds it. A failed or cleared load is drawn without it.
                if (imageTarget.request?.isRunning == true) {
                    preView.postDelayed(this, 100L)
                    return
                }
                // RGB_565 takes 2 bytes per pixel, half of ARGB_8888, and keeps no alpha.
                val bitmap = Bitmap.createBitmap(preView.measuredWidth, preView.measuredHeight, Bitmap.Config.RGB_565)
                val canvas = Canvas(bitmap)
                preView.draw(canvas)
                // The drawn view is scaled to 200 x 160 dp before it becomes the thumbnail.
                msg.setThumbImage(_Bitmaps.scaleBitmap(bitmap, 200.dp(), 160.dp()))
                api.sendReq(req)
            }
        }, 100L)
    }

    /**
     * Only the first goods entry is shared; with an empty list goods is null, and gbid, gid, bc
     * and price all become null in the path.
     */
    fun shareGoodsConfirmOrder(activity: Activity, data: OrderPreviewEntity) {
        val goods = data.goodsList.firstOrNull()
        val count = goods?.buyCount

        val webpage = WXMiniProgramObject()
        webpage.webpageUrl = "http://www.qq.com" // 兼容低版本的网页链接
        webpage.miniprogramType = Constant.miniProgramType // 正式版:0，测试版:1，体验版:2
        webpage.userName = Constant.WX_XCX_APP_ID// 小程序原始id
        webpage.path = "pages/start/start?p=8&gbid=${goods?.goodsBatchId}&gid=${goods?.goodsId}&bc=${count}&s=${UserInfoManager.store?.id}&e=${UserInfoManager.store?.employeeId ?: ""}&price=${goods?.priceOriginal}"//小程序页面路径;对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
        val msg = WXMediaMessage(webpage)
        msg.title = "${UserInfoManager.store?.shopNickName ?: UserInfoManager.store?.shopName}邀您下单，商品及价格具有时效，尽快下单哦"
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession

        val preView = _Views.addPreView(activity, R.layout.layout_share_order).apply {
            visibility = View.INVISIBLE
        }
        preView.findViewById<TextView>(com.melvozo.business.R.id.tv_name).text = UserInfoManager.store?.shopNickName ?: UserInfoManager.store?.shopName
        // Blank or null finalTotal shows an empty string; text that parses as a number is
        // formatted by _Doubles.format with 2 as its digit argument; text that does not parse,
        // such as "abc", is shown as it is.
        preView.findViewById<TextView>(com.melvozo.business.R.id.tv_price).text = data.finalTotal?.takeIf { it.isNotBlank() }?.let { it.toDoubleOrNull()?.let { d -> _Doubles.format(d, 2, true) } ?: it } ?: ""
        val imageTarget = preView.findViewById<ImageView>(com.melvozo.business.R.id.iv_image).let {
            val image = goods?.goodsImages?.let { imgs ->
                when {
                    // A comma is checked before a semicolon, so "a.jpg,b.jpg" and "a.jpg;b.jpg"
                    // both give "a.jpg", and a string with neither mark is used whole.
                    imgs.contains(",") -> imgs.split(",")
                    imgs.contains(";") -> imgs.split(";")
                    else -> listOf(imgs)
                }.getOrNull(0)
            }
            Glide.with(it).load(image?.refererUrl()).into(it)
        }
        preView.postDelayed(object : Runnable {
            override fun run() {
                // Waits for the image as shareOrder does.
                if (imageTarget.request?.isRunning == true) {
                    preView.postDelayed(this, 100L)
                    return
                }
                // Unlike shareOrder, the full-size ARGB_8888 bitmap is passed to setThumbImage
                // without scaling.
                val bitmap = Bitmap.createBitmap(preView.measuredWidth, preView.measuredHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                preView.draw(canvas)
                msg.setThumbImage(bitmap)
                api.sendReq(req)
            }
        }, 100L)
    }

    /**
     * Large images are passed to WeChat as a file URI and small ones as inline bytes.
     */
    private fun createWXImageObject(bmp: Bitmap): WXImageObject {
        // The cache file is named after the bitmap's hashCode, so the same Bitmap instance always
        // maps to the same file name.
        val file = _FileManager.getCacheFile("${bmp.hashCode()}.png")
        return bmpToByteArray(bmp, false).let {
            // The limit is 460 * 1024 = 471040 bytes of PNG data; a 500000-byte PNG takes the file
            // branch, while a 300000-byte one is sent inline.
            if (it.size > 460 * 1024) { // 单位KB
                WXImageObject().also {
                    _Files.saveToFile(bmp, file.path)
                    val _uri = _Uris.fromFile(_app, file)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // On API 24 and above, the URI from _Uris.fromFile is given read
                        // permission for the package com.tencent.mm so that app can open the saved
                        // file.
                        _app.grantUriPermission("com.tencent.mm", _uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    it.imagePath = _uri.toString()
                }
            } else {
                WXImageObject(it)
            }
        }
    }

    /**
     * Encodes the bitmap as PNG bytes and, when needRecycle is true, recycles it after encoding.
     */
    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // PNG is lossless, so Android ignores the quality value 100.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            // Recycling happens after compress has read the pixels; a caller passing true must not
            // touch bmp afterwards.
            bmp.recycle()
        }
        val result = output.toByteArray()

        try {
            // Closing a ByteArrayOutputStream has no effect; the bytes are already copied into
            // result.
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * With a null or empty ciphertext no path is set, so the request carries only the mini-program
     * id and type.
     */
    fun gotoSchool(ciphertext: String?) {
        val req = WXLaunchMiniProgram.Req()
        // gh_ 开头的原始ID，上微信客户端查看
        req.userName = "gh_placeholder"
        // 填小程序路径
        if(!ciphertext.isNullOrEmpty()) {
            // Both the ciphertext and the target page are URL-encoded as UTF-8, so characters such
            // as + or = in the ciphertext survive as query values.
            req.path = "/pages/login/autologin/index?ciphertext=${URLEncoder.encode(ciphertext, "UTF-8")}&toPath=${URLEncoder.encode("/pages/index/index", "UTF-8")}&platformId=CHUNZHU"
        }
        // 可选打开 开发版，体验版和正式版
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        api.sendReq(req)
    }

    /**
     * Opens the same mini program straight at its index page, with no login parameters.
     */
    fun gotoSchool() {
        val req = WXLaunchMiniProgram.Req()
        // gh_ 开头的原始ID，上微信客户端查看
        req.userName = "gh_placeholder"
        // 填小程序路径
        req.path = "/pages/index/index"
        // 可选打开 开发版，体验版和正式版
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        api.sendReq(req)
    }

    /**
     * 构建分享web的transaction字符串
     *
     * @param type 分享类型
     * @return transaction字符串
     */
    private fun buildTransaction(type: String): String {
        // The type is prefixed to the current time in milliseconds, so "img" at 123 ms gives
        // "img123"; an empty type gives just "123".
        return if (TextUtils.isEmpty(type)) System.currentTimeMillis().toString() else (type + System.currentTimeMillis())
    }

    /**
     * Asks the shared api whether WeChat is installed; callers can check this before using the
     * share methods.
     */
    fun isWXAppInstalled() = api.isWXAppInstalled()
}
