/*
 * Runs the screen for an after-sales request on one order line: it loads the line's refundable
 * data, lets the user pick a refund way, a reason, a quantity and photos, then submits. After
 * onCreate, four LoadData objects drive the flow: loadData fetches the line, initData fills the
 * views from it, calcData re-prices the amount whenever the quantity changes, and submitData sends
 * the request. The fields reType, reReason, wayItem and data are the state shared by the click
 * handlers. setReType is the only place that changes reType, and it also toggles which quantity
 * and upload widgets are visible. Photos go through uploadData, and each returned URL goes either
 * to the proof dialog or to the inline adapter.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.adapter.UploadAdapter
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AfterPreOrderEntity
import com.syrazo.nestle.entity.ItemData
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.TTFTextView
import com.syrazo.nestle.widget.dialog.AfterUploadPhotoDialog
import com.zhusx.core.entity.IdName
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Span
import com.zhusx.core.widget.view._ImageView
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.core.widget.view._RecyclerView
import com.zhusx.kotlin.dp
import org.json.JSONArray
import org.json.JSONObject

class AfterRequestActivity : BaseActivity() {


    /**
     * Read once in onCreate and sent with every load, calc and submit request.
     */
    private lateinit var orderSn: String

    /**
     * Changed only through setReType, which also clears reReason when the value changes; it stays
     * null until a way is picked or the order status is "30".
     */
    private var reType: String? = null //1.退款 2.退货退款 ;

    /**
     * The upload result is routed by whether uploadDialog is showing at completion time.
     */
    private lateinit var uploadData: LoadData<UploadEntity>
    /**
     * The result replaces the amount text that initData first set from paymentAmount.
     */
    private lateinit var calcData: LoadData<String>
    /**
     * Cached by initData; the stepper and submit read goodsId, canRefundNum and orderStatus from
     * it.
     */
    private var data: AfterPreOrderEntity? = null
    private lateinit var submitData: LoadData<Void>

    //数据详情
    private lateinit var loadData: LoadData<AfterPreOrderEntity>

    /**
     * The extra must be present: the !! throws a NullPointerException before any view is set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_after_request)
        orderSn = intent?.getStringExtra("JASJFSALFJSA")!!
        // initView must run first, because it assigns the lateinit uploadDialog and uploadAdapter
        // that the upload listener uses.
        initView()
        initRequest()
    }

    private fun initRequest() {
        uploadData = LoadData<UploadEntity>(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                // While the dialog is open the URL becomes a proof in the dialog; otherwise it is
                // inserted at position 0 of the inline attachment adapter.
                if (uploadDialog.isShowing) {
                    uploadDialog.addImageForCurrentAdapter(result.data.fileUrl)
                } else {
                    uploadAdapter._addItemToUpdate(0, result.data.fileUrl)
                }
            }
        })

        calcData = LoadData<String>(Api.AfterCalc, this)
        calcData._setOnLoadingListener(object : SimpleProgressRequestListener<String>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<String>) {
                // The returned string is shown as received with a currency sign; no local
                // formatting is applied.
                findViewById<TTFTextView>(R.id.tv_afterAmount).text = "¥" + result.data
            }
        })

        submitData = LoadData(Api.AfterCreate, this)
        submitData._setOnLoadingListener(AfterCreateRequestListener(this))

        loadData = LoadData(Api.AfterPreOrder, this)
        // The listener gets the activity, the content layout and its own LoadData; the initial
        // load with orderSn is started right after.
        loadData._setOnLoadingListener(AfterPreOrderRequestListener(this, findViewById(R.id.layout_context), loadData))

        //初始化
        loadData._refreshData("orderSn" to orderSn)
    }


    /**
     * Stores data even when it is null; in that case the view filling and the reType preset are
     * skipped, but the calc request is still sent with null goodsId and reNum.
     */
    fun initData(data: AfterPreOrderEntity?) {
        this.data = data
        data?.let { data ->
            findViewById<ImageView>(R.id.iv_image).apply {
                Glide.with(this)
                    .load(data.goodsImages?.let {
                        // A comma list is split first, then a semicolon list; otherwise the whole
                        // string is one entry. For example, "a.jpg,b.jpg" loads "a.jpg" through
                        // refererUrl. A null goodsImages leads to loading null.
                        when {
                            it.contains(",") -> {
                                it.split(",")
                            }
                            it.contains(";") -> {
                                it.split(";")
                            }
                            else -> {
                                arrayListOf(it)
                            }
                        }
                    }?.firstOrNull()?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp))))
                    .into(this)
            }
            findViewById<TextView>(R.id.tv_name).text = data.goodsName
            findViewById<TextView>(R.id.tv_attr).text = data.attrNames
            findViewById<TTFTextView>(R.id.tv_price).text = data.priceRetail.formatRMBPrice(14, 17)
            // canRefundNum seeds the quantity label, the remaining count and both refund counters,
            // so the stepper starts at the maximum.
            findViewById<TextView>(R.id.tv_count).text = "×" + data.canRefundNum

            findViewById<TextView>(R.id.tv_afterCount).text = "剩余可退数量 " + data.canRefundNum


            findViewById<TTFTextView>(R.id.tv_afterAmount).text = data.paymentAmount.formatRMB(12)

            findViewById<TextView>(R.id.tv_refundNum).text = "${data.canRefundNum}"
            findViewById<TextView>(R.id.tv_refundNum2).text = "${data.canRefundNum}"

            // With nothing left to refund, the screen closes with RESULT_OK. The return skips the
            // reType preset and the calc request.
            if (data.canRefundNum == 0) {
                showToast("可售后商品数量为 0")
                setResult(Activity.RESULT_OK)
                finish()
                return
            }

        }
        // For status "30" the way is fixed to type "1" at once; for other statuses it stays unset
        // until the user picks one.
        if (data?.orderStatus == "30") {
            setReType("1")
        }

        // The first price calc uses the full canRefundNum as reNum, matching the counter values
        // just set.
        calcData._refreshData("orderSn" to orderSn, "goodsList" to JSONArray().apply {
            put(JSONObject().apply {
                put("goodsId", data?.goodsId)
                put("reNum", data?.canRefundNum)
            })
        })
    }

    /**
     * The activity is the click listener for all six views, and onClick dispatches on the view id.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tv_upload).setOnClickListener(this)
        findViewById<_ImageView>(R.id.iv_del).setOnClickListener(this)
        findViewById<_ImageView>(R.id.iv_add).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_way).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cause).setOnClickListener(this)
        uploadDialog = AfterUploadPhotoDialog(this)
        // The callback only relabels the upload button; submit reads the proofs directly from the
        // dialog.
        uploadDialog._setOnCallBackListener { view, obj ->
            findViewById<TextView>(R.id.tv_upload).text = "修改凭证"
        }


        uploadAdapter = object : UploadAdapter(3) {
            // Delegates to selectPhoto; the chosen file comes back through onSelectPhotoForResult
            // and then through uploadData.
            override fun onSelectPhoto() {
                selectPhoto()
            }

            override fun getDefaultLayoutRes(): Int {
                return R.layout.layout_upload_dash_image
            }

            override fun getDefaultPreLayoutRes(): Int {
                return R.layout.layout_upload_dash_image_pre
            }
        }

        findViewById<_RecyclerView>(R.id.recyclerView).apply {
            adapter = uploadAdapter
        }

        findViewById<EditText>(R.id.edit_note).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The counter shows the current length in the default font colour, followed by
                // "/200".
                findViewById<TextView>(R.id.tv_currentNum).text = _Span.newSpan(s?.length.toString()).setTextColor(resources.getColor(R.color.font_default)).append("/200").build()
            }
        })

    }


    /**
     * Kept so the way dialog can show the current choice as selected.
     */
    private var wayItem: ItemData? = null
    private var reReason: String? = null
    private lateinit var uploadDialog: AfterUploadPhotoDialog

    lateinit var uploadAdapter: UploadAdapter


    /**
     * The stepper only updates tv_refundNum and re-runs the calc; tv_refundNum2 keeps the value
     * initData set.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_del -> {
                (findViewById<TextView>(R.id.tv_refundNum).text.toString().toIntOrNull() ?: 1).let {
                    if (it == 1) {
                        return
                    }
                    findViewById<TextView>(R.id.tv_refundNum).text = "${(it - 1)}"
                    calcData._refreshData("orderSn" to orderSn, "goodsList" to JSONArray().apply {
                        put(JSONObject().apply {
                            put("goodsId", data?.goodsId)
                            put("reNum", (it - 1))
                        })
                    })
                }
            }
            R.id.iv_add -> {
                (findViewById<TextView>(R.id.tv_refundNum).text.toString().toIntOrNull() ?: 1).let {
                    // Capped at canRefundNum. For example, with canRefundNum 2 and 2 shown,
                    // nothing changes. The !! throws if data was never set.
                    if (it + 1 > data!!.canRefundNum) {
                        return
                    }
                    findViewById<TextView>(R.id.tv_refundNum).text = "${(it + 1)}"
                    calcData._refreshData("orderSn" to orderSn, "goodsList" to JSONArray().apply {
                        put(JSONObject().apply {
                            put("goodsId", data?.goodsId)
                            put("reNum", it + 1)
                        })
                    })
                }
            }
            R.id.tv_way -> {
                ArrayList<ItemData>().apply {
                    // Both lists use id "1" with different labels, so setReType relabels tv_way
                    // from orderStatus rather than from the chosen item.
                    if (data?.orderStatus == "30") {
                        add(ItemData("1", "仅退款", "未收到货，或与客服协商不用退回只退款"))
                    } else {
                        add(ItemData("1", "赔付退款", "货已发出需申请售后"))
                        add(ItemData("2", "退货退款", "与客服协商补偿保留货品"))
                    }
                }.let {
                    DialogUtils.selectItem2(this, "选择退单方式", it, wayItem) {
                        wayItem = it
                        setReType(it.id)
                    }
                }
            }
            R.id.tv_cause -> {
                // The reason list depends on the way. Ids are listed in display order, not in
                // numeric order, and the stored reReason is the id.
                when (reType ?: "") {
                    "1" -> {
                        ArrayList<IdName>().apply {
                            add(IdName("1", "买多/买错/不想要"))
                            add(IdName("2", "未使用优惠"))
                            add(IdName("3", "其他"))
                        }.let {
                            DialogUtils.selectItem(this, "选择退单原因", it) {
                                this.reReason = it.id
                                findViewById<TextView>(R.id.tv_cause).text = it.name
                            }
                        }
                    }
                    "2" -> {
                        ArrayList<IdName>().apply {
                            add(IdName("1", "买多/买错/不想要"))
                            add(IdName("8", "变形、破损"))
                            add(IdName("7", "爆罐、泄露"))
                            add(IdName("4", "商品数量不足"))
                            add(IdName("5", "商品发错货"))
                            add(IdName("6", "价格过高"))
                            add(IdName("2", "未使用优惠"))
                            add(IdName("3", "其他"))
                        }.let {
                            DialogUtils.selectItem(this, "选择退单原因", it) {
                                this.reReason = it.id
                                findViewById<TextView>(R.id.tv_cause).text = it.name
                            }
                        }
                    }
                    else -> {
                        showToast("请选择退单方式")
                    }
                }
            }
            R.id.tv_submit -> {
                // The way is checked before the reason, so only one toast shows at a time.
                if (reType.isNullOrEmpty()) {
                    showToast("退单方式未选择")
                    return
                }
                if (reReason.isNullOrEmpty()) {
                    showToast("退款原因未选择")
                    return
                }
                // These locals shadow the fields, so the payload is built from fixed values; the
                // branch below still tests this.reType.
                val orderSn = orderSn
                val goodsList = JSONArray()
                goodsList.put(JSONObject().apply {
                    put("goodsId", data?.goodsId)
                })
                val reType = reType
                var reNum: String
                val attachments: JSONArray?
                val proofs: JSONArray?
                if (this.reType == "1") {
                    // For type "1", proofs are required only when the status is not "30".
                    // Attachments are the adapter's non-empty entries, and the count comes from
                    // tv_refundNum2, which holds canRefundNum.
                    if (data?.orderStatus != "30") {
                        proofs = uploadDialog.proofs
                        if (proofs == null) {
                            showToast("请上传凭证")
                            return
                        }
                    } else {
                        proofs = null
                    }
                    attachments = JSONArray()
                    uploadAdapter.listData.filter { !it.isNullOrEmpty() }.forEach {
                        attachments.put(it)
                    }
                    reNum = findViewById<TextView>(R.id.tv_refundNum2).text.toString()
                    goodsList.getJSONObject(0).put("reNum", reNum)
                } else {
                    // For type "2", proofs are always required, the count comes from the stepper's
                    // tv_refundNum, and attachments are sent as null.
                    proofs = uploadDialog.proofs
                    if (proofs == null) {
                        showToast("请上传凭证")
                        return
                    }
                    reNum = findViewById<TextView>(R.id.tv_refundNum).text.toString()
                    goodsList.getJSONObject(0).put("reNum", reNum)
                    attachments = null
                }
                val reNote = findViewById<EditText>(R.id.edit_note).text.toString()
                // reNum is sent as the string text of the label, not as a number.
                submitData._refreshData(
                        "orderSn" to orderSn, "goodsList" to goodsList, "reType" to reType,
                        "reNote" to reNote, "reReason" to reReason,
                        "attachments" to attachments, "proofs" to proofs
                )
            }
            R.id.tv_upload -> {
                uploadDialog.show()
            }
        }
    }

    /**
     * Switching to a different way clears the reason and its label; picking the same way again
     * keeps them. Values other than "1" and "2" change nothing.
     */
    fun setReType(reType: String) {
        if (reType == "1") {
            if (this.reType != "1") {
                reReason = null
                findViewById<TextView>(R.id.tv_cause).text = ""
            }
            this.reType = "1"
            // Status "30" hides the proof upload, because submit does not require proofs there.
            if (data?.orderStatus == "30") {
                findViewById<TextView>(R.id.tv_way).text = "仅退款"
                findViewById<LinearLayout>(R.id.layout_upload).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_way).text = "赔付退款"
                findViewById<LinearLayout>(R.id.layout_upload).visibility = View.VISIBLE
            }
            findViewById<_RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            // Type "1" shows a fixed count and the inline attachments; type "2" shows the stepper
            // and hides the attachments.
            findViewById<_LinearLayout>(R.id.layout_refundNum).visibility = View.GONE
            findViewById<TextView>(R.id.tv_refundNum2).visibility = View.VISIBLE
        } else if (reType == "2") {
            if (this.reType != "2") {
                reReason = null
                findViewById<TextView>(R.id.tv_cause).text = ""
            }
            this.reType = "2"
            findViewById<TextView>(R.id.tv_way).text = "退货退款"
            findViewById<LinearLayout>(R.id.layout_upload).visibility = View.VISIBLE
            findViewById<_RecyclerView>(R.id.recyclerView).visibility = View.GONE
            findViewById<_LinearLayout>(R.id.layout_refundNum).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_refundNum2).visibility = View.GONE
        }
    }

    override fun onSelectPhotoForResult(filePath: MutableList<String>) {

        // Only the first path is uploaded; an empty list passes null.
        uploadData._refreshData(filePath.firstOrNull())
    }

}
