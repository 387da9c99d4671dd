/*
 * Lets the user write a review for each goods item of an order, attach up to three photos per
 * item, and submit all non-empty reviews in one request. The goods arrive as JSON in the intent
 * and drive an outer list, and each row gets its own photo adapter from imgAdapters, matched by
 * position. Tapping a row's add slot records that row in currentIndex, the chosen file is
 * uploaded, and the returned URL is put into that row's photo adapter. The title bar's right
 * button gathers the typed text and photo URLs into a JSON array for the comment request, which
 * closes the screen with RESULT_OK on success.
 */
package com.belravex.store.ui.order

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.OrderListEntity.Goods
import com.belravex.store.entity.store.UploadEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.statistics.Key
import com.belravex.store.statistics.YOStatService
import com.belravex.store.ui.common.PhotoViewActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import kotlinx.android.synthetic.main.activity_order_comment.*
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import org.json.JSONObject

class OrderCommentActivity : BaseActivity(){

    private lateinit var adapter: _BaseRecyclerAdapter<Goods>
    /**
     * One photo adapter per goods item, in the same order as list, so a row's position indexes it
     * directly; keeping them here rather than in the row lets photos survive view recycling.
     */
    private var imgAdapters = mutableListOf<_BaseRecyclerAdapter<String>>()

    private lateinit var orderSn: String
    private lateinit var list: List<Goods>

    private lateinit var submitData : LoadData<Void>
    private lateinit var uploadData : LoadData<List<UploadEntity>>

    /**
     * Row whose add slot was tapped last; read when a picked photo comes back.
     */
    private var currentIndex = 0
    /**
     * Row the running upload belongs to, copied from currentIndex when the upload starts so the
     * result lands in the right row.
     */
    private var currentUploadIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_comment)

        // Both extras are required: a missing order number or goods JSON throws here through !!.
        orderSn = intent?.getStringExtra("EXTRA-ID")!!

        list = Gson().fromJson<List<Goods>>(intent.getStringExtra("data"), object: TypeToken<ArrayList<Goods>>(){}.type)!!

        initView()
        initRequest()
    }

    private fun initRequest(){
        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object  : SimpleProgressRequestListener<List<UploadEntity>>(this){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<UploadEntity>>) {
                // Passes position 0, so the new URL goes ahead of the null add slot, which moves
                // toward the end.
                imgAdapters[currentUploadIndex]._addItemToUpdate(0, result.data.firstOrNull()?.url)
            }
        })

        submitData = LoadData(Api.OrderComment, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this){
            // On success shows the server message, reports RESULT_OK to the caller and closes.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                setResult(RESULT_OK)
                finish()
            }
        })
    }

    private fun initView(){

        tv_titleBar_right.setOnClickListener(this)

        list.forEachIndexed{ index, goods ->

            // a null item stands for the "add photo" slot
            imgAdapters.add(object : _BaseRecyclerAdapter<String>(mutableListOf<String?>(null)){
                // Copies the row index into the adapter so the add-slot click below knows which
                // goods row it serves.
                private val index = index
                override fun getItemCount(): Int {
                    // Caps a row at three cells. Example: after three uploads the data is [u3, u2,
                    // u1, null]; only the first three are bound, so the add slot disappears and no
                    // fourth photo can be picked.
                    return Math.min(super.getItemCount(), 3)
                }

                override fun __getItemViewType(position: Int): Int {
                    // View type 0 is the add slot, 1 is a real photo URL.
                    return if(getItem(position) == null) 0 else 1
                }

                override fun getLayoutResource(viewType: Int): Int {
                    return  when(viewType){
                        0 -> R.layout.item_grid_upload_upload
                        else -> R.layout.item_grid_upload_image
                    }
                }

                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String?) {
                    when(__getItemViewType(position)){
                        0 ->
                            holder.getView<View>(R.id.iv_image).setOnClickListener {
                                currentIndex = index
                                // Opens the photo picker; the picked file comes back through
                                // onSelectPhotoForResult.
                                selectPhoto(1)
                            }
                        1 -> {
                            val view = holder.getView<ImageView>(R.id.iv_image)
                            Glide.with(view).load(s).into(view)
                            holder.getView<View>(R.id.iv_image).setOnClickListener{
                                startActivity<PhotoViewActivity>("data" to arrayListOf(s!!))
                            }
                            holder.getView<View>(R.id.iv_close).setOnClickListener{
                                // Removes this URL from the row's data, which can bring the add
                                // slot back under the cap.
                                _removeItemToUpdate(s)
                            }
                        }
                    }
                }
            })
        }

        adapter = object : _BaseRecyclerAdapter<Goods>(R.layout.item_list_order_comment, list){

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: Goods) {

                val view = holder.getView<ImageView>(R.id.iv_goodsImg)
                val thumbImgUrl = s.thumbImgUrl
                Glide.with(view).load(thumbImgUrl).into(view)

                holder.getView<TextView>(R.id.tv_name).text = s.goodsNameSale

                holder.getView<TextView>(R.id.tv_attr).text = "${s.specName ?:s.spec} ${s.expiryDate?:""}"

                holder.getView<TextView>(R.id.tv_count).text = "x${s.specQty}"

                val editText = holder.getView<EditText>(R.id.edit_message)
                (editText.tag as? TextWatcher)?.let { editText.removeTextChangedListener(it) }
                editText.setText(s.inputMessage)
                val watcher = object : TextWatcher{

                    override fun afterTextChanged(s: Editable?) {

                    }
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    // The parameter is named ss so that s here still means the bound Goods; each
                    // keystroke is stored on that goods object, which onClick reads later.
                    override fun onTextChanged(ss: CharSequence?, start: Int, before: Int, count: Int) {
                        s.inputMessage = ss.toString()
                    }
                }
                editText.addTextChangedListener(watcher)
                // Stores the watcher on the view so the next binding can find and remove it.
                editText.tag = watcher

                holder.getView<RecyclerView>(R.id.recyclerView).adapter = imgAdapters[position]
            }
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_titleBar_right -> {

                // The statistics call uses only the first goods item's code and name.
                YOStatService.post(Key.CommentGoods, list.firstOrNull()?.goodsCodeSale, list.firstOrNull()?.goodsNameSale)

                val listBean = JSONArray()
                // The index matches imgAdapters because both follow the order of list.
                adapter.listData.forEachIndexed{ index, goods ->
                    val bean = JSONObject()
                    // Goods without text are skipped entirely, along with any photos attached to
                    // them.
                    if(goods.inputMessage.isNullOrBlank()) return@forEachIndexed
                    bean.put("content", goods.inputMessage)
                    bean.put("goodsCodeSale", goods.goodsCodeSale)

                    val pictures = JSONArray()
                    // filterNotNull drops the add-slot placeholder so only uploaded URLs are sent.
                    imgAdapters[index].listData.filterNotNull().forEach {
                        val imgBean = JSONObject()
                        imgBean.put("sort", 0)
                        imgBean.put("url", it)
                        pictures.put(imgBean)
                    }

                    bean.put("pictureList", pictures)

                    listBean.put(bean)
                }
                // If no goods has any text, shows a toast and sends no request.
                if(listBean.length() == 0){
                    showToast("请输入评价内容")
                    return
                }
                submitData._refreshData("commentSaveDTOList" to listBean, "orderNo" to orderSn)
            }
        }
    }

    override fun onSelectPhotoForResult(filePath: String) {
        // Freezes the target row before starting the upload of the local file path.
        currentUploadIndex = currentIndex
        uploadData._refreshData(filePath)
    }
}
