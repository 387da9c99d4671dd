/*
 * Shows after-sale proof photos for an order, sorted into six image lists by proof type. onCreate
 * reads a JSON array of AfterInfoEntity.Proofs from an intent extra and parses it with Gson. It
 * then builds the six RecyclerViews and their adapters in initView, and only after that sends each
 * proof URL to its list. Every list uses the same item layout from createAdapter and loads images
 * with Glide. A tap passes that list's URLs and the tapped position to PhotoViewActivity.
 */
package com.syrazo.nestle.ui.order

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AfterInfoEntity
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.widget.view._ItemDecoration
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import java.util.ArrayList

class AfterOrderPhotoDisplayActivity:BaseActivity() {
    private lateinit var adapter1: _BaseRecyclerAdapter<String>
    private lateinit var adapter2: _BaseRecyclerAdapter<String>
    private lateinit var adapter3: _BaseRecyclerAdapter<String>
    private lateinit var adapter4: _BaseRecyclerAdapter<String>
    private lateinit var adapter5: _BaseRecyclerAdapter<String>
    private lateinit var adapter6: _BaseRecyclerAdapter<String>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_after_order_photo)
        val json = intent?.getStringExtra("SFSAFAFS")
        // A missing intent, an absent extra or a blank string leaves data null, so the screen
        // shows six empty lists instead of failing.
        val data = if (intent == null || json==null || json.isBlank()) {
            null
        } else {
           // The ArrayList-of-Proofs type is built at runtime because generic arguments are
           // erased, and Gson needs it to create Proofs elements rather than plain maps; malformed
           // JSON throws here.
           Gson().fromJson<List<AfterInfoEntity.Proofs>>(json, `$Gson$Types`.newParameterizedTypeWithOwner(null, ArrayList::class.java, AfterInfoEntity.Proofs::class.java))
        }
        // This must run before the loop below, because the lateinit adapters are first assigned in
        // initView and reading them earlier throws.
        initView()
        data?.forEach {
            // The mapping does not follow the adapter numbers: for example, BAR_CODE goes to
            // adapter6 (recyclerView6) and DAMAGED_GOODS to adapter4. Any other proofType matches
            // no branch, so its photo is not shown.
            when(it.proofType) {
                "BAR_CODE"->adapter6._addItemToUpdate(it.proofUrl)
                "SHIPPING_LABEL"->adapter1._addItemToUpdate(it.proofUrl)
                "BOX"->adapter2._addItemToUpdate(it.proofUrl)
                "DAMAGED_GOODS"->adapter4._addItemToUpdate(it.proofUrl)
                "AIR_COLUMN_BAGS"->adapter3._addItemToUpdate(it.proofUrl)
                "DAMAGED_GOODS_BOTTOM"->adapter5._addItemToUpdate(it.proofUrl)
            }
        }
    }

    private fun initView() {
        // One decoration object is shared by all six lists and gives view types 0, 1 and 2 the
        // same 7 dp props.
        val put3ItemDecoration = _ItemDecoration.builder().type(0).prop(7.dp(), 7.dp(), false, false).buildType().type(1).prop(7.dp(), 7.dp(), false, false).buildType().type(2).prop(7.dp(), 7.dp(), false, false).buildType().build()
        findViewById<RecyclerView>(R.id.recyclerView1).addItemDecoration(put3ItemDecoration)
        findViewById<RecyclerView>(R.id.recyclerView2).addItemDecoration(put3ItemDecoration)
        findViewById<RecyclerView>(R.id.recyclerView3).addItemDecoration(put3ItemDecoration)
        findViewById<RecyclerView>(R.id.recyclerView4).addItemDecoration(put3ItemDecoration)
        findViewById<RecyclerView>(R.id.recyclerView5).addItemDecoration(put3ItemDecoration)
        findViewById<RecyclerView>(R.id.recyclerView6).addItemDecoration(put3ItemDecoration)
        adapter1 = createAdapter(1)
        adapter2 = createAdapter(2)
        adapter3 = createAdapter(3)
        adapter4 = createAdapter(4)
        adapter5 = createAdapter(5)
        adapter6 = createAdapter(6)
        findViewById<RecyclerView>(R.id.recyclerView1).adapter = adapter1
        findViewById<RecyclerView>(R.id.recyclerView2).adapter = adapter2
        findViewById<RecyclerView>(R.id.recyclerView3).adapter = adapter3
        findViewById<RecyclerView>(R.id.recyclerView4).adapter = adapter4
        findViewById<RecyclerView>(R.id.recyclerView5).adapter = adapter5
        findViewById<RecyclerView>(R.id.recyclerView6).adapter = adapter6
    }

    /**
     * All six adapters inflate the same item layout and treat each String item as an image URL.
     */
    private fun createAdapter(index: Int) = object :_BaseRecyclerAdapter<String>(R.layout.layout_upload_image_show) {

        override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String) {
            val imageView = holder.getView<ImageView>(com.melvozo.business.R.id.iv_image)
            // Each URL goes through refererUrl before Glide loads it into the item's ImageView.
            Glide.with(imageView)
                .load(item.refererUrl())
                .into(imageView)

            // Opens the full-size viewer with all photos of this group, starting at the tapped one
            holder.rootView.setOnClickListener {
                // Both values travel under fixed extra keys that PhotoViewActivity must read with
                // the same names; the first key is also the one this screen reads its own JSON
                // from.
                Intents.internalStartActivity(
                        this@AfterOrderPhotoDisplayActivity,
                        PhotoViewActivity::class.java,
                        arrayOf(
                                "SFSAFAFS" to listData,
                                "ASDFASDFASF" to position
                        )
                )
            }

        }
    }
}
