/*
 * Lets the user attach payment-proof images, enter a payer name and a remark, and submit them as
 * an offline payment for one order. onCreate reads the order code and an optional earlier
 * submission. initView then builds the image grid and prefills the fields, and initRequest creates
 * the two loaders. A picked photo goes through uploadData, whose listener handles the result, and
 * the submit button validates the inputs and sends everything through submitData. The adapter's
 * list is the shared state: it starts with a single null entry for the add cell, and image paths
 * join it.
 */
package com.syrazo.nestle.ui.order

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.OfflineSubmitEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.widget.view._RecyclerView
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.internalStartActivity
import org.json.JSONArray

class OrderOfflineUploadActivity : BaseActivity() {
    private lateinit var orderCode: String
    private var offline: OfflineSubmitEntity? = null

    lateinit var adapter: _BaseRecyclerAdapter<String>
    private lateinit var uploadData: LoadData<UploadEntity>
    private lateinit var submitData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_upload)
        // The order code is required: if the extra is missing, !! throws and the screen fails to
        // open, while the submission extra is optional and only used for prefilling.
        this.orderCode = intent?.getStringExtra("JASJFSALFJSA")!!
        this.offline = intent?.getSerializableExtra("SFSAFAFS") as? OfflineSubmitEntity

        this.initView()
        this.initRequest()
    }

    private fun initRequest() {
        val activity = this
        this.submitData = LoadData<Void>(Api.OfflineUpload, this).apply {
            _setOnLoadingListener(OfflineSubmitListener(activity))
        }

        this.uploadData = LoadData<UploadEntity>(Api.UploadFile, this).apply {
            _setOnLoadingListener(OfflineUploadListener(activity))
        }
    }

    private fun initView() {
        this.findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        this.findViewById<TextView>(R.id.tv_orderCode).text = this.orderCode
        val activity = this
        // A null item stands for the "add photo" cell
        this.adapter = object : _BaseRecyclerAdapter<String>(mutableListOf<String?>(null)) {
            override fun __getItemViewType(position: Int): Int {
                // Type 1 is the add cell and type 0 an uploaded image, so a null path always
                // renders as the picker cell.
                return if (getItem(position) == null) 1 else 0
            }

            override fun getLayoutResource(viewType: Int): Int {
                return if (viewType == 1) R.layout.layout_upload_image else R.layout.layout_upload_image_pre
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String?) {
                if (getItemViewType(position) == 0) {
                    val imageView = holder.getView<ImageView>(com.melvozo.business.R.id.iv_image)
                    Glide.with(imageView)
                        .load(s?.refererUrl())
                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(6.dp()))))
                        .into(imageView)
                    holder.getView<View>(R.id.tv_remove).setOnClickListener {
                        this._removeItemToUpdate(s)
                    }
                    holder.getView<ImageView>(com.melvozo.business.R.id.iv_image).setOnClickListener {
                        // Tapping the thumbnail opens the viewer with a one-item list holding just
                        // this path.
                        internalStartActivity(
                            activity, PhotoViewActivity::class.java, arrayOf("SFSAFAFS" to arrayListOf(s))
                        )
                    }
                } else {
                    // For example, with [null, a] the size is 2 and a tap opens the picker, but
                    // with [null, a, b] the size is 3 and taps are ignored.
                    holder.rootView.setOnClickListener {
                        // Once every drawable cell is taken, a new image would get no cell.
                        if (getListData().size < 3) {
                            activity.selectPhoto()
                        }
                    }
                }
            }

            override fun getItemCount(): Int {
                // Caps the visible rows at three, so any further items in the list are never
                // drawn.
                return minOf(super.getItemCount(), 3)
            }
        }
        this.findViewById<_RecyclerView>(R.id.recyclerView).setAdapter(this.adapter)


        this.offline?.let {
            this.findViewById<EditText>(R.id.edit_name).setText(it.payer)
            this.findViewById<EditText>(R.id.edit_note).setText(it.remark)
            // Only a non-empty earlier proof is added; otherwise the grid holds just the add cell.
            if (!it.proof.isNullOrEmpty()) {
                this.adapter._addItemToUpdate(it.proof!!)
            }
        }
    }

    override fun onSelectPhotoForResult(filePath: MutableList<String>) {
        // Only the first selected path is uploaded, and any others are dropped.
        this.uploadData._refreshData(filePath.first())
    }

    override fun onClick(v: View) {
        if (v.id == com.melvozo.business.R.id.iv_image) {
            this.selectPhoto()
        } else if (v.id == com.melvozo.business.R.id.tv_submit) {
            // Null and empty entries, including the add-cell placeholder, are filtered out so only
            // real paths count toward the proof.
            val listData = this.adapter.getListData().filter { !it.isNullOrEmpty() }
            if (listData.isEmpty()) {
                showToast("请上传支付凭证")
                return
            }

            val proof = JSONArray()
            for (file in listData) {
                if (!file.isNullOrEmpty()) {
                    proof.put(file)
                }
            }

            // Proof is checked before payer, so with both missing the user sees the proof message
            // first and never the payer one.
            val payer = this.findViewById<EditText>(R.id.edit_name).text.toString()
            if (payer.isNullOrEmpty()) {
                showToast("请填写打款人")
                return
            }

            val remark = this.findViewById<EditText>(R.id.edit_note).text.toString()
            // Proof is sent as a JSONArray of path strings, and remark may be an empty string.
            val params = arrayOf(
                "orderCode" to this.orderCode,
                "payer" to payer,
                "remark" to remark,
                "proof" to proof
            )
            this.submitData._refreshData(*params)
        }
    }
}
