/*
 * Shows a full-screen, bottom-anchored sheet for sharing one goods item. setData fills the name,
 * price, unit and image from the goods detail, wires the share and save buttons, and starts a
 * share-info request whose result overwrites those fields and rewires the buttons with the share
 * price. requestShow fetches the QR code once over Retrofit, shows it in iv_QRCode and then shows
 * the dialog; after one success, later calls just show it. Call setData before requestShow,
 * because the QR request reads the code from the stored data.
 */
package com.belravex.store.widget.dialog

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.goods.GoodsDetailEntity
import com.belravex.store.entity.goods.GoodsShareEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.ApiService
import com.belravex.store.network.LoadData
import com.belravex.store.network.Retrofits
import com.belravex.store.network.SimpleRequestListener
import com.belravex.store.utils.WxUtils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShareGoodsDialog(activity: Activity) : BaseDialog(activity) {

    /**
     * Share-info loader for Api.ShareGoods; its listener is attached in init, and setData triggers
     * each request.
     */
    private val shareGoodsData: LoadData<GoodsShareEntity>
    /**
     * Set only by setData; requestShow reads its goodsCodeSale and sends null while it is unset.
     */
    private var data : GoodsDetailEntity?=null

    /**
     * True while a QR request is in flight, so repeated taps never start a second request.
     */
    private var isLoading = false
    /**
     * Once a QR code has loaded, requestShow shows the dialog without calling the network again.
     */
    private var isSuccess = false

    init {
        setContentView(R.layout.dialog_share_goods)
        // The window fills the screen and sits at the bottom, so the layout's own views make up
        // the visible sheet.
        window?.let {
            val attributes = it.attributes
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT
            attributes.gravity = Gravity.BOTTOM
            it.attributes = attributes
        }

        // Tapping this view closes the sheet.
        findViewById<View>(R.id.view).setOnClickListener {
            dismiss()
        }

        _setBackgroundColor(Color.TRANSPARENT)

        shareGoodsData = LoadData(Api.ShareGoods, activity)
        // Once the share info arrives, it replaces the preview built from the goods detail
        shareGoodsData._setOnLoadingListener(object :SimpleRequestListener<GoodsShareEntity>(){
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<GoodsShareEntity>) {
                result.getData()?.let { data ->
                    findViewById<TextView>(R.id.tv_name).text = data.goodsNameSale
                    findViewById<TextView>(R.id.tv_price).text = "¥${data.sharePrice}"
                    // Falls back to a fixed unit label when basicUnit is null, as setData does.
                    findViewById<TextView>(R.id.tv_unit).text = "/${data.basicUnit?:"罐装"}"
                    findViewById<ImageView>(R.id.iv_image).apply {
                        Glide.with(this)
                            .load(data.goodsSalePictureUrl)
                            .into(this)
                    }

                    // Replaces the listener set in setData, so sharing after this point sends the
                    // share price.
                    findViewById<TextView>(R.id.tv_shareWx).setOnClickListener {
                        WxUtils.shareToGoods(activity,
                            data.goodsCodeSale,data.goodsSalePictureUrl,
                            data.goodsNameSale,data.sharePrice)
                    }

                    // Renders layout_screenCapture at its current size into an ARGB_8888 bitmap
                    // and saves that bitmap. The view must already be laid out, because a zero
                    // width or height is rejected by createBitmap.
                    findViewById<TextView>(R.id.tv_save).setOnClickListener {
                        val bitmap = Bitmap.createBitmap(
                            findViewById<LinearLayout>(R.id.layout_screenCapture).width,
                            findViewById<LinearLayout>(R.id.layout_screenCapture).height,
                            Bitmap.Config.ARGB_8888
                        )
                        findViewById<LinearLayout>(R.id.layout_screenCapture).draw(Canvas(bitmap))
                        WxUtils.saveFile(activity,bitmap)
                    }
                }
            }
        })
    }

    fun setData(data: GoodsDetailEntity){
        this.data = data
        // Sends the goods code as the request parameter; the listener in init overwrites what the
        // lines below set once the reply arrives.
        shareGoodsData._refreshData("goodsCodeSale" to data.goodsCodeSale)
        findViewById<_TextView>(R.id.tv_store).text = UserInfoManager.getStore()?.name
        findViewById<TextView>(R.id.tv_name).text = data.goodsNameSale
        // For example, a showSaleTaxesPrice of 12.5 shows as "¥12.5".
        findViewById<TextView>(R.id.tv_price).text = "¥${data.showSaleTaxesPrice}"
        findViewById<TextView>(R.id.tv_unit).text = "/${data.basicUnit?:"罐装"}"
        findViewById<ImageView>(R.id.iv_image).apply {
            Glide.with(this)
                .load(data.goodsSalePictureUrlList?.firstOrNull())
                .into(this)
        }

        findViewById<TextView>(R.id.tv_shareWx).setOnClickListener {
            WxUtils.shareToGoods(getActivity(),
                data.goodsCodeSale,data.goodsSalePictureUrlList.firstOrNull(),
                data.goodsNameSale,data.showSaleTaxesPrice)
        }

        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            val bitmap = Bitmap.createBitmap(
                findViewById<LinearLayout>(R.id.layout_screenCapture).width,
                findViewById<LinearLayout>(R.id.layout_screenCapture).height,
                Bitmap.Config.ARGB_8888
            )
            findViewById<LinearLayout>(R.id.layout_screenCapture).draw(Canvas(bitmap))
            WxUtils.saveFile(getActivity(),bitmap)
        }
    }

    fun requestShow(){
        // A request is already in flight; its callback will show the dialog.
        if (isLoading) return

        if (isSuccess) {
            show()
        } else {
            isLoading = true
            val json = JSONObject()
            // The code comes from the data given to setData.
            json.put("goodsCodeSale",data?.goodsCodeSale)
            Retrofits.createApi(ApiService::class.java).getGoodsQRCode(json.toString()).enqueue(object : Callback<ResponseBody>{
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // Clearing the flag lets the next requestShow try again.
                    isLoading = false
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    isLoading = false

                    // A non-2xx reply only clears the loading flag. The dialog stays hidden and
                    // isSuccess stays false, so the next call retries.
                    if (response.isSuccessful()){
                        val byteStream = response.body()!!.byteStream()
                        val bitmap = BitmapFactory.decodeStream(byteStream)
                        Glide.with(getActivity())
                            .load(bitmap)
                            .into(findViewById<ImageView>(R.id.iv_QRCode))
                        isSuccess = true
                        show()
                    }
                }
            })
        }
    }

}
