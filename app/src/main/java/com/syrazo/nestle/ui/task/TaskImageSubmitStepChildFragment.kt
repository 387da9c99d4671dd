/*
 * Shows one stage of a task's photo submission: a status banner colored by the stage's audit
 * state, a list of sub-requirements each with its own photo grid, and a confirm button that sends
 * every stage back to the server. setData must run before the view is created, because
 * onViewCreated reads item and data once in initView and then builds the upload and submit loaders
 * in initRequest. An editable row's UploadDemoStrAdapter is stored on its entity and becomes
 * currentUploadAdapter when it asks for a photo. The chosen file comes back through
 * onSelectPhotoForResult, is uploaded, and the returned URL is appended to that adapter. On
 * confirm, the whole requirements array is rebuilt and submitted, and on success the host activity
 * finishes with RESULT_OK.
 */
package com.syrazo.nestle.ui.task

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.adapter.UploadDemoStrAdapter
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.TaskInfoEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.getItemOrNull
import com.zhusx.kotlin.startActivity

import org.json.JSONArray
import org.json.JSONObject

class TaskImageSubmitStepChildFragment : BaseFragment() {

    /**
     * The stage picked by setData. It drives the banner, the button and the list; when it is null
     * the banner is hidden and the confirm button is shown.
     */
    private var item: TaskInfoEntity.Requirement? = null
    /**
     * The whole task: on submit every entry of its requirements is serialized, and
     * displayActivityFor chooses between the camera and the gallery.
     */
    var data: TaskInfoEntity? = null

    /**
     * 当前选择照片的上传适配器
     * */
    var currentUploadAdapter: UploadDemoStrAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_task_submit_step_child, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        // A finished upload appends its fileUrl to whichever adapter last asked for a photo; if
        // currentUploadAdapter is null, the URL is dropped.
        uploadData = LoadData<UploadEntity>(Api.UploadFile, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(this@TaskImageSubmitStepChildFragment) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                    currentUploadAdapter?._addItemToUpdate(result.data.fileUrl)
                }
            })
        }
        submitData = LoadData<Void>(Api.DisplayImageSubmit, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@TaskImageSubmitStepChildFragment) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    // The dialog cannot be cancelled, so its button is the only way out, and that
                    // button sets RESULT_OK before finishing the activity.
                    DialogUtils.showAlertDialog(requireActivity(), message = "打卡照片已成功提交，\n请静等审核吧~", isCancelable = false) {
                        requireActivity().setResult(Activity.RESULT_OK)
                        requireActivity().finish()
                    }
                }
            })
        }

    }

    private fun initView() {
        view!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        // One rounded drawable (10dp corners) serves as the banner background; each branch sets
        // its own fill color before attaching it.
        GradientDrawable().apply {
            setCornerRadius(10.dp.toFloat())

            // Each plain status and its UPLOAD_IMG_ counterpart share a banner; a null or unknown
            // status hides the banner. For example, "UPLOAD_IMG_AUDIT_REJECT" shows the red banner
            // with auditRemark appended to the message.
            when (item?.applicationAuditStatus ?: "") {
                "AUDIT_PASS",
                "UPLOAD_IMG_AUDIT_PASS" -> {

                    view!!.findViewById<LinearLayout>(R.id.layout_status).isVisible = true
                    setColor(Color.parseColor("#E6FAEA"))
                    view!!.findViewById<LinearLayout>(R.id.layout_status).setBackgroundDrawable(this)
                    view!!.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_sign_warn_green)
                    view!!.findViewById<TextView>(R.id.tv_message).setTextColor(Color.parseColor("#32D651"))
                    view!!.findViewById<TextView>(R.id.tv_message).text = "审核已通过"
                    view!!.findViewById<ImageView>(R.id.iv_close).setImageResource(R.drawable.ic_sign_close_green)
                }
                "AUDIT_WAIT",
                "UPLOAD_IMG_AUDIT_WAIT" -> {
                    view!!.findViewById<LinearLayout>(R.id.layout_status).isVisible = true
                    setColor(Color.parseColor("#FFEFE5"))
                    view!!.findViewById<LinearLayout>(R.id.layout_status).setBackgroundDrawable(this)
                    view!!.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_sign_warn_yellow)
                    view!!.findViewById<TextView>(R.id.tv_message).setTextColor(Color.parseColor("#FF6000"))
                    view!!.findViewById<TextView>(R.id.tv_message).text = "请耐心等待审核"
                    view!!.findViewById<ImageView>(R.id.iv_close).setImageResource(R.drawable.ic_sign_close_yellow)
                }
                "UPLOAD_IMG_AUDIT_REJECT",
                "AUDIT_REJECT" -> {
                    view!!.findViewById<LinearLayout>(R.id.layout_status).isVisible = true
                    setColor(Color.parseColor("#FFE7E6"))
                    view!!.findViewById<LinearLayout>(R.id.layout_status).setBackgroundDrawable(this)
                    view!!.findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.ic_sign_warn_red)
                    view!!.findViewById<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_red))
                    view!!.findViewById<TextView>(R.id.tv_message).text = "打卡已驳回，驳回的原因是:${item?.auditRemark}"
                    view!!.findViewById<ImageView>(R.id.iv_close).setImageResource(R.drawable.ic_sign_close_red)
                }
                else -> {
                    view!!.findViewById<LinearLayout>(R.id.layout_status).isVisible = false
                }
            }

        }

        /**
         * 有提交标记，则表示已提交，不可再次提交
         * */
        if (item?.whenSubmit.isNullOrEmpty()) {
            // Besides hiding the button, this visibility is read again in bindViewHolder to decide
            // whether rows are editable, so it must be set before the adapter is attached.
            view!!.findViewById<TextView>(R.id.tv_confirm).isVisible = true
        } else {
            view!!.findViewById<TextView>(R.id.tv_confirm).isVisible = false
        }


        // One row per sub-requirement of the stage, showing its name, an optional description and
        // a photo grid.
        adapter = object : _BaseRecyclerAdapter<TaskInfoEntity.TheseRequirement>(R.layout.item_list_task_upload2) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: TaskInfoEntity.TheseRequirement) {
                holder.getView<TextView>(R.id.tv_name).text = s.requirementName
                if (s.desc.isNullOrEmpty()) {
                    holder.getView<TextView>(R.id.tv_desc).isVisible = false
                } else {
                    holder.getView<TextView>(R.id.tv_desc).isVisible = true
                    holder.getView<TextView>(R.id.tv_desc).text = s.desc
                }

                // Editable only while the confirm button shows, that is, while the stage has no
                // whenSubmit.
                if (this@TaskImageSubmitStepChildFragment.view!!.findViewById<TextView>(R.id.tv_confirm).isVisible) {
                    // The adapter is kept on the entity and created only on the first bind, so
                    // rebinding a recycled row keeps the photos already picked. It starts with max
                    // 3, the demo image s.img and the existing s.imgs.
                    s.adapter = s.adapter ?: object : UploadDemoStrAdapter(max = 3, demo = s.img, source = s.imgs
                            ?: arrayListOf()) {
                        override fun onSelectPhoto() {
                            // Remembers the row that asked, so the upload result reaches the right
                            // grid.
                            currentUploadAdapter = this
                            // SHOP_EXHIBIT and SHOP_PAYMENT go to the camera; every other value,
                            // including a null data or activity type, goes to the image picker.
                            when (this@TaskImageSubmitStepChildFragment.data?.displayActivityFor ?: "") {
                                "SHOP_EXHIBIT",
                                "SHOP_PAYMENT" -> {
                                    requestCameraPermission {
                                        openCamera()
                                    }
                                }
                                else -> {
                                    requestImagePermission {
                                        selectPhoto()
                                    }
                                }
                            }
                        }
                    }

                    holder.getView<RecyclerView>(R.id.recyclerView).adapter = s.adapter
                } else {
                    // A read-only grid over s.imgs: each thumbnail is center-cropped with 6dp
                    // corners, the remove control is hidden, and a tap opens the viewer.
                    holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<String>(R.layout.layout_upload_image_pre, s.imgs
                            ?: arrayListOf()) {
                        override fun bindViewHolder(holder: _ViewHolder, position: Int, url: String?) {

                            holder.getView<ImageView>(R.id.iv_image).apply {
                                Glide.with(this).load(url?.refererUrl())
                                    .apply(
                                        RequestOptions.bitmapTransform(
                                            MultiTransformation(
                                                CenterCrop(),
                                                RoundedCorners(6.dp)
                                            )
                                        )
                                    ).into(this)
                            }
                            holder.getView<View>(R.id.tv_remove).isVisible = false

                            holder.rootView.setOnClickListener {
                                // Passes the row's whole image list and the tapped index, so the
                                // viewer can start on that photo.
                                this@TaskImageSubmitStepChildFragment.startActivity<PhotoViewActivity>(
                                    "SFSAFAFS" to s.imgs,
                                    "ASDFASDFASF" to position
                                )
                            }
                        }
                    }
                }
            }
        }

        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // A null item or a null theseRequirements is passed straight through to the adapter.
        adapter._setItemToUpdate(item?.theseRequirements)
    }

    /**
     * Assigned in initView; onClick reads its listData to collect the current stage's photos.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<TaskInfoEntity.TheseRequirement>

    private lateinit var uploadData: LoadData<UploadEntity>
    private lateinit var submitData: LoadData<Void>


    /**
     * Keeps the whole task and picks the stage at index; an index outside requirements leaves item
     * null.
     */
    fun setData(index: Int, data: TaskInfoEntity?) {
        this.data = data
        this.item = data?.requirements.getItemOrNull(index)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> {
                // Hides the banner for this view only; the next initView shows it again.
                view!!.findViewById<LinearLayout>(R.id.layout_status).isVisible = false
            }
            R.id.tv_confirm -> {
                // Collects every stage of the task, not just this one, so the server receives the
                // full requirements list.
                val requirements = JSONArray()

                data?.requirements?.forEach { requirement ->
                    val entity = JSONArray()

                    // Only the stage shown here takes its images from the live adapters; the stage
                    // is matched with ==.
                    if (requirement == item) {
                        adapter.listData.forEach {
                            // Null entries are dropped. A row that was never bound has no adapter
                            // and gives null, so it also counts as missing photos.
                            val ims = it.adapter?.listData?.filterNotNull()
                            if (ims.isNullOrEmpty()) {
                                showToast("您有指标未上传照片，请完善后再上传")
                                // Leaves onClick entirely, so nothing is submitted while any row
                                // of this stage lacks photos.
                                return
                            } else {
                                val imgs = JSONArray()
                                ims.forEach { imgs.put(it) }

                                entity.put(JSONObject().apply {
                                    put("desc", it.desc)
                                    put("img", it.img)
                                    put("imgs", imgs)
                                    put("requirementName", it.requirementName)
                                })
                            }
                        }
                    } else {
                        // Other stages are sent back with their stored names, descriptions and
                        // image lists unchanged.
                        requirement.theseRequirements?.forEach {

                            val imgs = JSONArray()
                            it.imgs?.forEach { imgs.put(it) }

                            entity.put(JSONObject().apply {
                                put("desc", it.desc)
                                put("img", it.img)
                                put("imgs", imgs)
                                put("requirementName", it.requirementName)
                            })
                        }
                    }

                    // A null whenSubmit or firstSubmit is sent as an empty string rather than left
                    // out.
                    requirements.put(JSONObject().apply {
                        put("applicationAuditStatus", requirement.applicationAuditStatus)
                        put("auditRemark", requirement.auditRemark)
                        put("stageName", requirement.stageName)
                        put("theseRequirements", entity)
                        put("whenSubmit", requirement.whenSubmit ?: "")
                        put("firstSubmit", requirement.firstSubmit ?: "")
                    })
                }

                // Sends the task identifiers together with the rebuilt requirements array;
                // completion is handled by the listener set in initRequest.
                submitData._refreshData(
                    "displayActivityFor" to data?.displayActivityFor,
                    "displayActivityId" to data?.id,
                    "submitNo" to data?.submitNo,
                    "requirements" to requirements,
                    "tskNo" to data?.tskNo
                )

            }
        }
    }

    override fun onSelectPhotoForResult(filePath: List<String>) {
        // Only the first returned path is uploaded, and an empty list passes null.
        uploadData._refreshData(filePath.firstOrNull())
    }

}
