/*
 * Shows a review form for each goods item of an order and submits each item's review on its own.
 * onCreate reads the order number and a JSON goods list from the intent, initView binds one form
 * row per item, and initRequest prepares the upload and submit loaders. Rating, text and image
 * URLs are written back onto each Goods object, so a reused row shows the same input again. Photo
 * picks flow through currentAdapter: the row that asked for a photo is remembered, the picked file
 * is uploaded, and the returned URL is added to that row's image list.
 */
package com.syrazo.nestle.ui.goods

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.syrazo.nestle.R
import com.syrazo.nestle.adapter.UploadAdapter
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.OrderListEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.dp

class GoodsCommentActivity : BaseActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_goods_comment)
		// The non-null assertion throws if the extra is missing, so the screen cannot open without
		// an order number.
		orderSn = intent?.getStringExtra("JASJFSALFJSA")!!
		val sortData = intent?.let {
			val json = it.getStringExtra("SFSAFAFS")
			// The list type is built at runtime because generic types are erased. A missing or
			// blank extra gives null, which the assertion below turns into a crash.
			if (json.isNullOrBlank()) null else Gson().fromJson<List<OrderListEntity.Goods>>(json, `$Gson$Types`.newParameterizedTypeWithOwner(null, ArrayList::class.java, OrderListEntity.Goods::class.java))
		}
		goods = sortData!!
		initView()
		initRequest()
	}

	private lateinit var orderSn: String
	private lateinit var goods: List<OrderListEntity.Goods>
	private lateinit var adapter: _BaseRecyclerAdapter<OrderListEntity.Goods>
	private lateinit var uploadData: LoadData<UploadEntity>
	private lateinit var submitData: LoadData<Void>
	private fun initRequest() {
		uploadData = LoadData(Api.UploadFile, this)
		uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(this) {
			override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
				val fileUrl = result.data.fileUrl
				// If no row has asked for a photo, currentAdapter is null and the uploaded URL is
				// dropped.
				currentAdapter?._addItemToUpdate(fileUrl)
			}
		})
		submitData = LoadData(Api.SubmitComment, this)
		submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
			override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
			}
		})
	}


	private fun initView() {
		adapter = object : _BaseRecyclerAdapter<OrderListEntity.Goods>(R.layout.item_list_goods_comment, goods) {
			override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OrderListEntity.Goods) {
				holder.getView<ImageView>(com.melvozo.business.R.id.iv_image).apply {
					// goodsImages may hold several paths, split by comma first, else by semicolon;
					// only the first is shown, so "a.jpg,b.jpg" loads a.jpg.
					val url = s.goodsImages?.let { if (it.contains(",")) it.split(",") else if (it.contains(";")) it.split(";") else arrayListOf(it) }?.firstOrNull()
					Glide.with(this).load(url?.refererUrl())
							.apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))))
							.into(this)
				}
				holder.getView<TextView>(com.melvozo.business.R.id.tv_name).also { it.text = s.goodsName }
				holder.getView<RatingBar>(R.id.ratingBar).also { bar ->
					val ratingHint = holder.getView<TextView>(R.id.tv_ratingHint)
					bar.setOnRatingBarChangeListener { _, rating, _ ->
						s.inputScore = rating.toInt()
						when (s.inputScore) {
							0 -> ratingHint.setText("")
							1 -> ratingHint.setText("非常差")
							2 -> ratingHint.setText("差")
							3 -> ratingHint.setText("一般")
							4 -> ratingHint.setText("好")
							5 -> ratingHint.setText("非常好")
						}

					}
					// Restores the stored score, because rows are reused and otherwise would show
					// another item's rating.
					bar.setProgress(s.inputScore)
					bar.setOnTouchListener { v, event ->
						if (event.action == MotionEvent.ACTION_DOWN) {
							//请求事件由了父view来处理的话，recyclerview就不会拦截事件了，
							v.parent.requestDisallowInterceptTouchEvent(true)
						}
						// Returning false leaves the RatingBar to handle the touch itself.
						false
					}
				}

				val editText = holder.getView<EditText>(com.melvozo.business.R.id.edit_message).also {
					it.hint = _Span.newSpan("t")
							.setImage(R.drawable.ic_comment_edit)
							.append("分享商品心得，至少输入5个汉字")
							.build()
				}
				val tvCount = holder.getView<TextView>(com.melvozo.business.R.id.tv_count)
				_bindTextWatcher(editText, object : TextWatcher {
					override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
					override fun afterTextChanged(s2: Editable?) {}
					override fun onTextChanged(s2: CharSequence, start: Int, before: Int, count: Int) {
						// Each keystroke is kept on the item, and the counter shows the length,
						// e.g. 12 characters give "12/200".
						s.inputContent = s2.toString()
						tvCount.text = s2.length.toString() + "/200"
					}
				})
				editText.setText(s.inputContent)

				// The list is created on the item itself, so URLs added through the image adapter
				// stay with that goods item.
				if (s.inputImages == null) s.inputImages = arrayListOf()
				val imagesAdapter = object : UploadAdapter(3, s.inputImages!! as MutableList<String>) {
					override fun onSelectPhoto() {
						// Marks this row as the one that receives the next uploaded URL.
						currentAdapter = this
						selectPhoto()
					}
				}
				holder.getView<RecyclerView>(com.melvozo.business.R.id.recyclerView).adapter = imagesAdapter

				holder.getView<TextView>(com.melvozo.business.R.id.tv_submit).setOnClickListener {
					// The check counts characters, so the content must be at least 5 characters
					// long.
					if (s.inputContent.isNullOrEmpty() || s.inputContent!!.length < 5) {
						showToast("分享商品心得，至少输入5个汉字")
						return@setOnClickListener
					}

					// Image URLs are joined with commas, e.g. u1 and u2 give "u1,u2"; no images
					// give an empty string.
					val images = imagesAdapter.getListData().joinToString(separator = ",") { "$it" }
					submitData._refreshDataWithExtra({
						// Removes the reviewed item's row from the outer list.
						this@GoodsCommentActivity.adapter._removeItemToUpdate(s)
					}, "orderCode" to orderSn, "retailGoodsId" to s.d2bGoodsId, "reviewsContent" to s.inputContent, "reviewsImages" to images, "score" to "${s.inputScore}")
				}
			}
		}
		findViewById<RecyclerView>(R.id.recyclerView).also {
			it.adapter = adapter
		}
	}

	/**
	 * Set by the row that last asked for a photo and read when an upload completes.
	 */
	var currentAdapter: UploadAdapter? = null
	override fun onSelectPhotoForResult(filePath: MutableList<String>) {
		// Only the first picked path is uploaded; an empty pick passes null.
		uploadData._refreshData(filePath.firstOrNull())
	}


}
