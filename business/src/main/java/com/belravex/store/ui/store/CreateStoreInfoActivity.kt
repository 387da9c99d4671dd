/*
 * Loads a store's creation record into three image grids and, unless the record's status is "10"
 * or "15", lets the user upload photos into each grid and submit them. onCreate wires the submit
 * click and then starts the info request. That request's completion callback builds the three
 * adapters, so they exist only after the response arrives. Tapping a grid's upload tile stores
 * that grid in currentIndex; the picked file is then uploaded, and the returned URL is inserted at
 * the front of that grid. Submit checks that each grid holds at least one URL, then posts the
 * three lists as JSON arrays with the record id and closes with RESULT_OK.
 */
package com.belravex.store.ui.store

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.store.CreateStoreInfoEntity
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
import kotlinx.android.synthetic.main.activity_store_create_info.*
import org.jetbrains.anko.startActivity
import org.json.JSONArray

class CreateStoreInfoActivity : BaseActivity() {

    /**
     * Fetches the record shown on screen; its loading helper is tied to layout_context.
     */
    private lateinit var createStoreData: LoadData<CreateStoreInfoEntity>

    /**
     * Set only by initData; submit reads its id, so the info request must have completed first.
     */
    private lateinit var data: CreateStoreInfoEntity

    /**
     * One adapter per grid: adapter1 holds chestSiteImageList, adapter2 chestImageList and
     * adapter3 authImageList, matching the keys sent on submit.
     */
    private lateinit var adapter1: _BaseRecyclerAdapter<String>
    private lateinit var adapter2: _BaseRecyclerAdapter<String>
    private lateinit var adapter3: _BaseRecyclerAdapter<String>

    private lateinit var submitData: LoadData<Void>
    private lateinit var uploadData: LoadData<List<UploadEntity>>

    /**
     * Grid number (1 to 3) whose upload tile was tapped last; it is copied into uploadIndex when a
     * file is chosen.
     */
    private var currentIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_create_info)

        // initView only wires the click listener; the adapters are built later, when the info
        // request completes.
        initView()
        initRequest()
    }

    /**
     * 初始化请求
     */
    private fun initRequest() {
        createStoreData = LoadData(Api.CreateStoreInfo, this)
        createStoreData._setOnLoadingListener(object : LoadingHelper<CreateStoreInfoEntity>(layout_context, createStoreData) {

            override fun __onComplete(request: HttpRequest, result: IHttpResult<CreateStoreInfoEntity>) {
                initData(result.data)
            }
        })
        createStoreData._refreshData()

        submitData = LoadData(Api.AddCreateStoreInfo, this)
        // On success the server message is shown and the caller receives RESULT_OK before the
        // activity closes.
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(RESULT_OK)
                finish()
            }
        })

        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<UploadEntity>>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<UploadEntity>>) {

                // Routes the URL by the grid recorded when this upload started. It inserts at
                // position 0, so the null upload tile stays last.
                when (uploadIndex) {
                    1 -> {
                        adapter1._addItemToUpdate(0, result.data.firstOrNull()?.url)
                    }
                    2 -> {
                        adapter2._addItemToUpdate(0, result.data.firstOrNull()?.url)
                    }
                    3 -> {
                        adapter3._addItemToUpdate(0, result.data.firstOrNull()?.url)
                    }
                }
            }
        })
    }

    /**
     * 初始化数据
     */
    private fun initData(result: CreateStoreInfoEntity) {
        data = result

        // Statuses "10" and "15" give a read-only view: descriptions and submit are hidden, and
        // the response's lists are shown as plain images. Any other status gets editable grids
        // that start with only the upload tile, ignoring the lists in the response.
        when (data.status) {
            "10",
            "15" -> {
                tv_desc1.visibility = View.GONE
                tv_desc2.visibility = View.GONE
                tv_desc3.visibility = View.GONE

                tv_submit.visibility = View.GONE

                adapter1 = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_img, result.chestSiteImageList) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, bean: String?) {
                        Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(bean).into(holder.getView(R.id.iv_image))
                    }

                }

                adapter2 = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_img, result.chestImageList) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, bean: String?) {
                        Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(bean).into(holder.getView(R.id.iv_image))
                    }

                }

                adapter3 = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_img, result.authImageList) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, bean: String?) {
                        Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(bean).into(holder.getView(R.id.iv_image))
                    }

                }

            }
            else -> {
                adapter1 = createAdapter(1)
                adapter2 = createAdapter(2)
                adapter3 = createAdapter(3)
            }
        }

        recyclerView1.adapter = adapter1
        recyclerView2.adapter = adapter2
        recyclerView3.adapter = adapter3
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        // Submit is the only view routed to onClick, and it stays hidden in the read-only case.
        tv_submit.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_submit -> {
                // filterNotNull drops the upload-tile placeholder, so a grid with no uploaded
                // photo gives an empty list and stops the submit with a toast. Grids are checked
                // in order 1, 2, 3, and only the first empty one is reported.
                val urls1 = adapter1.listData.filterNotNull()
                if (urls1.isEmpty()) {
                    showToast("请上传 店内成列柜位置照")
                    return
                }
                val urls2 = adapter2.listData.filterNotNull()
                if (urls2.isEmpty()) {
                    showToast("请上传 成列柜照片")
                    return
                }
                val urls3 = adapter3.listData.filterNotNull()
                if (urls3.isEmpty()) {
                    showToast("请上传 门店授权牌照片")
                    return
                }
                // Each list is sent as a JSON array under the same key the info response uses for
                // that grid.
                val array1 = JSONArray().apply {
                    urls1.forEach { put(it) }
                }
                val array2 = JSONArray().apply {
                    urls2.forEach { put(it) }
                }
                val array3 = JSONArray().apply {
                    urls3.forEach { put(it) }
                }
                submitData._refreshData("chestSiteImageList" to array1, "chestImageList" to array2,
                        "authImageList" to array3, "id" to data.id)
            }
        }
    }

    /**
     * Fixed at file-pick time, so the upload result lands in the grid that started it even if
     * another tile is tapped while the upload runs.
     */
    private var uploadIndex = 0

    /**
     * Builds an editable grid for the given index: uploaded URLs followed by one null item that
     * renders as the upload tile.
     */
    private fun createAdapter(index: Int): _BaseRecyclerAdapter<String> {
        return object : _BaseRecyclerAdapter<String>(mutableListOf<String?>(null)) {

            override fun getItemCount(): Int {
                // Caps the grid at 9 items. Since images are inserted in front of the trailing
                // null, 9 images make 10 items, so the upload tile falls outside the count and no
                // tenth photo can be added.
                return Math.min(super.getItemCount(), 9)
            }

            override fun __getItemViewType(position: Int): Int {
                // A null item is the upload tile (type 0); any URL is an image (type 1).
                return if (getItem(position) == null) 0
                else 1
            }

            override fun getLayoutResource(viewType: Int): Int {
                return when (viewType) {
                    0 -> R.layout.item_grid_upload_upload
                    else -> R.layout.item_grid_upload_image
                }
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, bean: String?) {
                when (__getItemViewType(position)) {
                    0 -> {
                        holder.getView<View>(R.id.iv_image).setOnClickListener {
                            currentIndex = index
                            // Remembers the grid before the picker opens, since
                            // onSelectPhotoForResult receives only the file path.
                            selectPhoto(1)
                        }
                    }
                    1 -> {
                        Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(bean).into(holder.getView(R.id.iv_image))
                        holder.getView<View>(R.id.iv_image).setOnClickListener {
                            // Opens the viewer with this single URL.
                            startActivity<PhotoViewActivity>("data" to arrayListOf(bean!!))
                        }
                        holder.getView<View>(R.id.iv_close).setOnClickListener {
                            // Removes this image from the grid. With fewer than 9 images left, the
                            // trailing upload tile is counted again and reappears.
                            _removeItemToUpdate(bean)
                        }
                    }

                }
            }
        }
    }

    override fun onSelectPhotoForResult(filePath: String) {
        // Runs with the picked file: it freezes the active grid for the upload callback, then
        // starts the upload.
        uploadIndex = currentIndex
        uploadData._refreshData(filePath)
    }

}
