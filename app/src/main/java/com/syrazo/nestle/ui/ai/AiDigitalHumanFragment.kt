/*
 * Shows the server list of digital human entries and lets the user add an entry by name, delete
 * selected entries, or open AiUploadVideoActivity for one entry. onViewCreated builds the adapter
 * first and then starts the requests. When the list load completes, initData switches between the
 * empty layout and the list layout. When a create or delete request completes, the list is
 * reloaded. Edit mode is not kept in a field: it lives in the selected flag of the tv_edit view,
 * and both row binding and the bottom button read that flag. Per-row selection is stored on each
 * entity's isSelect.
 */
package com.syrazo.nestle.ui.ai

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.DigitalHumanEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.widget.DragFrameLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Span
import com.zhusx.core.widget.view._RecyclerView
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents

import org.json.JSONArray

class AiDigitalHumanFragment : BaseFragment() {

    private lateinit var adapter: _BaseRecyclerAdapter<DigitalHumanEntity>
    /**
     * Single source of the list; it is reloaded after a create, after a delete and after an OK
     * result from the upload screen.
     */
    private lateinit var loadData: LoadData<List<DigitalHumanEntity>>
    private lateinit var deleteData: LoadData<Void>
    private lateinit var appendData: LoadData<Void>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_ai_digital_human, container, false)


    /**
     * initView must run before initRequest, because the load completion calls initData, which
     * writes to the lateinit adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
        // The shared flag is cleared before the click, so the rule dialog opens automatically only
        // while the flag is still true.
        if (Constant.isFirstGoAi) {
            Constant.isFirstGoAi = false
            // performClick goes through onClick's iv_rule branch, so it depends on the listener
            // that initView attached.
            requireView().findViewById<ImageView>(R.id.iv_rule).performClick()
        }
    }

    private fun initView() {
        requireView().findViewById<_TextView>(R.id.tv_edit).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_rule).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_append).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_append2).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<DigitalHumanEntity>(
            R.layout.item_list_ai_human
        ) {
            // Edit mode is read from tv_edit on every bind, so notifyDataSetChanged after a toggle
            // switches each row's icon and tap action. In edit mode a tap flips entity.isSelect
            // and rebinds that row. Otherwise a tap opens the upload screen with request code 33.
            override fun bindViewHolder(
                holder: _ViewHolder,
                positions: Int,
                entity: DigitalHumanEntity
            ) {
                val ivSelect = holder.getView<ImageView>(R.id.iv_select)
                val tvName = holder.getView<TextView>(R.id.tv_name)
                tvName!!.setText(entity.modelName)
                if (requireView().findViewById<_TextView>(R.id.tv_edit).isSelected == true) {
                    ivSelect!!.setImageResource(R.drawable.select_check_small)
                    ivSelect.isSelected = entity.isSelect
                    holder.rootView.setOnClickListener {
                        entity.isSelect = !entity.isSelect
                        notifyItemChanged(positions)
                    }
                } else {
                    ivSelect!!.setImageResource(R.drawable.ic_arr_gray2_8)
                    holder.rootView.setOnClickListener {
                        // The entity id goes under EXTRA-ID and the name under SFSAFAFS. A
                        // RESULT_OK with code 33 comes back through onActivityResult and reloads
                        // the list.
                        Intents.internalStartActivityForResult(
                            this@AiDigitalHumanFragment,
                            AiUploadVideoActivity::class.java,
                            33,
                            arrayOf(
                                "EXTRA-ID" to entity.id,
                                "SFSAFAFS" to entity.modelName
                            )
                        )
                    }
                }
            }

        }
        requireView().findViewById<_RecyclerView>(R.id.recyclerView).setAdapter(
            adapter
        )
    }

    private fun initRequest() {
        // LoadingHelper is attached to the layout_context container, and its completion hook
        // passes the returned list to initData.
        loadData = LoadData<List<DigitalHumanEntity>>(Api.DigitalList, this)
        loadData._setOnLoadingListener(object :
            LoadingHelper<List<DigitalHumanEntity>>(
                requireView().findViewById<DragFrameLayout>(R.id.layout_context),
                loadData
            ) {
            override fun __onComplete(
                request: HttpRequest,
                result: IHttpResult<List<DigitalHumanEntity>>
            ) {
                initData(result.data)
            }
        })
        // Starts the first list request; later refreshes use _reLoadData.
        loadData._refreshData()
        deleteData = LoadData<Void>(Api.DigitalDelete, this)
        // Both mutation requests use a progress listener and refresh the list only from
        // __onComplete.
        deleteData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                loadData._reLoadData(true)
            }
        })
        appendData = LoadData<Void>(Api.DigitalCreate, this)
        appendData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                loadData._reLoadData(true)
            }
        })
    }

    /**
     * A null or empty result shows layout_1 and hides layout_2 without touching the adapter. Any
     * other result shows the list and replaces the adapter's items.
     */
    private fun initData(listData: List<DigitalHumanEntity>) {
        if (listData == null || listData.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.layout_1).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layout_2).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.layout_1).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_2).visibility = View.VISIBLE
            adapter._setItemToUpdate(listData)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_rule -> {
                // The icon switches to ic_ai_rule while the dialog is built, and the trailing
                // lambda passed to showAlertDialog sets it to ic_ai_rule2.
                requireView().findViewById<ImageView>(R.id.iv_rule).setImageResource(R.drawable.ic_ai_rule)
                // The text is built in three parts, and only the middle part is styled black and
                // bold.
                val content = _Span.newSpan("点击【创建数字人】上传视频，AI会为您生成专属数字人形象。")
                    .append("每个门店一年有5次生成机会")
                    .setTextColor(0xFF000000.toInt()).setStyle(Typeface.BOLD)
                    .append("，生成需要一定时间，等待完成后素材库会自动更新，可前往【上传历史】查看提交的视频状态，前往【素材库】查看已生成的数字人素材～")
                    .build()
                DialogUtils.showAlertDialog(
                    requireActivity(), 0, "AI形象定制介绍",
                    content, 3, false, null, null
                ) {
                    requireView().findViewById<ImageView>(R.id.iv_rule)
                        .setImageResource(R.drawable.ic_ai_rule2)
                }
            }
            R.id.tv_append -> {
                // Whatever text the input dialog returns is sent as modelName to the create
                // request.
                DialogUtils.showInputDialog(
                    requireActivity(), "添加数字人姓名", 10,
                    "请输入数字人姓名", {
                        appendData._refreshData("modelName" to it)
                    })
            }
            R.id.tv_append2 -> {
                // In edit mode this button deletes the selected entries, otherwise it adds one
                if (requireView().findViewById<_TextView>(R.id.tv_edit).isSelected == true) {
                    // Selection is collected from the adapter's current items using the isSelect
                    // flags set by row taps. If nothing is selected, a toast is shown and no
                    // confirmation dialog opens.
                    val listTemp = adapter.listData
                    val selectedList = ArrayList<DigitalHumanEntity>()
                    for (item in listTemp) {
                        if (item.isSelect) {
                            selectedList.add(item)
                        }
                    }
                    if (selectedList.isEmpty()) {
                        showToast("请选择需要删除的模特")
                        return
                    }
                    DialogUtils.showAlertDialog(
                        requireActivity(),
                        R.drawable.ic_dialog_status_warn, "删除提示",
                        "删除模特后，模特对应的视频也会被同步删除，且无法恢复，请确认是否删除",
                        0, false,
                        "取消", "确定",
                        {
                            // The confirm lambda packs the chosen ids into a JSON array. For
                            // example, selecting entries with ids 4 and 9 sends idList as [4,9];
                            // the list then reloads when the delete completes.
                            val tempIds = JSONArray()
                            for (item in selectedList) {
                                tempIds.put(item.id)
                            }
                            deleteData._refreshData("idList" to tempIds)
                        }
                    )
                } else {
                    DialogUtils.showInputDialog(
                        requireActivity(), "添加数字人姓名", 10,
                        "请输入数字人姓名", {
                            appendData._refreshData("modelName" to it)
                        })
                }
            }
            // Flipping tv_edit's selected flag is the whole edit-mode switch. The bottom button's
            // label changes to match it, and every row is rebound so its click behaviour follows.
            R.id.tv_edit -> {
                requireView().findViewById<_TextView>(R.id.tv_edit).isSelected =
                    !requireView().findViewById<_TextView>(R.id.tv_edit).isSelected
                if (requireView().findViewById<_TextView>(R.id.tv_edit).isSelected == true) {
                    requireView().findViewById<TextView>(R.id.tv_append2).text = "删除"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_append2).text = "添加数字人"
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Reloads only when both the request code is 33 and the result is RESULT_OK; any other result
     * leaves the list as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 33 is the request code used when opening AiUploadVideoActivity from the list
        if (resultCode == Activity.RESULT_OK && requestCode == 33) {
            loadData._reLoadData(true)
        }
    }
}
