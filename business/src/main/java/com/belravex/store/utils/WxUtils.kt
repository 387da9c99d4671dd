/*
 * Shares and saves images through ShareSDK and the WeChat open SDK. The screen-capture methods
 * draw a laid-out View into a bitmap, write it to a JPEG named by the millisecond clock, and pass
 * that path to a ShareSDK platform. The mini-program methods build a WXMiniProgramObject whose
 * path carries the current store's shopMemberId and id from UserInfoManager. For goods, coupon and
 * order shares they then place a hidden preview in the window with addPreview, poll the Glide
 * loads until they end, and draw the preview as the thumbnail before sending. The save methods
 * write to DCIM and announce each written file to the media scanner.
 */
package com.belravex.store.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.moments.WechatMoments

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.belravex.store.Constant
import com.belravex.store.R
import com.belravex.store.manager.UserInfoManager
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zhusx.core.utils._Files

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

/**
 * Holds no state of its own; each WeChat method creates its own API instance from WXAPIFactory on
 * every call.
 */
object WxUtils {

    /**
     * The view must already be laid out, because a zero width or height makes Bitmap.createBitmap
     * throw IllegalArgumentException. Here name picks the ShareSDK platform, and title and text
     * are set only when a store is present.
     */
    fun shareStoreImage(activity: Activity, screenCapture: View, name: String) {
        val bitmap = Bitmap.createBitmap(screenCapture.width, screenCapture.height, Bitmap.Config.ARGB_8888)
        // Drawing onto a Canvas backed by the bitmap renders the view and its children as they
        // currently stand.
        screenCapture.draw(Canvas(bitmap))

        // The name comes from the millisecond clock, so captures taken in different milliseconds
        // never overwrite one another.
        val file = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            System.currentTimeMillis().toString() + ".jpg"
        )
        _Files.saveToFile(bitmap, file.path)

        // With no store in UserInfoManager, the share goes out with no title or text.
        val params = Platform.ShareParams()
        UserInfoManager.getStore()?.let {
            params.setTitle(it.name)
            params.setText(it.briefIntroduction)
        }
        params.setShareType(Platform.SHARE_IMAGE)
        params.setImagePath(file.path)
        ShareSDK.getPlatform(name).share(params)
    }

    /**
     * Shares an existing file as it is, with no title or text, to the platform named by name.
     */
    fun shareImage(activity: Activity, name: String, imageFile: File) {
        val params = Platform.ShareParams()
        params.setShareType(Platform.SHARE_IMAGE)
        params.setImagePath(imageFile.path)
        ShareSDK.getPlatform(name).share(params)
    }

    /**
     * Same capture as shareStoreImage, but the file goes to the app's external cache directory,
     * the target is always WeChat Moments, and name becomes the title.
     */
    fun shareImageToCircle(activity: Activity, screenCapture: View, name: String) {
        val bitmap = Bitmap.createBitmap(screenCapture.width, screenCapture.height, Bitmap.Config.ARGB_8888)
        screenCapture.draw(Canvas(bitmap))

        val file = File(
            activity.externalCacheDir,
            System.currentTimeMillis().toString() + ".jpg"
        )
        _Files.saveToFile(bitmap, file.path)

        val params = Platform.ShareParams()
        params.setTitle(name)
        params.setShareType(Platform.SHARE_IMAGE)
        params.setImagePath(file.path)
        ShareSDK.getPlatform(WechatMoments.NAME).share(params)
    }

    /**
     * The caller's name serves as both title and text for a Moments image share.
     */
    fun shareToCircle(name: String, file: File) {
        val params = Platform.ShareParams()
        params.setTitle(name)
        params.setText(name)
        params.setShareType(Platform.SHARE_IMAGE)
        params.setImagePath(file.path)
        ShareSDK.getPlatform(WechatMoments.NAME).share(params)
    }


    /**
     * Sends a mini-program card for the store's home page into a chat; the given bitmap is the
     * thumbnail.
     */
    fun shareToStore(activity: Activity, resBitmap: Bitmap) {
        val iwxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID")

        val programObject = WXMiniProgramObject()
        programObject.webpageUrl = "http://www.qq.com" // 兼容低版本的网页链接
        programObject.miniprogramType = Constant.miniProgramType// 正式版:0，测试版:1，体验版:2
        programObject.userName = Constant.WX_XCX_OPEN                     // 小程序原始id
        // String concatenation turns a null into "null": a store with shopMemberId 12 and id 34
        // gives "pages/index/main?shopMemberId=12&smallShopId=34", and with no store both values
        // read "null".
        programObject.path = "pages/index/main?shopMemberId=" + UserInfoManager.getStore()?.shopMemberId + "&smallShopId=" + UserInfoManager.getStore()?.id          //小程序页面路径
        val message = WXMediaMessage(programObject)
        message.title = UserInfoManager.getStore()?.name
        message.setThumbImage(resBitmap)
        val req = SendMessageToWX.Req()
        // buildTransaction("webpage") returns "webpage" followed by the current milliseconds.
        req.transaction = buildTransaction("webpage")
        req.message = message
        req.scene = SendMessageToWX.Req.WXSceneSession//目前只支持会话
        iwxapi.sendReq(req)
    }

    /**
     * The request is built at once, but its thumbnail is added and sendReq runs later in a posted
     * runnable, after this method has returned.
     */
    fun shareToGoods(activity: Activity, goodsCode: String, goodsImage: String?, goodsName: String, price: String?) {
        val iwxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID")

        val programObject = WXMiniProgramObject()
        programObject.webpageUrl = "http://www.qq.com" // 兼容低版本的网页链接
        programObject.miniprogramType = Constant.miniProgramType// 正式版:0，测试版:1，体验版:2
        programObject.userName = Constant.WX_XCX_OPEN                     // 小程序原始id
        // goodsCode is appended as goodsCodeSale after the store's two ids.
        programObject.path = "pages/goods/goodsDetail/goodsDetailMain?shopMemberId=" + UserInfoManager.getStore()?.shopMemberId + "&smallShopId=" + UserInfoManager.getStore()?.id + "&goodsCodeSale=" + goodsCode          //小程序页面路径
        val message = WXMediaMessage(programObject)
        message.title = "为您推荐$goodsName"

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = message
        req.scene = SendMessageToWX.Req.WXSceneSession//目前只支持会话

        // The preview sits behind the window content and is invisible, so it gets laid out but is
        // never seen.
        val view = addPreview(activity, R.layout.layout_share_wx_goods)
        val preImage = view.findViewById<ImageView>(R.id.iv_preImage)
        // into returns the target whose request is polled below to decide when the image is ready.
        val imageTarget = Glide.with(preImage).load(goodsImage).into(preImage)
        val preName = view.findViewById<TextView>(R.id.tv_preName)
        preName.text = UserInfoManager.getStore()?.name
        val preHeader = view.findViewById<CircleImageView>(R.id.iv_preHeader)
        val headUrl = UserInfoManager.getStore()?.headUrl
        val headerTarget = Glide.with(preHeader).load(headUrl).into(preHeader)
        val prePrice = view.findViewById<TextView>(R.id.tv_prePrice)
        // A null price shows only the currency sign.
        prePrice.text = "¥${price ?: ""}"

        // Waits 100 ms so layout has run, and then 100 ms more while a Glide load above still
        // runs, so the snapshot holds the images. A failed or cleared load is drawn without its
        // image.
        view.postDelayed(object : Runnable {
            override fun run() {
                // A null request counts as finished, so the snapshot goes ahead.
                if (imageTarget.request?.isRunning == true || headerTarget.request?.isRunning == true) {
                    view.postDelayed(this, 100)
                    return
                }
                // Measured size comes from the layout pass that the delay waits for; ARGB_4444
                // uses two bytes per pixel, half of ARGB_8888.
                val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_4444)
                view.draw(Canvas(bitmap))
                message.setThumbImage(defaultCompress(bitmap))
                // The preview stays in the decor view after sending; the next addPreview call with
                // the same layout replaces it.
                iwxapi.sendReq(req)
            }
        }, 100)
    }

    /**
     * A null bonusId becomes "bonusId=null" in the path; price is shown exactly as given, without
     * the currency sign that shareToGoods adds.
     */
    fun shareToCoupon(activity: Activity, bonusId: String?, price: String?, desc: String?) {
        val iwxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID")

        val programObject = WXMiniProgramObject()
        programObject.webpageUrl = "http://www.qq.com" // 兼容低版本的网页链接
        programObject.miniprogramType = Constant.miniProgramType// 正式版:0，测试版:1，体验版:2
        programObject.userName = Constant.WX_XCX_OPEN                     // 小程序原始id
        // The coupon page receives both store ids first, then bonusId.
        programObject.path = "pages/mine/shareCoupon/shareCouponMain?shopMemberId=" + UserInfoManager.getStore()?.shopMemberId + "&smallShopId=" + UserInfoManager.getStore()?.id + "&bonusId=" + bonusId          //小程序页面路径
        val message = WXMediaMessage(programObject)
        message.title = "好友分享给你一个优惠券，点击马上领取"

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = message
        req.scene = SendMessageToWX.Req.WXSceneSession//目前只支持会话

        val view = addPreview(activity, R.layout.layout_share_wx_coupon)
        val preHeader = view.findViewById<CircleImageView>(R.id.iv_preHeader)
        val headUrl = UserInfoManager.getStore()?.headUrl
        val headerTarget = Glide.with(preHeader).load(headUrl).into(preHeader)
        val preName = view.findViewById<TextView>(R.id.tv_preName)
        preName.text = UserInfoManager.getStore()?.name
        val prePrice = view.findViewById<TextView>(R.id.tv_prePrice)
        prePrice.text = price
        val preDesc = view.findViewById<TextView>(R.id.tv_preDesc)
        preDesc.text = desc

        // Runs on the next main-loop message, and then 100 ms later while the header still loads,
        // so the snapshot holds it. A failed or cleared load is drawn without it.
        view.post(object : Runnable {
            // Only the header image is awaited, because this layout has no product image.
            override fun run() {
                if (headerTarget.request?.isRunning == true) {
                    view.postDelayed(this, 100)
                    return
                }
                // Drawn at ARGB_4444 and passed through defaultCompress before it becomes the
                // thumbnail, as in shareToGoods.
                val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_4444)
                view.draw(Canvas(bitmap))
                message.setThumbImage(defaultCompress(bitmap))
                iwxapi.sendReq(req)
            }
        })

    }

    /**
     * Reuses the goods preview layout and shows payPrice after the currency sign.
     */
    fun shareToOrder(activity: Activity, orderSn: String, goodsImage: String?, payPrice: String) {
        val iwxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID")

        val programObject = WXMiniProgramObject()
        programObject.webpageUrl = "http://www.qq.com" // 兼容低版本的网页链接
        programObject.miniprogramType = Constant.miniProgramType// 正式版:0，测试版:1，体验版:2
        programObject.userName = Constant.WX_XCX_OPEN                     // 小程序原始id
        // Here orderSn comes first in the query, ahead of the store ids.
        programObject.path = "pages/deal/shareOrder/shareOrderMain?orderSn=" + orderSn + "&shopMemberId=" + UserInfoManager.getStore()?.shopMemberId + "&smallShopId=" + UserInfoManager.getStore()?.id      //小程序页面路径
        val message = WXMediaMessage(programObject)
        message.title = "您有一个待付款订单，请尽快确认支付"

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = message
        req.scene = SendMessageToWX.Req.WXSceneSession//目前只支持会话

        val view = addPreview(activity, R.layout.layout_share_wx_goods)
        val preImage = view.findViewById<ImageView>(R.id.iv_preImage)
        val imageTarget = Glide.with(preImage).load(goodsImage).into(preImage)
        val preName = view.findViewById<TextView>(R.id.tv_preName)
        preName.text = UserInfoManager.getStore()?.name
        val preHeader = view.findViewById<CircleImageView>(R.id.iv_preHeader)
        val headUrl = UserInfoManager.getStore()?.headUrl
        val headerTarget = Glide.with(preHeader).load(headUrl).into(preHeader)
        val prePrice = view.findViewById<TextView>(R.id.tv_prePrice)
        prePrice.text = "¥$payPrice"

        view.postDelayed(object : Runnable {
            override fun run() {
                // Waits for the images as shareToGoods does.
                if (imageTarget.request?.isRunning == true || headerTarget.request?.isRunning == true) {
                    view.postDelayed(this, 100)
                    return
                }
                // Unlike the goods and coupon shares, the snapshot is drawn at ARGB_8888 and set
                // as the thumbnail directly, without defaultCompress.
                val bitmap = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                message.setThumbImage(bitmap)
                iwxapi.sendReq(req)
            }
        }, 100)
    }

    /**
     * 进入我的小店
     */
    fun gotoMyStore(activity: Activity) {
        // Opens the mini program directly instead of sending a card, on the same home-page path
        // that shareToStore uses.
        val iwxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID")
        val req = WXLaunchMiniProgram.Req()
        req.userName = Constant.WX_XCX_OPEN // 填小程序原始id
        req.path = "pages/index/main?shopMemberId=" + UserInfoManager.getStore()?.shopMemberId + "&smallShopId=" + UserInfoManager.getStore()?.id          //拉起小程序页面的可带参路径
        req.miniprogramType = Constant.miniProgramType
        iwxapi.sendReq(req)

    }

    /**
     * Starts the WeChat launcher activity by explicit component; when it can't be found the
     * exception is only printed, and the user sees nothing.
     */
    fun openWx(activity: Activity) {
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            val cmp = ComponentName(
                "com.tencent.mm", "com.tencent.mm.ui.LauncherUI"
            )
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            // NEW_TASK lets WeChat open in its own task, not on top of this app's stack.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.component = cmp
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * The name comes from the URL's hashCode, so the same URL always maps to the same file; for
     * example "a" hashes to 97 and gives "97.jpg", and a negative hash keeps its minus sign.
     */
    fun saveFile(activity: Activity, imageUrl: String) {
        val file = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
            imageUrl.hashCode().toString() + ".jpg"
        )
        // An existing file only triggers the toast; nothing is downloaded again.
        if (file.exists()) {
            val toast = Toast.makeText(activity, "已保存在:" + file.path, Toast.LENGTH_SHORT)
            toast.show()
        } else {
            // Glide loads asynchronously and calls back on the main thread, so the activity is
            // used after this method returns.
            Glide.with(activity).asBitmap().load(imageUrl)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Broadcast and toast follow only when the write succeeds; a failed write
                        // stays silent.
                        if (_Files.saveToFile(resource, file.path)) {
                            activity.sendBroadcast(
                                Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(file)
                                )
                            )
                            val toast = Toast.makeText(activity, "已保存到:" + file.path, Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    }

                    // A failed load does nothing: no file and no toast.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                    }
                })
        }
    }

    /**
     * Every call writes a new file named by the millisecond clock, with no check for an earlier
     * copy.
     */
    fun saveFile(activity: Activity, bitmap: Bitmap) {
        val file = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
            System.currentTimeMillis().toString() + ".jpg"
        )
        // The broadcast and toast follow only a successful write.
        if (_Files.saveToFile(bitmap, file.path)) {
            // The scan broadcast asks the media scanner to index the file so gallery apps can list
            // it.
            activity.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)
                )
            )
            val toast = Toast.makeText(activity, "已保存到:" + file.path, Toast.LENGTH_SHORT)
            toast.show()
        }
    }


    /**
     * An empty type gives the bare millisecond count; otherwise the type is prefixed, such as
     * "webpage" plus the milliseconds.
     */
    private fun buildTransaction(type: String): String {
        return if (TextUtils.isEmpty(type)) System.currentTimeMillis().toString() else type + System.currentTimeMillis();
    }

    /**
     * Assumes the decor view is a FrameLayout; any other type makes the cast throw
     * ClassCastException.
     */
    private fun addPreview(activity: Activity, layoutId: Int): View {
        val window = activity.window
        val layout = window.decorView as FrameLayout
        // Passing the decor view as parent, with attach false, gives the root its layout params
        // without adding it yet.
        val view: View = LayoutInflater.from(activity).inflate(layoutId, layout, false)
        // A root without an id takes the layout id, so a later call with the same layout can find
        // this view and replace it.
        if (view.id == View.NO_ID) {
            view.id = layoutId
        }
        val old = layout.findViewById<View>(view.id)
        if (old != null) {
            layout.removeView(old)
        }
        // Index 0 puts the preview beneath the existing content.
        layout.addView(view, 0)
        // INVISIBLE, not GONE, so the view is still measured and laid out, and its measuredWidth
        // and measuredHeight are valid for the snapshot.
        view.visibility = View.INVISIBLE
        return view
    }
}
