package com.syrazo.nestle.ui.order

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.adapter.UploadAdapter
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AfterPreOrderEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.TTFTextView
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.entity.IdName
import com.zhusx.core.utils._Span
import com.zhusx.core.widget.view._RecyclerView
import com.zhusx.kotlin.dp

import org.json.JSONArray

class AppAfterRequestActivity : BaseActivity(){

    /**
     * Refund method code sent as "reType" on submit; initView fixes it to "1" and labels the way
     * as "仅退款", so it is never null once the screen is built.
     */
    private var reType: String? = null
    /**
     * Reason id picked in the tv_cause dialog ("1", "2" or "3"); it stays null until the user
     * picks one, and submit is refused while it is null or empty.
     */
    internal var reReason: String? = null
    /**
     * Latest pre-order entity passed to initData; null when initData got null.
     */
    private var data: AfterPreOrderEntity? = null
    private lateinit var loadData: LoadData<AfterPreOrderEntity>
    private lateinit var calcData: LoadData<String>
    private lateinit var submitData: LoadData<Void>
    private lateinit var adapter: _BaseRecyclerAdapter<AfterPreOrderEntity.Goods>
    /**
     * Order serial sent with every request on this screen; the !! in onCreate throws if the intent
     * lacks the extra, so callers must always supply it.
     */
    private lateinit var orderSn: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_after_request)
        orderSn = intent?.getStringExtra("JASJFSALFJSA")!!
        // initView must run before initRequest, so the goods adapter exists before any pre-order
        // result can reach initData.
        initView()
        initRequest()

    }

    /**
     * Builds all four loaders and their listeners before the pre-order request is fired last, so
     * calcData and the other loaders are already set when a response arrives.
     */
    private fun initRequest(){
       calcData = LoadData(Api.AppAfterCalc, this)
        calcData._setOnLoadingListener(calcLoadingListener(this))
        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(uploadLoadingListener(this))
        submitData = LoadData(Api.AppAfterCreate, this)
        submitData._setOnLoadingListener(submitLoadingListener(this))
        loadData = LoadData(Api.AppAfterPreOrder, this)
        // The pre-order listener is also given the layout_context view and the loader itself.
        loadData._setOnLoadingListener(preOrderLoadingListener(this, findViewById(R.id.layout_context), loadData))
        loadData._refreshData("orderSn" to orderSn)
    }

    /**
     * Fills the goods list and refund summary from the entity, then always asks for the
     * calculation with the same orderSn, even when data is null and nothing was filled.
     */
    internal fun initData(data: AfterPreOrderEntity?) {
        this.data = data
        data?.let {
            adapter._setItemToUpdate(it.goodsList)
            findViewById<TextView>(R.id.tv_afterCount).text = "剩余可退数量 ${it.remainingReturnableNumber}"
            // Sub-stores without buy permission see a masked amount instead of the real refund
            // value; the item price below follows the same rule.
            if (UserInfoManager.isChildStoreNoBuyPermission()) {
                findViewById<TTFTextView>(R.id.tv_afterAmount).text = "¥***"
            } else {
                findViewById<TTFTextView>(R.id.tv_afterAmount).text = formatRMB(it.refundAmount, 12)
            }
            findViewById<TextView>(R.id.tv_refundNum).text = it.remainingReturnableNumber.toString()
        }
        calcData._refreshData("orderSn" to orderSn)
    }

    /**
     * Wires clicks on the reason and submit views to this activity's onClick, and builds both list
     * adapters.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tv_cause).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        reType = "1"
        (findViewById<TextView>(R.id.tv_way)).text = "仅退款"
        (findViewById<TextView>(R.id.tv_way)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        adapter = object : _BaseRecyclerAdapter<AfterPreOrderEntity.Goods>(R.layout.item_list_app_after_request_goods) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: AfterPreOrderEntity.Goods) {
                val ivImage = holder.getView<ImageView>(R.id.iv_image)
                // Takes the first image from goodsImages, splitting on commas first, otherwise on
                // semicolons, otherwise using the whole string: "a.jpg,b.jpg" gives "a.jpg", "a;b"
                // gives "a"; a null goodsImages gives a null file.
                val file = s.goodsImages?.let {
                    when {
                        it.contains(",") -> it.split(",")
                        it.contains(";") -> it.split(";")
                        else -> arrayListOf(it)
                    }
                }?.firstOrNull()
                Glide.with(ivImage).load(file?.refererUrl())
                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp))))
                .into(ivImage)
                holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                holder.getView<TextView>(R.id.tv_attr).text = s.attrNames
                if (UserInfoManager.isChildStoreNoBuyPermission()) {
                    holder.getView<TextView>(R.id.tv_price).text =  _Span.newSpan("¥***")
                        .setTextSize(14)
                        .build()
                } else {
                    holder.getView<TextView>(R.id.tv_price).text = s.priceRetail.formatRMBPrice(14, 17)
                }
                // Shows the refundable quantity, e.g. canRefundNum 2 gives "×2".
                holder.getView<TextView>(R.id.tv_count).text = "×" + s.canRefundNum.toString()
            }

        }
        findViewById<RecyclerView>(R.id.recyclerViewGoods).adapter = adapter
        // Upload grid for proof images; tapping its add slot calls selectPhoto.
        uploadAdapter = object : UploadAdapter(3) {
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
        findViewById<_RecyclerView>(R.id.recyclerView).adapter = uploadAdapter
        findViewById<EditText>(R.id.edit_note).addTextChangedListener(noteTextWatcher(this))
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_cause -> {
                // The id of the picked row becomes reReason and its name replaces the tv_cause
                // text.
                val dataList = ArrayList<IdName>()
                dataList.add(IdName("1", "买多/买错/不想要"))
                dataList.add(IdName("2", "未使用优惠"))
                dataList.add(IdName("3", "其他"))
                DialogUtils.selectItem(this, "选择退单原因", dataList) { idName ->
                    reReason = idName.id
                    findViewById<TextView>(R.id.tv_cause).text = idName.name
                }
            }
            R.id.tv_submit -> {
                // Both guards show a toast and stop before any request is sent.
                if (reType.isNullOrEmpty()) {
                    showToast("退单方式未选择")
                    return
                }
                if (reReason.isNullOrEmpty()) {
                    showToast("退款原因未选择")
                    return
                }
                val note = findViewById<EditText>(R.id.edit_note).text.toString()
                // Only non-empty entries of uploadAdapter.listData become attachments, so ["u1",
                // ""] is sent as ["u1"].
                val array = JSONArray().apply {
                    uploadAdapter.listData.filter { it.isNullOrEmpty().not() }.forEach { put(it) }
                }
                // Sends orderSn, refund way, note, reason and the attachment array together in one
                // create request.
                submitData._refreshData(
                    "orderSn" to orderSn,
                    "reType" to reType,
                    "reNote" to note,
                    "reReason" to reReason,
                    "attachments" to array
                )
            }
        }
    }

    //上传
    internal lateinit var uploadAdapter: UploadAdapter
    private lateinit var uploadData: LoadData<UploadEntity>

    /**
     * Uploads only the first picked path; any further paths are ignored, and an empty list passes
     * null to the loader.
     */
    override fun onSelectPhotoForResult(filePath: MutableList<String>) {
        uploadData._refreshData(filePath.firstOrNull())
    }
}
