/*
 * Bottom-sheet form for entering the return shipment of a refund: a logistics company picked from
 * a fetched list, a tracking number, a freight amount and an optional photo. showDialog stores the
 * refund number and opens the form. The company list, the photo upload and the final submit each
 * run through their own LoadData, and their listeners write the chosen company and the uploaded
 * photo URL back into this dialog's fields. Submitting posts those fields with the refund number,
 * and on completion a confirmation dialog offers changing the logistics, viewing them or
 * contacting support.
 */
package com.syrazo.nestle.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.LogisticsCompanyEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.GlideEngine
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.utils.SandboxTransformUtils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.setOnSingleClickListener
import com.syrazo.nestle.ui.order.OrderLogisticsActivity
import com.syrazo.nestle.ui.user.KefuActivity
import java.io.File
import org.json.JSONObject
import top.zibin.luban.Luban
import top.zibin.luban.OnNewCompressListener

class AfterLogisticsUploadDialog(
    val curActivity: BaseActivity,
    val isShareOrder: Boolean = false
) : BaseDialog(curActivity), View.OnClickListener, AddressNameDialog.Callback, TwiceConfirmDialog.Callback {

    private var refundOrderSn: String? = null

    private lateinit var uploadData: LoadData<UploadEntity>
    private lateinit var nameData: LoadData<List<LogisticsCompanyEntity>>
    private lateinit var submitData: LoadData<Void>

    /**
     * The layout must be set before initView looks up its views, and all three requests are
     * created here, so every click handler can rely on the lateinit fields.
     */
    init {
        setContentView(R.layout.dialog_upload_logistics)
        _setBackgroundColor(0)
        _setGravity(Gravity.BOTTOM)
        initView()
        initRequest()
    }

    private fun initRequest() {
        // isShareOrder only picks the submit endpoint; the form and the request parameters are the
        // same for both.
        submitData = if (isShareOrder) {
            LoadData(Api.AfterUploadLogistics, curActivity)
        } else {
            LoadData(Api.AppAfterUploadLogistics, curActivity)
        }
        submitData._setOnLoadingListener(SubmitLoadingListener(this, curActivity))
        nameData = LoadData(Api.LogisticsCompany, curActivity)
        nameData._setOnLoadingListener(NameLoadingListener(this, curActivity))
        uploadData = LoadData(Api.UploadFile, curActivity)
        uploadData._setOnLoadingListener(UploadLoadingListener(this, curActivity))
    }

    private inner class NameLoadingListener(
        val dialog: AfterLogisticsUploadDialog,
        context: Context
    ) : SimpleProgressRequestListener<List<LogisticsCompanyEntity>>(context) {

        override fun onCacheSuccess(request: HttpRequest, result: IHttpResult<List<LogisticsCompanyEntity>>) {
            super.onCacheSuccess(request, result)
            // Each time the cached list arrives, a new AddressNameDialog opens, and its selection
            // comes back through onSelectCompany.
            AddressNameDialog(curActivity, result.data).apply {
                setCallback(dialog)
                show()
            }
        }

    }

    private inner class UploadLoadingListener(
        val dialog: AfterLogisticsUploadDialog,
        context: Context
    ) : SimpleProgressRequestListener<UploadEntity>(context) {

        override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
            super.__onComplete(request, result)
            // The response message, not data, is kept as the photo URL; it is sent only with the
            // next submit, and a later upload overwrites it.
            dialog.uploadImageUrl = result.message
            curActivity.showToast("上传成功")
        }

    }

    private inner class SubmitLoadingListener(
        val dialog: AfterLogisticsUploadDialog,
        context: Context
    ) : SimpleProgressRequestListener<Void>(context) {

        /**
         * The result is shown in a TwiceConfirmDialog whose left, right and bottom actions land in
         * onTwiceConfirmLeft, onTwiceConfirmRight and onTwiceConfirmBottom below.
         */
        override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
            super.__onComplete(request, result)
            TwiceConfirmDialog(
                dialog.curActivity,
                title = "已成功填写物流单号，审核通过后方可退款",
                textLeft = "更改物流",
                textRight = "查看物流",
                callback = dialog
            ).apply {
                showDialog("联系客服")
            }
        }

        /**
         * A successful submit closes the form; company and uploadImageUrl stay in this instance,
         * so reopening it through onTwiceConfirmLeft keeps the previous choices.
         */
        override fun onSuccess(request: HttpRequest, result: IHttpResult<Void>) {
            super.onSuccess(request, result)
            dialog.dismiss()
        }

    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_name).setOnSingleClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnSingleClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<View>(R.id.iv_upload).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
    }

    /**
     * refundOrderSn must be set through this method before confirming, since both the submit and
     * the logistics screen read it.
     */
    fun showDialog(refundOrderSn: String) {
        this.refundOrderSn = refundOrderSn
        show()
    }

    private var company: LogisticsCompanyEntity? = null
    private var uploadImageUrl: String? = null
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_name -> nameData._requestCache()
            // This is a single-image pick: the source is copied into the app sandbox and then
            // compressed with Luban, which skips files under the ignoreBy limit. A compression
            // error hands back a null compressed path, so the sandbox copy is uploaded instead.
            R.id.iv_upload -> PictureSelector.create(curActivity)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .setSandboxFileEngine { context, srcPath, mineType, call ->
                    call?.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType))
                }
                .setMaxSelectNum(1)
                .setCompressEngine(CompressFileEngine { context, source, call ->
                    Luban.with(context).load(source).ignoreBy(100)
                        .setCompressListener(object : OnNewCompressListener {
                            override fun onStart() {}
                            override fun onSuccess(source: String?, compressFile: File) {
                                call?.onCallback(source, compressFile.absolutePath)
                            }

                            override fun onError(source: String, e: Throwable) {
                                call?.onCallback(source, null)
                            }
                        }).launch()
                }).forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: java.util.ArrayList<LocalMedia?>) {
                        // 优先使用压缩后的路径，没有则使用沙盒路径
                        uploadData._refreshData(result.map {
                            // With setMaxSelectNum(1) the list holds at most one item; firstOrNull
                            // passes null to the upload when nothing comes back.
                            if (it?.compressPath.isNullOrEmpty()) it!!.sandboxPath else it!!.compressPath
                        }.firstOrNull())
                    }
                    override fun onCancel() {}
                })
            R.id.tv_confirm -> {
                // The company and the tracking number are required; freight may be left blank, and
                // the photo is optional.
                if (company == null) {
                    curActivity.showToast("请选择物流公司")
                    return
                }
                val code = findViewById<EditText>(R.id.edit_code).text.toString()
                if (code.isEmpty()) {
                    curActivity.showToast("请输入物流单号")
                    return
                }
                val fee = findViewById<EditText>(R.id.edit_refundFreight).text.toString()
                val logisticsInfo = JSONObject()
                logisticsInfo.put("logisticsCompanyCode", company?.code)
                logisticsInfo.put("logisticsCompanyName", company?.name)
                logisticsInfo.put("refundFreight", fee)
                // org.json drops a key whose value is null, so without an uploaded photo
                // returnLogisticsSnPhoto is left out of the object.
                logisticsInfo.put("returnLogisticsSnPhoto", uploadImageUrl)
                logisticsInfo.put("trackingCode", code)
                submitData._refreshData("refundOrderSn" to refundOrderSn, "logisticsInfo" to logisticsInfo)
            }
            R.id.tv_cancel, R.id.iv_close -> dismiss()
        }
    }

    /** The picked company is the one submitted. */
    override fun onSelectCompany(company: LogisticsCompanyEntity) {
        this.company = company
        findViewById<TextView>(R.id.tv_name).text = company.name
    }

    /** 更改物流: the form opens again for the same refund. */
    override fun onTwiceConfirmLeft() {
        // This reopens the same instance, so the earlier entries and the refund number are still
        // filled in.
        show()
    }

    /** 查看物流 */
    override fun onTwiceConfirmRight() {
        // Opens the logistics screen for the same refund, passing refundOrderSn under the extra
        // keys shown.
        Intents.internalStartActivity(curActivity, OrderLogisticsActivity::class.java, "ASDA" to "1", "JASJFSALFJSA" to refundOrderSn)
    }

    /** 联系客服 */
    override fun onTwiceConfirmBottom() {
        Intents.internalStartActivity(curActivity, KefuActivity::class.java, "SOURCE" to "售后详情")
    }
}
