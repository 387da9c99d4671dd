/*
 * Shows a bottom-anchored dialog that collects six groups of proof photos. Each group has its own
 * RecyclerView, backed by an UploadDemoAdapter with its own sample drawable. When a group asks for
 * a photo, its adapter is stored as currentAdapter and the host activity's selectPhoto runs. The
 * activity then returns the chosen URL through addImageForCurrentAdapter, so these two calls must
 * happen in that order. proofs and the confirm button check the groups in the same fixed order and
 * stop at the first empty one with a toast; when all are filled, proofs builds one JSON object per
 * group.
 */
package com.syrazo.nestle.widget.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.adapter.UploadDemoAdapter
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseDialog
import com.zhusx.core.widget.view._ItemDecoration
import com.zhusx.kotlin.dp

import org.json.JSONArray
import org.json.JSONObject

class AfterUploadPhotoDialog(val curActivity: BaseActivity) : BaseDialog(curActivity), View.OnClickListener {

    init {
        setContentView(R.layout.dialog_after_upload)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        initView()

    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        // All six lists share one decoration instance, which applies the same 7dp props to view
        // types 0, 1 and 2.
        val decorations = _ItemDecoration.builder()
                .type(0).prop(7.dp(), 7.dp(), false, false).buildType()
                .type(1).prop(7.dp(), 7.dp(), false, false).buildType()
                .type(2).prop(7.dp(), 7.dp(), false, false).buildType().build()
        findViewById<RecyclerView>(R.id.recyclerView1).addItemDecoration(decorations)
        findViewById<RecyclerView>(R.id.recyclerView2).addItemDecoration(decorations)
        findViewById<RecyclerView>(R.id.recyclerView3).addItemDecoration(decorations)
        findViewById<RecyclerView>(R.id.recyclerView4).addItemDecoration(decorations)
        findViewById<RecyclerView>(R.id.recyclerView5).addItemDecoration(decorations)
        findViewById<RecyclerView>(R.id.recyclerView6).addItemDecoration(decorations)
        // Drawables are paired by list position, not by drawable number: list 3 gets demo_4 and
        // list 4 gets demo_3, and likewise for lists 5 and 6.
        adapter1 = createAdapter(R.drawable.ic_upload_after_demo_1)
        adapter2 = createAdapter(R.drawable.ic_upload_after_demo_2)
        adapter3 = createAdapter(R.drawable.ic_upload_after_demo_4)
        adapter4 = createAdapter(R.drawable.ic_upload_after_demo_3)
        adapter5 = createAdapter(R.drawable.ic_upload_after_demo_6)
        adapter6 = createAdapter(R.drawable.ic_upload_after_demo_5)
        findViewById<RecyclerView>(R.id.recyclerView1).adapter = adapter1
        findViewById<RecyclerView>(R.id.recyclerView2).adapter = adapter2
        findViewById<RecyclerView>(R.id.recyclerView3).adapter = adapter3
        findViewById<RecyclerView>(R.id.recyclerView4).adapter = adapter4
        findViewById<RecyclerView>(R.id.recyclerView5).adapter = adapter5
        findViewById<RecyclerView>(R.id.recyclerView6).adapter = adapter6
    }

    private fun createAdapter(drawRes: Int): UploadDemoAdapter {
        // Each adapter is built with 5 and the given drawable. The override records which adapter
        // asked for a photo before handing off to the activity.
        return object : UploadDemoAdapter(5, drawRes) {
            override fun onSelectPhoto() {
                // This is set before selectPhoto so that the next addImageForCurrentAdapter lands
                // in this group; a newer request from another group overwrites it.
                currentAdapter = this
                curActivity.selectPhoto()
            }
        }
    }

    /**
     * These lateinit fields are assigned in initView, which runs from init, so they are set before
     * proofs or onClick can read them.
     */
    private lateinit var adapter1: UploadDemoAdapter
    private lateinit var adapter2: UploadDemoAdapter
    private lateinit var adapter3: UploadDemoAdapter
    private lateinit var adapter4: UploadDemoAdapter
    private lateinit var adapter5: UploadDemoAdapter
    private lateinit var adapter6: UploadDemoAdapter

    /**
     * This is null until the first onSelectPhoto. It keeps pointing at the last adapter that
     * asked, even after that adapter's image has been added.
     */
    private var currentAdapter: UploadDemoAdapter? = null

    /**
     * This is recomputed on every read. If any group lacks photos, it shows the toast for the
     * first empty group and returns null. For example, with groups 1 and 2 filled and group 3
     * empty, only the bubble-column toast appears and null is returned.
     */
    val proofs: JSONArray? get() {
        if (adapter1._isEmpty()) {
            curActivity.showToast("请上传快递面单照")//运单标签

            return null
        }
        if (adapter2._isEmpty()) {
            curActivity.showToast("请上传包裹箱整体照")//箱子

            return null
        }
        if (adapter3._isEmpty()) {
            curActivity.showToast("请上传气泡柱照片")//气柱袋

            return null
        }
        if (adapter4._isEmpty()) {
            curActivity.showToast("请上传破损商品合照")//破损商品

            return null
        }
        if (adapter5._isEmpty()) {
            curActivity.showToast("请上传破损商品底部合照")//破损商品底部

            return null
        }
        if (adapter6._isEmpty()) {
            curActivity.showToast("请上传商品条码照片")//条码

            return null
        }
        // The puts follow adapter order, giving six objects such as
        // {"proofType":"BOX","proofUrl":[...]}.
        val jsonArray = JSONArray()
        jsonArray.put(getImagesJson(adapter1, "SHIPPING_LABEL"))
        jsonArray.put(getImagesJson(adapter2, "BOX"))
        jsonArray.put(getImagesJson(adapter3, "AIR_COLUMN_BAGS"))
        jsonArray.put(getImagesJson(adapter4, "DAMAGED_GOODS"))
        jsonArray.put(getImagesJson(adapter5, "DAMAGED_GOODS_BOTTOM"))
        jsonArray.put(getImagesJson(adapter6, "BAR_CODE"))
        return jsonArray
    }


    /**
     * Copies every entry of the given adapter's listData into a new JSONArray. The parameter name
     * shadows the adapter1 field, so the method works on whichever adapter is passed.
     */
    private fun getImagesJson(adapter1: UploadDemoAdapter, type: String): JSONObject {
        val jsonObject = JSONObject()
        val jsonArray = JSONArray()
        for (url in adapter1.listData) {
            jsonArray.put(url)
        }
        jsonObject.put("proofType", type)
        jsonObject.put("proofUrl", jsonArray)
        return jsonObject
    }


    // 只能在selectPhoto 之后 调用
    fun addImageForCurrentAdapter(url: String) {
        // Without an earlier selectPhoto, currentAdapter is null and the URL is dropped without
        // any effect.
        currentAdapter?._addItemToUpdate(url)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Close dismisses the dialog without calling _callBackListener.
            com.melvozo.business.R.id.iv_close -> dismiss()
            com.melvozo.business.R.id.tv_confirm -> {

                // Same checks in the same order as proofs. Confirm reports callBack(0, "") and
                // closes only when every group is filled. Otherwise the dialog stays open after
                // the toast.
                when {
                    adapter1._isEmpty() -> curActivity.showToast("请上传快递面单照")//运单标签

                    adapter2._isEmpty() -> curActivity.showToast("请上传包裹箱整体照")//箱子

                    adapter3._isEmpty() -> curActivity.showToast("请上传气泡柱照片")//气柱袋

                    adapter4._isEmpty() -> curActivity.showToast("请上传破损商品合照")//破损商品

                    adapter5._isEmpty() -> curActivity.showToast("请上传破损商品底部合照")//破损商品底部

                    adapter6._isEmpty() -> curActivity.showToast("请上传商品条码照片")//条码

                    else -> {
                        _callBackListener?.callBack(0, "")
                        dismiss()
                    }
                }
            }
        }
    }


}
