/*
 * Shows a searchable list of materials that can be narrowed by category tabs, a brand and category
 * filter dialog and a text query. Once the view exists, the views and adapters are built first,
 * and then three loads start. Brands are only kept for the dialog. Categories fill the tab row and
 * then start the first list load. The list load feeds the material adapter page by page. Tab
 * clicks, the dialog and the search box each update the shared selectCategory, selectBrand and
 * keyword state, and every path then calls refreshData, which sends that state as the list query.
 */
package com.syrazo.nestle.ui.goods

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.adapter.MaterialAdapter
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.MaterialBrandEntity
import com.syrazo.nestle.entity.MaterialCategoryEntity
import com.syrazo.nestle.entity.MaterialListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.Utils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._RecyclerView

import org.json.JSONArray

class MaterialFragment : BaseFragment() {

    /**
     * Stays null until the brand load completes, so opening the filter dialog before then passes
     * null brands.
     */
    private var brandList: List<MaterialBrandEntity>? = null
    var categoryList: List<MaterialCategoryEntity>? = null
    /**
     * Category ids chosen by tabs or the dialog; an empty set means the leading all tab is the
     * selected one.
     */
    private val selectCategory = HashSet<String>()
    /**
     * Filled only by the filter dialog callback; tab clicks never touch it.
     */
    private val selectBrand = HashSet<String>()
    /**
     * Null until the first search click; the search box later sets it to the typed text, which may
     * be empty.
     */
    private var keyword: String? = null

    private lateinit var brandData: LoadData<List<MaterialBrandEntity>>
    private lateinit var categoryData: LoadData<List<MaterialCategoryEntity>>
    private lateinit var materialData: LoadData<MaterialListEntity>

    private lateinit var adapter: _BaseRecyclerAdapter<MaterialListEntity.Item>
    lateinit var categoryAdapter: _BaseRecyclerAdapter<MaterialCategoryEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_material, container, false)
    }

    /**
     * initView must run first: initRequest hands the lateinit adapter to the list listener and
     * uses categoryAdapter on completion, so reversing the order would throw an uninitialized
     * property error.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        brandData = LoadData<List<MaterialBrandEntity>>(Api.MaterialBrand, this).apply {
            this._setOnLoadingListener(object : SimpleRequestListener<List<MaterialBrandEntity>>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<MaterialBrandEntity>>) {
                    brandList = result.data as List<MaterialBrandEntity>
                }
            })
            this._refreshData()
        }

        // No request is fired here; the first list load comes from refreshData once categories
        // arrive, or from a search click.
        materialData = LoadData<MaterialListEntity>(Api.MaterialList, this)
            .apply {
                this._setOnLoadingListener(
                    SimpleListRequestListener(
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                        this,
                        adapter
                    )
                )
            }

        categoryData = LoadData<List<MaterialCategoryEntity>>(Api.MaterialCategory, this).apply {
            this._setOnLoadingListener(object :
                LoadingHelper<List<MaterialCategoryEntity>>(requireView().findViewById<LinearLayout>(R.id.layout_context), this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<List<MaterialCategoryEntity>>) {
                    // Keeps the raw loaded categories, without the extra leading tab, for the
                    // filter dialog.
                    categoryList = result.data as List<MaterialCategoryEntity>
                    // leading "all" tab ahead of the loaded categories
                    val data = ArrayList<MaterialCategoryEntity>().apply {
                        // The empty id of this tab is never sent, because refreshData skips empty
                        // ids.
                        this.add(
                            MaterialCategoryEntity(
                                "全部素材",
                                "",
                                true
                            )
                        )
                        this.addAll(result.data as Collection<MaterialCategoryEntity>)
                    }
                    categoryAdapter._setItemToUpdate(data)
                    // Starts the first material list request, with the current selection state.
                    refreshData()
                }
            })

            this._refreshData()
        }

    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        // The keyboard search action goes through the search button's click, so onClick reads the
        // keyword in one place.
        requireView().findViewById<EditText>(R.id.edit_query).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                requireView().findViewById<TextView>(R.id.tv_search).performClick()
                true
            } else {
                false
            }
        }
        requireView().findViewById<EditText>(R.id.edit_query).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing the box reruns the search with an empty keyword, so the list goes back
                // to unfiltered without an extra tap.
                if (s != null && s.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_search).performClick()
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        Utils.checkEditCleanEye(
            requireView().findViewById<EditText>(R.id.edit_query),
            requireView().findViewById<ImageView>(R.id.iv_clean),
            null
        )

        adapter = MaterialAdapter(requireActivity(), R.layout.item_list_material, false)
        requireView().findViewById<_RecyclerView>(R.id.recyclerView).setAdapter(adapter)

        categoryAdapter = object : _BaseRecyclerAdapter<MaterialCategoryEntity>(
            R.layout.item_list_tab_select4, ArrayList()
        ) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: MaterialCategoryEntity) {
                val tvName = holder.getView<TextView>(com.melvozo.business.R.id.tv_name)
                tvName.text = item.categoryName
                // Tab 0 is the all tab: it is highlighted when no category is chosen, and tapping
                // it clears every choice and rebinds all tabs so the others lose their highlight.
                if (position == 0) {
                    tvName.isSelected = selectCategory.isEmpty()
                    tvName.setOnClickListener {
                        selectCategory.clear()
                        notifyDataSetChanged()
                        refreshData()
                    }
                } else {
                    tvName.isSelected = selectCategory.contains(item.id)
                    tvName.setOnClickListener {
                        // Toggles this category; for example, choosing A gives {A} and
                        // unhighlights tab 0, and choosing A again gives {} and highlights tab 0
                        // once more.
                        if (selectCategory.contains(item.id)) {
                            selectCategory.remove(item.id)
                            item.isSelect = false
                            item.preSelect = false
                            if (selectCategory.isEmpty()) {
                                notifyItemChanged(0)
                            }
                        } else {
                            selectCategory.add(item.id)
                            item.isSelect = true
                            item.preSelect = true
                            notifyItemChanged(0)
                        }
                        // Only this row's view is updated directly, not rebound, so its highlight
                        // follows the item flag just set.
                        tvName.isSelected = item.isSelect
                        refreshData()
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTab).setAdapter(categoryAdapter)
    }

    /**
     * Turns the selection into JSON arrays for the request; for example, categories {"", "12"}
     * give ["12"], since empty ids are skipped, while brand ids are copied without that check.
     */
    internal fun refreshData() {
        val obj = JSONArray()
        for (id in selectCategory) {
            if (id.isNotEmpty()) {
                obj.put(id)
            }
        }
        val bra = JSONArray()
        for (id in selectBrand) {
            bra.put(id)
        }
        materialData._refreshDataWithQueue("categoryIdList" to obj, "brandIdList" to bra, "key" to keyword)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.iv_more -> {
                // The lambda's categoryData and brandData are the dialog's chosen lists and shadow
                // the loader fields of the same names.
                DialogUtils.showMaterialFilter(
                    requireActivity(), categoryList, brandList
                ) { categoryData, brandData ->
                    selectCategory.clear()
                    // The dialog result replaces the tab choices entirely, and the whole tab row
                    // is then rebound to match.
                    for (item in categoryData) {
                        selectCategory.add(item.id)
                    }
                    categoryAdapter.notifyDataSetChanged()
                    selectBrand.clear()
                    for (item in brandData) {
                        selectBrand.add(item.brandId)
                    }
                    refreshData()
                }
            }
            com.melvozo.business.R.id.tv_search -> {
                // The keyword is taken only at click time; typing alone does not change the query
                // except when the box is cleared.
                keyword = requireView().findViewById<EditText>(R.id.edit_query).text.toString()
                refreshData()
            }
        }
    }

}
