/*
 * Shows one row per requirement in the task's first requirement group, and each row keeps its own
 * photo adapter. When a row asks for a photo, the fragment records that row, uploads the chosen
 * file through uploadData and appends the returned URL to that row. On confirm, the fragment
 * gathers every row's non-null URLs into JSON, adds the group's audit fields and sends it through
 * submitData. On success it shows a non-cancelable dialog that sets RESULT_OK and finishes the
 * activity. setData must run before the view is created, because initView reads data only once.
 */
package com.syrazo.nestle.ui.task

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.adapter.UploadDemoStrAdapter
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.TaskInfoEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import org.json.JSONArray
import org.json.JSONObject

class TaskImageSubmitFragment : BaseFragment() {

    /**
     * The task being submitted, read by initView, onSelectPhoto and onClick; if it is null, the
     * list stays empty and submitData receives null values.
     */
    internal var data: TaskInfoEntity? = null

    /**
     * Assigned in initRequest, which runs after initView in onViewCreated; any use before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var uploadData: LoadData<UploadEntity>

    private lateinit var submitData: LoadData<Void>

    private lateinit var adapter: _BaseRecyclerAdapter<TaskInfoEntity.TheseRequirement>

    /**
     * The row adapter that most recently asked for a photo; each finished upload is added to
     * whichever row set this last.
     */
    private var currentUploadAdapter: UploadDemoStrAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_task_submit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        uploadData = LoadData<UploadEntity>(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                // Appends the uploaded file's URL to the requesting row; if no row has asked yet,
                // the result is dropped.
                currentUploadAdapter?._addItemToUpdate(result.data.fileUrl)
            }
        })
        submitData = LoadData<Void>(Api.DisplayImageSubmit, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // Until the dialog's button is pressed, the activity stays open and no result is
                // set.
                DialogUtils.showAlertDialog(requireActivity(), message = "打卡照片已成功提交，\n请静等审核吧~", isCancelable = false) {
                    requireActivity().setResult(Activity.RESULT_OK)
                    requireActivity().finish()
                }
            }
        })
    }

    fun setData(data: TaskInfoEntity) {
        this.data = data
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        // Each row binds the name, shows the description only when it is present, and attaches a
        // nested photo grid.
        adapter = object : _BaseRecyclerAdapter<TaskInfoEntity.TheseRequirement>(R.layout.item_list_task_upload) {

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: TaskInfoEntity.TheseRequirement) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).text = item.requirementName
                if (item.desc.isNullOrEmpty()) {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_desc).visibility = View.GONE
                } else {
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_desc).visibility = View.VISIBLE
                    holder.getView<TextView>(com.melvozo.business.R.id.tv_desc).text = item.desc
                }
                val img = item.img
                // A null imgs list is treated as empty, so the row starts with no photos.
                val imgs = item.imgs ?: mutableListOf()
                // An adapter is built on the first bind and kept on the item, so onClick can read
                // each row's photos from item.adapter.
                item.adapter = item.adapter ?: object : UploadDemoStrAdapter(3, img, imgs) {
                    override fun onSelectPhoto() {
                        currentUploadAdapter = this
                        // Shop exhibit and payment tasks require a live camera shot; others may pick from the gallery
                        if (data?.displayActivityFor ?: "" == "SHOP_EXHIBIT" || data?.displayActivityFor ?: "" == "SHOP_PAYMENT") {
                            requestCameraPermission {
                                openCamera()
                            }
                        } else {
                            // Also reached when data or displayActivityFor is null, because the
                            // Elvis operator turns it into an empty string that matches neither
                            // type.
                            requestImagePermission {
                                selectPhoto()
                            }
                        }
                    }
                }
                val recyclerView = holder.getView<RecyclerView>(com.melvozo.business.R.id.recyclerView)
                // Rebinding a recycled row reattaches the stored adapter, so photos already added
                // stay with their item.
                recyclerView.adapter = item.adapter
            }
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        // Only the first requirement group is shown; with no groups, null is passed and the list
        // is empty.
        val list = data?.requirements?.firstOrNull()
        adapter._setItemToUpdate(list?.theseRequirements)

    }

    override fun onClick(v: View) {
        if (v.id == com.melvozo.business.R.id.tv_confirm) {
            val requirements = JSONArray()
            val requirement = JSONObject()
            val theseRequirements = JSONArray()
            adapter.listData.forEach {
                // Any row without an adapter or holding only nulls stops the whole submit with a
                // toast; this return leaves onClick itself because forEach is inline.
                if (it.adapter?.listData?.filterNotNull().isNullOrEmpty()) {
                    showToast("您有指标未上传照片，请完善后再上传")
                    return
                }
                val arrays = JSONArray()
                // Nulls are skipped, so a photo list of [a, null] is sent as ["a"].
                it.adapter?.listData?.filterNotNull()?.forEach { s ->
                    arrays.put(s)
                }
                val obj = JSONObject()
                obj.put("desc", it.desc)
                obj.put("img", it.img)
                obj.put("imgs", arrays)
                obj.put("requirementName", it.requirementName)
                theseRequirements.put(obj)
            }
            val list = data?.requirements?.firstOrNull()
            // With no requirement group, requirements stays an empty JSON array and the rows built
            // above are not sent.
            list?.let {
                requirement.put("applicationAuditStatus", it.applicationAuditStatus)
                requirement.put("auditRemark", it.auditRemark)
                requirement.put("stageName", it.stageName)
                requirement.put("theseRequirements", theseRequirements)
                // Null whenSubmit and firstSubmit values are sent as empty strings rather than
                // omitted.
                requirement.put("whenSubmit", it.whenSubmit ?: "")
                requirement.put("firstSubmit", it.firstSubmit ?: "")
                requirements.put(requirement)
            }
            submitData._refreshData(
                "displayActivityFor" to data?.displayActivityFor,
                "displayActivityId" to data?.id,
                "submitNo" to data?.submitNo,
                "requirements" to requirements,
                "tskNo" to data?.tskNo
            )
        }
    }

    override fun onSelectPhotoForResult(filePath: List<String>) {
        // Only the first selected path is uploaded; an empty list passes null to the upload
        // request.
        uploadData._refreshData(filePath.firstOrNull())
    }
}
