/*
 * Shows a searchable list of digital-human video materials, filtered by a strip of digital-human
 * tabs, with actions to play, delete, download and share each item. onViewCreated builds the views
 * and adapters first, then the LoadData requests that feed them. The list request relies on the
 * adapter existing already. Each time the fragment is shown, the selection goes back to the
 * all-materials tab, and both the tab list and the material list are reloaded. The shared state is
 * keyword and currentTab: the search box, tab clicks and the picker dialog change them, and
 * refreshData always sends both. A completed delete triggers refreshData again; the share and
 * download counters are requests with no listener.
 */
package com.syrazo.nestle.ui.ai

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.DigitalHumanEntity
import com.syrazo.nestle.entity.DigitalMaterialEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.tools.WXUtils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.tools.requestFileReadWritePermission
import com.syrazo.nestle.ui.common.VideoActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.manager._FileManager
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Files
import com.zhusx.core.utils._Span
import com.zhusx.core.utils._Systems
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp

import java.io.File

import org.json.JSONArray

/**
 * Acts as its own click listener for the search button and the more-tabs icon; see onClick.
 */
class AiDigitalMaterialFragment:BaseFragment(),View.OnClickListener {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ai_digital_material, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run before initRequest, because initRequest passes the lateinit adapter to
        // SimpleListRequestListener, and reading it early would throw
        // UninitializedPropertyAccessException.
        initView()
        initRequest();
    }
    /**
     * Only called with _refreshData to record share and download counts; no listener reads their
     * results.
     */
    internal lateinit var shareCountData: LoadData<Void>
    internal lateinit var downloadCountData: LoadData<Void>
    private lateinit var tabAdapter: _BaseRecyclerAdapter<DigitalHumanEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<DigitalMaterialEntity.Item>
    private lateinit var loadData: LoadData<DigitalMaterialEntity>
    internal lateinit var deleteData: LoadData<Void>
    private lateinit var tabData: LoadData<List<DigitalHumanEntity>>

    /**
     * Creates every LoadData and wires the tab, delete and list listeners; it must run once, after
     * initView.
     */
    private fun initRequest() {
        shareCountData = LoadData(Api.AddShareCount, this)
        downloadCountData = LoadData(Api.AddDownloadCount,this)
        tabData = LoadData(Api.DigitalList,this)
        tabData._setOnLoadingListener(object : SimpleRequestListener<List<DigitalHumanEntity>>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<DigitalHumanEntity>>) {
                // The tab list is rebuilt from scratch on each load, e.g. 3 entries from the
                // server give 4 tabs with allTab first; a null or empty result hides the tab strip
                // and clears the tab adapter.
                val data: MutableList<DigitalHumanEntity> = ArrayList()
                if (!(result.data as Collection<*>?).isNullOrEmpty()) {
                    requireView().findViewById<FrameLayout>(R.id.layout_tab).visibility = View.VISIBLE
                    data.add(allTab)
                    @Suppress("UNCHECKED_CAST")
                    data.addAll(result.data as Collection<DigitalHumanEntity>)
                } else {
                    requireView().findViewById<FrameLayout>(R.id.layout_tab).visibility = View.GONE
                }
                tabAdapter._setItemToUpdate(data)
            }
        })
        deleteData = LoadData(Api.DigitalMaterialDelete, this)
        // Shows a progress indicator tied to the activity; on completion the list is reloaded so
        // the deleted item drops out.
        deleteData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(requireActivity()){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                refreshData()
            }
        })
        loadData = LoadData(Api.DigitalMaterialList, this)
        // SimpleListRequestListener connects the refresh layout, this LoadData and the material
        // adapter, so list results and refresh state flow into them.
        loadData._setOnLoadingListener(
            SimpleListRequestListener(
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                loadData,
                adapter
            )
        )
    }


    /**
     * Sends the current keyword and the selected tab's modelCode together; currentTab?.modelCode
     * is null when no tab is selected, and keyword is null when no search is active.
     */
    internal fun refreshData() {
        loadData._refreshData("key" to keyword, "modelCode" to currentTab?.modelCode)
    }

    /**
     * The tab selection is reset on every show, but keyword is kept, so a previous search still
     * filters the reloaded list.
     */
    override fun onShowFragment(isFirst: Boolean) {
        currentTab = allTab
        tabAdapter.notifyDataSetChanged()
        refreshData()
        tabData._refreshData()
    }

    /**
     * A single instance that is put at the front of every loaded tab list; selection checks
     * compare tabs with ==.
     */
    private val allTab=DigitalHumanEntity(null, null, "全部素材")
    /**
     * Null until the first onShowFragment sets it to allTab.
     */
    internal var currentTab: DigitalHumanEntity? = null
    private var keyword: String? = null
    private fun initView() {
        requireView().findViewById<_TextView>(R.id.tv_search).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_more).setOnClickListener(this)
        requireView().findViewById<EditText>(R.id.edit_query)
            .setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    keyword = requireView().findViewById<EditText>(R.id.edit_query).text.toString()
                    refreshData()
                    return@setOnEditorActionListener true
                }
                false
            }
        requireView().findViewById<EditText>(R.id.edit_query)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                // Typing alone does not search; only emptying the field clears keyword and reloads
                // the unfiltered list.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s != null && s.isEmpty()) {
                        keyword = null
                        refreshData()
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })

        Utils.checkEditCleanEye(requireView().findViewById(R.id.edit_query),requireView().findViewById(R.id.iv_clean),null)

        tabAdapter = object : _BaseRecyclerAdapter<DigitalHumanEntity>(R.layout.item_list_tab_select4) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: DigitalHumanEntity) {
                holder.getView<TextView>(R.id.tv_name).text = s.modelName
                // Marks the bound tab as selected when it equals currentTab; the layout uses this
                // state to highlight it.
                holder.getView<TextView>(R.id.tv_name).isSelected = s == currentTab
                holder.getView<TextView>(R.id.tv_name).setOnClickListener {
                    // Tapping the tab that is already selected returns early, so no duplicate
                    // request is made.
                    if (currentTab == s) return@setOnClickListener
                    currentTab = s
                    // Rebinds every tab so the previously selected one loses its selected state.
                    notifyDataSetChanged()
                    refreshData()
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTab).adapter = tabAdapter

        adapter =
            object : _BaseRecyclerAdapter<DigitalMaterialEntity.Item>(R.layout.item_list_ai_material) {
                // Shown in place of the list when it has no items.
                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty_btn
                }

                override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                    // Comparing with == true sends a null store or a null flag to the else branch,
                    // which hides the create button.
                    if (UserInfoManager.store?.aiDigitalPersonAvailable == true) {
                        holder.getView<TextView>(R.id.tv_name).text =
                            "还没有素材上传哦，请前往数字人形象定制，\n创建数字人形象，并完成拍摄和上传~"
                        holder.getView<TextView>(R.id.tv_name).setTextSize(TypedValue.COMPLEX_UNIT_DIP,12f)
                        holder.getView<TextView>(R.id.tv_name).setTextColor(resources.getColor(R.color.font_gray))
                        holder.getView<TextView>(R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.ic_empty_video,0,0)
                        holder.getView<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_confirm).text = "创建数字人"
                        holder.getView<TextView>(R.id.tv_confirm)
                            .setOnClickListener {
                                // Opens AiDigitalHumanActivity with the extra 0 under the given
                                // key.
                                Intents.internalStartActivity(
                                    this@AiDigitalMaterialFragment,
                                    AiDigitalHumanActivity::class.java,
                                    arrayOf("ASDFASDFASF" to 0)
                                )
                            }
                    } else {
                        holder.getView<TextView>(R.id.tv_name).text =
                            "暂时还未开通专属AI赋能，\n请联系企微小助手或线下业务经理了解开通流程"
                        holder.getView<TextView>(R.id.tv_name).setTextSize(TypedValue.COMPLEX_UNIT_DIP,12f)
                        holder.getView<TextView>(R.id.tv_name).setTextColor(resources.getColor(R.color.font_gray))
                        holder.getView<TextView>(R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.ic_empty_video,0,0)
                        holder.getView<TextView>(R.id.tv_confirm).visibility = View.GONE
                    }
                }

                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: DigitalMaterialEntity.Item) {
                    val imageView = holder.getView<ImageView>(R.id.iv_image)
                    // CenterCrop runs before RoundedCorners(8.dp), so the corners are rounded on
                    // the cropped frame; a null cover URL is passed to Glide as null.
                    Glide.with(imageView)
                        .load(s.modelCoverUrl?.refererUrl())
                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp))))
                        .into(imageView)

                    holder.getView<TextView>(R.id.tv_name).text = s.modelName
                    holder.getView<TextView>(R.id.tv_times).text = s.videoSeconds
                    holder.getView<TextView>(R.id.tv_size).text = s.videoSize
                    holder.getView<TextView>(R.id.tv_createTime).text = "创建时间：" + s.createTime
                    holder.getView<TextView>(R.id.tv_createName).text = "创建人员：" + s.createName

                    // The title row, with its copy button, is shown only when the item has a
                    // non-empty title.
                    if (s.title.isNullOrEmpty()) {
                        holder.getView<View>(R.id.layout_txt).visibility = View.GONE
                    } else {
                        holder.getView<View>(R.id.layout_txt).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_txt).text =
                            _Span.newSpan("标题：").setTextColor(resources.getColor(R.color.font_black))
                                .append(s.title)
                                .build()
                        holder.getView<TextView>(R.id.tv_copy).setOnClickListener {
                            _Systems.copy(requireActivity(), s.title ?: " ")
                            showToast("复制成功~")
                        }
                    }
                    if (s.videoUrl.isNullOrEmpty()) {
                        holder.getView<View>(R.id.tv_exist).visibility = View.GONE
                    } else {
                        // The extension falls back to mp4 when the URL has no suffix, e.g. a URL
                        // ending in .mov maps to <hash>.mov and one without a suffix maps to
                        // <hash>.mp4; tv_exist appears only when that file is in the cache dir.
                        val suffix = _Files.getFileSuffix(s.videoUrl)
                        val extension = if (suffix.isNullOrBlank()) "mp4" else suffix
                        // a downloaded video is cached under the hash of its url
                        val file = File(_FileManager.getCacheDir(), "${s.videoUrl.hashCode()}.$extension")
                        if (file.exists()) {
                            holder.getView<View>(R.id.tv_exist).visibility = View.VISIBLE
                        } else {
                            holder.getView<View>(R.id.tv_exist).visibility = View.GONE
                        }
                    }

                    // Playback starts only for a non-empty videoUrl; otherwise a toast is shown.
                    holder.getView<View>(R.id.iv_play).setOnClickListener {
                        if (s.videoUrl.isNullOrEmpty()) {
                            showToast("视频链接地址为空")
                            return@setOnClickListener
                        }
                        Intents.internalStartActivity(this@AiDigitalMaterialFragment,VideoActivity::class.java, arrayOf( "SFSAFAFS" to  s.videoUrl))
                    }
                    holder.getView<TextView>(R.id.tv_delete).setOnClickListener {
                        // Deletion happens only after the user confirms; the id is sent as a
                        // one-element JSON array under idList.
                        DialogUtils.showAlertDialog(requireActivity(),R.drawable.ic_dialog_status_warn,"删除后无法恢复是否确认删除",btnCancelName = "取消",btnConfirmName = "确定"){
                            deleteData._refreshData("idList" to JSONArray().put(s.id))
                        }
                    }
                    holder.getView<TextView>(R.id.tv_download).setOnClickListener {
                        // The permission is requested before anything else; once it is granted,
                        // the download count is sent before the download dialog opens, whatever
                        // the download's outcome.
                        requireActivity().requestFileReadWritePermission {
                            downloadCountData._refreshData("articleType" to "VIDEO","articleId" to s.id)
                            DialogUtils.showVideoDownload(requireActivity(),s.videoUrl,true)
                        }
                    }
                    holder.getView<TextView>(R.id.tv_share).setOnClickListener {
                        // The share count is sent as soon as a choice is made in the dialog; a
                        // choice of 1 shares with scene 0, and any other value uses scene 1.
                        DialogUtils.showShareVideo(requireActivity()) {
                            shareCountData._refreshData("articleType" to "VIDEO","articleId" to s.id)
                            if (it == 1) {
                                WXUtils.shareVideo(requireActivity(),s.videoUrl,s.modelCoverUrl,s.videoName,0)
                            } else {
                                WXUtils.shareVideo(requireActivity(),s.videoUrl,s.modelCoverUrl,s.videoName,1)
                            }
                        }
                    }
                }
            }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

    }

    /**
     * Handles only the search button and the more-tabs icon; other ids are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_search -> {
                // Unlike clearing the field, this stores the text as it is, so an empty field
                // gives an empty string rather than null.
                keyword = requireView().findViewById<EditText>(R.id.edit_query).text.toString()
                refreshData()
            }
            R.id.iv_more->{
                // The dialog receives the tab adapter's current list, including allTab, and the
                // current selection; choosing a tab updates currentTab, rebinds the tabs and
                // reloads the list.
                DialogUtils.showSelectTabList(requireActivity(),"选择名称",tabAdapter.listData,currentTab){
                    currentTab = it
                    tabAdapter.notifyDataSetChanged()
                    refreshData()
                }
            }
        }
    }

}
