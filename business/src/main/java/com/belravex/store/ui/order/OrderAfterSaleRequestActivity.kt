/*
 * Runs the screen for applying for after-sale service on one order. It loads the order's goods,
 * lets the user set quantities and a cause per item, collects photos in eight sections and submits
 * everything in one request. Picking a cause in any goods row sets the shared type field, and
 * through resetUploadPhoto that decides which sections show and which ones onClick requires. Each
 * picked photo is uploaded at once, and its returned URL is inserted into that section's adapter.
 * onClick later reads those URLs back out as attachments.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.OrderAfterRequestEntity
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.common.PhotoViewActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Uris
import com.zhusx.core.widget.view._RecyclerView
import com.zhusx.core.widget.view._TextView
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.min

class OrderAfterSaleRequestActivity : BaseActivity() {

    /**
     * Posts the whole application. On completion it shows the server message, sets RESULT_OK and
     * closes the screen.
     */
    private lateinit var submitData: LoadData<Any>
    /**
     * Null until the goods load completes. onClick reads goodsList from it, including the counts
     * and causes that the row listeners set on these same Goods objects.
     */
    private var data: OrderAfterRequestEntity? = null
    private lateinit var loadData: LoadData<OrderAfterRequestEntity>
    /**
     * Each request carries one picked file. Only the first returned entity's url is used.
     */
    private lateinit var uploadData: LoadData<List<UploadEntity>>
    /**
     * Section index (0–7) of the upload button tapped last. It is set before selectPhoto so the
     * picked file can be routed to that section.
     */
    private var selectIndex: Int = 0
    /**
     * Section that the in-flight upload belongs to. It is copied from selectIndex when the upload
     * starts, and the completion callback inserts into this section.
     */
    private var uploadIndex: Int = 0
    private lateinit var orderSn: String
    private lateinit var retType : String

    /**
     * Indexed by section index. Each attachment takes typeNames[index] as its name and index + 1
     * as its type.
     */
    private val typeNames = arrayOf("快递面单照", "快递外箱整体照", "装箱清单", "所有商品和包装箱合照",
            "包裹开箱照", "问题商品细节照", "问题商品PICC溯", "产品条码、批次号")

    /**
     * One adapter per photo section, all filled by initView. Later code dereferences them with !!,
     * so every slot must be filled before any photo or submit action.
     */
    private var photosAdapters = arrayOfNulls<_BaseRecyclerAdapter<String>>(8)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_after_request)
        // Keys the goods load and is sent back as orderSubNo on submit.
        orderSn = intent.getStringExtra("EXTRA-ID")
        // Not used locally. It is passed through unchanged as the retType submit parameter.
        retType = intent.getStringExtra("123123")

        initView()
        initRequest()
    }

    private fun initRequest() {
        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<UploadEntity>>(this) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<UploadEntity>>) {
                // An empty result adds nothing to the section.
                val firstOrNull = result.data.firstOrNull()
                if (firstOrNull != null)
                    // Inserting at position 1 keeps the sample first and the null upload button
                    // last. [null, null] becomes [null, url, null], and a second upload gives
                    // [null, url2, url1, null], newest first.
                    photosAdapters[uploadIndex]!!._addItemToUpdate(1, firstOrNull.url)
            }

        })

        submitData = LoadData(Api.ApplyOrderAfter, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Any>(this) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<Any>) {
                showToast(result.message)
                setResult(Activity.RESULT_OK)
                finish()
            }

        })

        loadData = LoadData(Api.OrderAfterRequest, this)
        val layoutContext = findViewById<NestedScrollView>(R.id.layout_context)
        // The completed result goes to initData, which stores the entity and builds the goods
        // rows.
        loadData._setOnLoadingListener(object : LoadingHelper<OrderAfterRequestEntity>(layoutContext, loadData) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<OrderAfterRequestEntity>) {
                initData(result.data)
            }

        })
        // The goods list stays empty, and data stays null, until this load completes.
        loadData._refreshData("orderSn" to orderSn)
    }

    private fun initData(data: OrderAfterRequestEntity) {
        // Stored so onClick can build the goods part of the request from the same objects the rows
        // mutate.
        this.data = data

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = object : _BaseRecyclerAdapter<OrderAfterRequestEntity.Goods>(R.layout.item_list_after_goods, data.goodsList) {

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OrderAfterRequestEntity.Goods) {
                Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(s.thumbImgUrl).into(holder.getView<ImageView>(R.id.iv_image))
                holder.getView<TextView>(R.id.tv_name).text = s.goodsNameSale
                holder.getView<TextView>(R.id.tv_count).text = s.count.toString()
                holder.getView<View>(R.id.iv_del).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Count never goes below 0. Rows at 0 are skipped on submit even if a
                        // cause is set.
                        if (s.count > 0) {
                            s.count--
                            holder.getView<TextView>(R.id.tv_count).text = s.count.toString()
                        }
                    }

                })
                holder.getView<View>(R.id.iv_add).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Count never exceeds the item's maxApplyCount.
                        if (s.count < s.maxApplyCount!!) {
                            s.count++
                            holder.getView<TextView>(R.id.tv_count).text = s.count.toString()
                        }
                    }

                })
                holder.getView<TextView>(R.id.tv_cause).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The position of each cause matters: the index i, not the text, selects
                        // the photo layout below.
                        val items = arrayListOf("客户要求取消", "爆罐/泄露", "变形/破损", "错发", "漏发", "其他")
                        alert {
                            items(items) { dialogInterface, i ->
                                holder.getView<TextView>(R.id.tv_cause).text = items[i]
                                s.cause = items[i]
                                // type is one field shared by all goods rows, so the last cause
                                // picked in any row decides the photo sections and the submit
                                // checks.
                                // maps the chosen cause to the set of photo sections to show
                                type = when (i) {
                                    // Example: picking the fifth entry (i = 4) gives type 1, which
                                    // shows sections 1–5, all required. The first entry (i = 0)
                                    // gives type 0, which hides every section and requires none.
                                    1, 2, 3 -> 3
                                    4 -> 1
                                    5 -> 2
                                    else -> 0
                                }
                                // Passes this row's isMilk, so section 8's visibility follows the
                                // row whose cause was picked last.
                                resetUploadPhoto(type, s.isMilk)
                            }
                        }.show()
                    }

                })
            }

        }

    }

    /**
     * The photo layout of the last cause picked, as passed to resetUploadPhoto; onClick checks the
     * sections it marks required. -1 means no cause picked yet. In that state none of the
     * per-section checks in onClick match, and any uploaded photos are still attached.
     */
    var type = -1

    /**
     * Sets which photo sections are visible and their labels, where an asterisk marks a section
     * that onClick requires for the same type. Only visibility and text change: photos already in
     * a hidden section stay in its adapter and are still attached on submit.
     */
    fun resetUploadPhoto(type: Int, is_milk: Boolean) {
        // The title is shown once any cause is picked, even when type 0 hides every section.
        findViewById<LinearLayout>(R.id.layout_title).visibility = View.VISIBLE
        when (type) {
            // Hides all eight sections. onClick has no required check for 0 or -1.
            0, -1 -> {
                findViewById<LinearLayout>(R.id.layout_photo1).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_photo2).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_photo3).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_photo4).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_photo5).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_photo6).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_photo7).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_photo8).visibility = View.GONE
            }
            // Sections 1–5, all marked required, match onClick's type 1 checks on indices 0–4.
            1 -> {
                findViewById<LinearLayout>(R.id.layout_photo1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_photo1).text = "*1、快递面单照（最多可提供3张，完整清晰的快递面单图片，运单号等文字信息需清晰可辨识）"
                findViewById<LinearLayout>(R.id.layout_photo2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_photo2).text = "*2、包裹箱体照片（仅限1张，包裹整个箱体照，不能是局部图片，如箱体受损请图片体现出来）"
                findViewById<LinearLayout>(R.id.layout_photo3).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_photo3).text = "*3、包裹开箱照（最多可提供2张，呈现整体包裹和内物的开箱照片，可以明显直观显示打包情况）"
                findViewById<LinearLayout>(R.id.layout_photo4).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_photo4).text = "*4、装箱清单（仅限1张，文字信息需清晰可辨识，如包裹内有装箱清单必须提供）"
                findViewById<LinearLayout>(R.id.layout_photo5).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_photo5).text = "*5、所有商品和包装箱合照（仅限1张）"
                findViewById<LinearLayout>(R.id.layout_photo6).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_photo7).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_photo8).visibility = View.GONE
            }
            // All eight sections with no required marks. onClick has no branch for type 2, so
            // submit needs no photos.
            2 -> {
                findViewById<LinearLayout>(R.id.layout_photo1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_photo1).text = "1、快递面单照（最多可提供3张，完整清晰的快递面单图片，运单号等文字信息需清晰可辨识）"
                findViewById<LinearLayout>(R.id.layout_photo2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_photo2).text = "2、包裹箱体照片（仅限1张，包裹整个箱体照，不能是局部图片，如箱体受损请图片体现出来）"
                findViewById<LinearLayout>(R.id.layout_photo3).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_photo3).text = "3、包裹开箱照（最多可提供2张，呈现整体包裹和内物的开箱照片，可以明显直观显示打包情况）"
                findViewById<LinearLayout>(R.id.layout_photo4).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_photo4).text = "4、装箱清单（仅限1张，文字信息需清晰可辨识，如包裹内有装箱清单必须提供）"
                findViewById<LinearLayout>(R.id.layout_photo5).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_photo5).text = "5、所有商品和包装箱合照（仅限1张）"
                findViewById<LinearLayout>(R.id.layout_photo6).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_photo6).text = "6、问题商品细节照（最多可提供10张，若多个破损，需提供破损商品并排图，要求一张图片体现问题商品数量和细节）"
                findViewById<LinearLayout>(R.id.layout_photo7).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_photo7).text = "7、问题商品二维码贴标（最多可提供10张）"
                findViewById<LinearLayout>(R.id.layout_photo8).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_photo8).text = "8、产品条码、批次号（仅限奶粉必须提供，最多可提供10张，如效期和商品条码不在同一面，请分别提供； 如多个破损，请提供合照）"
            }
            // All eight sections, every one marked required except section 7. onClick checks
            // indices 0–5 and index 7, but not index 6.
            3 -> {
                findViewById<LinearLayout>(R.id.layout_photo1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_photo1).text = "*1、快递面单照（最多可提供3张，完整清晰的快递面单图片，运单号等文字信息需清晰可辨识）"
                findViewById<LinearLayout>(R.id.layout_photo2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_photo2).text = "*2、包裹箱体照片（仅限1张，包裹整个箱体照，不能是局部图片，如箱体受损请图片体现出来）"
                findViewById<LinearLayout>(R.id.layout_photo3).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_photo3).text = "*3、包裹开箱照（最多可提供2张，呈现整体包裹和内物的开箱照片，可以明显直观显示打包情况）"
                findViewById<LinearLayout>(R.id.layout_photo4).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_photo4).text = "*4、装箱清单（仅限1张，文字信息需清晰可辨识，如包裹内有装箱清单必须提供）"
                findViewById<LinearLayout>(R.id.layout_photo5).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_photo5).text = "*5、所有商品和包装箱合照（仅限1张）"
                findViewById<LinearLayout>(R.id.layout_photo6).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_photo6).text = "*6、问题商品细节照（最多可提供10张，若多个破损，需提供破损商品并排图，要求一张图片体现问题商品数量和细节）"
                findViewById<LinearLayout>(R.id.layout_photo7).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_photo7).text = "7、问题商品二维码贴标（最多可提供10张）"
                findViewById<LinearLayout>(R.id.layout_photo8).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_photo8).text = "*8、产品条码、批次号（仅限奶粉必须提供，最多可提供10张，如效期和商品条码不在同一面，请分别提供； 如多个破损，请提供合照）"
            }
        }
        // Runs after the when, so for types 2 and 3 section 8 is hidden again when the item is not
        // milk.
        if (!is_milk) {
            findViewById<LinearLayout>(R.id.layout_photo8)!!.visibility = View.GONE
        }
    }

    /**
     * Wires the submit button to onClick and builds one adapter per section. Adapter i is shown in
     * recyclerView(i + 1).
     */
    private fun initView() {
        findViewById<_TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
        // The second argument is the section's photo cap, matching the limits in the labels: 3, 1,
        // 2, 1, 1, 10, 10, 10.
        photosAdapters[0] = createPhotoAdapter(0, 3, R.drawable.upload_sample_1)
        photosAdapters[1] = createPhotoAdapter(1, 1, R.drawable.upload_sample_2)
        photosAdapters[2] = createPhotoAdapter(2, 2, R.drawable.upload_sample_3)
        photosAdapters[3] = createPhotoAdapter(3, 1, R.drawable.upload_sample_4)
        photosAdapters[4] = createPhotoAdapter(4, 1, R.drawable.upload_sample_5)
        photosAdapters[5] = createPhotoAdapter(5, 10, R.drawable.upload_sample_6)
        photosAdapters[6] = createPhotoAdapter(6, 10, R.drawable.upload_sample_7)
        photosAdapters[7] = createPhotoAdapter(7, 10, R.drawable.upload_sample_8)

        findViewById<_RecyclerView>(R.id.recyclerView1).adapter = photosAdapters[0]
        findViewById<_RecyclerView>(R.id.recyclerView2).adapter = photosAdapters[1]
        findViewById<_RecyclerView>(R.id.recyclerView3).adapter = photosAdapters[2]
        findViewById<_RecyclerView>(R.id.recyclerView4).adapter = photosAdapters[3]
        findViewById<_RecyclerView>(R.id.recyclerView5).adapter = photosAdapters[4]
        findViewById<_RecyclerView>(R.id.recyclerView6).adapter = photosAdapters[5]
        findViewById<_RecyclerView>(R.id.recyclerView7).adapter = photosAdapters[6]
        findViewById<_RecyclerView>(R.id.recyclerView8).adapter = photosAdapters[7]
    }

    /**
     * Validation runs in a fixed order: contact name, phone, required photos per section, then
     * goods. The first failure shows a toast and sends nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_titleBar_right -> {
                val username = findViewById<EditText>(R.id.edit_name).text.toString()
                // isBlank also rejects input made only of whitespace.
                if (username.isBlank()) {
                    showToast("请输入联系人")
                    return
                }

                val mobile = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (mobile.isBlank()) {
                    showToast("请输入联系电话")
                    return
                }

                val attachments = JSONArray()
                // forEachIndexed is inline, so each return inside it leaves onClick entirely, not
                // just this section.
                photosAdapters.forEachIndexed { index, _ ->
                    val isWait = photosAdapters[index]!!.listData.filterNotNull()
                    // Required checks depend on the last picked type. With -1 or 2 no branch
                    // matches, and photos are attached without checks.
                    when (type) {
                        // Nothing is required, but the section's photos are still attached below.
                        0 -> {

                        }
                        1 -> when (index) {
                            0 -> {
                                if (isWait.isEmpty()) {
                                    showToast("请上传快递面单照")
                                    return
                                }
                            }
                            1 -> {
                                if (isWait.isEmpty()) {
                                    showToast("请上传包裹箱体照片")
                                    return
                                }
                            }
                            2 -> if (isWait.isEmpty()) {
                                showToast("请上传包裹开箱照")
                                return
                            }
                            3 -> if (isWait.isEmpty()) {
                                showToast("请上传装箱清单")
                                return
                            }
                            4 -> if (isWait.isEmpty()) {
                                showToast("请上传所有商品和包装箱合照")
                                return
                            }
                        }
                        // Index 6 (section 7) has no check here, so it stays optional.
                        3 -> when (index) {
                            0 -> if (isWait.isEmpty()) { showToast("请上传快递面单照");return }
                            1 -> if (isWait.isEmpty()) { showToast("请上传包裹箱体照片");return }
                            2 -> if (isWait.isEmpty()) { showToast("请上传包裹开箱照");return }
                            3 -> if (isWait.isEmpty()) { showToast("请上传装箱清单");return }
                            4 -> if (isWait.isEmpty()) { showToast("请上传所有商品和包装箱合照");return }
                            5 -> if (isWait.isEmpty()) { showToast("请上传问题商品细节照");return }
                            // Reads isMilk from the first goods entry only, whichever row set the
                            // type.
                            7 -> if (data!!.goodsList[0]?.isMilk == true&&isWait.isEmpty()) { showToast("奶粉必须提供 产品条码、批次号和效期处照片");return }
                        }
                    }
                    // filterNotNull drops the sample slot and the upload button, leaving uploaded
                    // URLs. Two photos in section index 2 become two objects with attachmentType
                    // "3".
                    isWait.forEach {
                        val attachment = JSONObject()
                        attachment.put("attachmentName", typeNames[index])
                        attachment.put("attachmentType", (index + 1).toString())
                        attachment.put("path", it)
                        attachments.put(attachment)
                    }
                }

                val goodsArray = JSONArray()
                // Only rows with a count above 0 are sent, and each of those needs a cause.
                data?.goodsList?.forEachIndexed { index, goods ->
                    if (goods.count > 0) {

                        if (goods.cause.isNullOrBlank()) {
                            showToast("请选择退款原因")
                            return
                        }
                        val obj = JSONObject()
                        obj.put("refundReason", goods.cause)
                        // Reads the remark from the list's child view at the same index as the
                        // goods item.
                        var edittext=findViewById<RecyclerView>(R.id.recyclerView).getChildAt(index)
                                .findViewById<EditText>(R.id.edit_cause)
                        obj.put("refundRemark",edittext.text.toString())
                        obj.put("specCode", goods.goodsCode)
                        obj.put("wrongNum", goods.count)
                        goodsArray.put(obj)
                    }
                }

                // Reached when every count is 0, even if photos were added.
                if (goodsArray.length() == 0) {
                    showToast("请选择售后商品")
                    return
                }

                // Sends contact details, the pass-through retType, and both JSON arrays in one
                // request.
                submitData._refreshData("orderSubNo" to orderSn,
                        "retNextWorkContactsName" to username,
                        "retNextWorkTel" to mobile,
                        "retType" to retType,
                        "retNextAttachmentList" to attachments,
                        "retNextDetailDTOList" to goodsArray
                )
            }
        }
    }

    /**
     * Builds one section's adapter. Its list starts as [null, null]: position 0 is always the
     * sample, a null at any later position is the upload button, and each string is an uploaded
     * URL. index is the section that button presses report.
     */
    private fun createPhotoAdapter(index: Int, maxTotal: Int, resDrawable: Int): _BaseRecyclerAdapter<String> {
        // position 0 shows the sample image, a null item is the upload button
        return object : _BaseRecyclerAdapter<String>(mutableListOf<String?>(null, null)) {

            override fun getItemCount(): Int {
                // Caps visible items at the sample plus maxTotal. With maxTotal 1, the list [null,
                // url, null] shows 2 items, so the trailing upload button drops out until a photo
                // is removed.
                return min(super.getItemCount(), maxTotal + 1)
            }

            override fun __getItemViewType(position: Int): Int {
                // Position decides the sample view before the item is checked, because the sample
                // slot also holds null.
                return if (position == 0) 0 else if (getItem(position) == null) 1 else 2
            }

            override fun getLayoutResource(viewType: Int): Int {
                return when (viewType) {
                    0 -> R.layout.item_grid_upload_demo
                    1 -> R.layout.item_grid_upload_upload
                    else -> R.layout.item_grid_upload_image
                }
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String?) {
                when (__getItemViewType(position)) {
                    0 -> {
                        // The sample comes from a drawable resource turned into a URI, so Glide
                        // and the preview screen can load it as a path.
                        val filePath = _Uris.fromResource(this@OrderAfterSaleRequestActivity, resDrawable).toString()
                        Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(filePath).into(holder.getView<ImageView>(R.id.iv_image))
                        holder.getView<ImageView>(R.id.iv_image).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                val arrayList = ArrayList<String>()
                                arrayList.add(filePath)
                                startActivity(Intent(this@OrderAfterSaleRequestActivity, PhotoViewActivity::class.java)
                                        .putStringArrayListExtra("data", arrayList))

                            }
                        })
                    }
                    1 -> holder.getView<ImageView>(R.id.iv_image).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // Records the section before the picker opens. onSelectPhotoForResult
                            // reads it once a file is chosen.
                            selectIndex = index
                            selectPhoto(1)
                        }
                    })
                    2 -> {
                        Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(s).into(holder.getView<ImageView>(R.id.iv_image))
                        holder.getView<ImageView>(R.id.iv_image).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                val arrayList = ArrayList<String>()
                                arrayList.add(s!!)
                                startActivity<PhotoViewActivity>("data" to arrayList)
                            }
                        })
                        holder.getView<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                // Removing a URL shortens the list. If the section was at its cap,
                                // the upload button shows again.
                                _removeItemToUpdate(s)
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Called with the picked file's path. Copying selectIndex first fixes the section for this
     * upload, since the completion callback reads uploadIndex.
     */
    override fun onSelectPhotoForResult(filePath: String) {
        uploadIndex = selectIndex
        uploadData._refreshData(filePath)
    }

}
