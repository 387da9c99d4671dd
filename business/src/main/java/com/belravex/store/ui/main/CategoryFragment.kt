/*
 * Shows a two-pane shop category screen: a list of top-level categories on one side and, for the
 * selected one, its sub-category sections, brand grid and an optional banner. When the view is
 * created, the adapters are built first and only then is the top-level list requested. When that
 * list arrives it fills the left pane and immediately requests the children of its first entry. A
 * later tap on a category row requests children for that row through the same children loader.
 * Each children response replaces the section list and the brand grid, and shows or hides the
 * brand block and the banner.
 */
package com.belravex.store.ui.main

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.belravex.store.R
import com.belravex.store.base.BaseFragment
import com.belravex.store.entity.goods.CategoryChildEntity
import com.belravex.store.entity.goods.CategoryEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.ui.goods.CategoryActivity
import com.belravex.store.ui.goods.SearchGoodsActivity
import com.belravex.store.ui.more.MessageActivity
import com.belravex.store.utils.refreshDataForExtra
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._RecyclerView
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.textColorResource

class CategoryFragment : BaseFragment(){

    /**
     * Children loader, shared by the automatic first-category load and by taps in the category
     * list; both send the chosen category id as "firstTypeId".
     */
    lateinit var loadData: LoadData<CategoryChildEntity>
    /**
     * Top-level category loader, started once from initRequest.
     */
    private lateinit var categoryData: LoadData<List<CategoryEntity>>

    private lateinit var categoryAdapter: _BaseRecyclerAdapter<CategoryEntity>
    /**
     * Adapter for the sub-category sections; each bound section creates its own nested grid.
     */
    lateinit var adapter: _BaseRecyclerAdapter<CategoryChildEntity.Tree>
    lateinit var brandAdapter: _BaseRecyclerAdapter<CategoryChildEntity.BrandGoodsTypeVO>


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_category, container, false)
    }

    /**
     * initView must run before initRequest, because the request listeners write into the adapters
     * and the LoadingHelper looks up layout_context in the inflated view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<CategoryChildEntity>(Api.CategoryChild, this).also { loadData ->
            loadData._setOnLoadingListener(object : SimpleProgressRequestListener<CategoryChildEntity>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<CategoryChildEntity>) {
                    adapter._setItemToUpdate(result.data.treeList)
                    brandAdapter._setItemToUpdate(result.data.brandGoodsTypeVOList)
                    // The brand block is hidden when the list is null or empty, so no empty brand
                    // header is left on screen.
                    if(result.data.brandGoodsTypeVOList.isNullOrEmpty()){
                        this@CategoryFragment.view!!.findViewById<LinearLayout>(R.id.layout_brand).visibility = View.GONE
                    }else{
                        this@CategoryFragment.view!!.findViewById<LinearLayout>(R.id.layout_brand).visibility = View.VISIBLE
                    }

                    // Only the first advert entry is used; with no adverts the banner is hidden
                    // and its old click target is not reachable.
                    val model = result.data.goodsTypeAdvertVOList.firstOrNull()
                    if(model == null){
                        this@CategoryFragment.view!!.findViewById<ImageView>(R.id.iv_banner).visibility = View.GONE
                    }else{
                        this@CategoryFragment.view!!.findViewById<ImageView>(R.id.iv_banner).visibility = View.VISIBLE
                        // The 8 passed to dip is converted from density-independent units to
                        // pixels for the corner radius.
                        this@CategoryFragment.view!!.findViewById<ImageView>(R.id.iv_banner).let { image ->
                            Glide.with(image).load(model.appThumbImg).apply(RequestOptions.bitmapTransform(RoundedCorners(image.context.dip(8)))).into(image)
                        }
                        // The listener captures this response's advert, so a later response with a
                        // different first advert installs a new target.
                        this@CategoryFragment.view!!.findViewById<ImageView>(R.id.iv_banner).setOnClickListener {
                            model.gotoPage(activity!!)
                        }
                    }
                }
            })
        }

        // The loading helper is given the layout_context container along with this loader.
        categoryData = LoadData<List<CategoryEntity>>(Api.Category, this).also { loadData ->
            loadData._setOnLoadingListener(object : LoadingHelper<List<CategoryEntity>>(view!!.findViewById<LinearLayout>(R.id.layout_context), loadData) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<List<CategoryEntity>>) {
                    categoryAdapter._setItemToUpdate(result.data as List<CategoryEntity>)
                    // Load the children of the first category once the category list arrives
                    (result.data as List<CategoryEntity>).firstOrNull()?.let { data ->
                        this@CategoryFragment.loadData._refreshData("firstTypeId" to data.id)
                    }
                }
            })
        }

        // Only the top-level request starts here; the children request follows from its completion
        // callback.
        categoryData._refreshData()
    }

    private fun initView() {
        view!!.findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_message).setOnClickListener(this)


        categoryAdapter = object : _BaseRecyclerAdapter<CategoryEntity>(R.layout.item_list_category_name) {

            // Starts at 0, which matches the first category whose children are loaded
            // automatically. For example, a tap on the third row sets it to 2 and rebinds every
            // row, so only row 2 shows the indicator, black text and white background while the
            // others turn gray.
            var selectIndex = 0


            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: CategoryEntity) {
                holder.getView<TextView>(R.id.tv_name).text = s.name

                if(selectIndex == position){
                    holder.getView<View>(R.id.iv_image).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_name).textColorResource = R.color.font_black
                    holder.getView<TextView>(R.id.tv_name).backgroundResource = R.color.white
                }else{
                    holder.getView<View>(R.id.iv_image).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_name).textColorResource = R.color.font_gray
                    holder.getView<TextView>(R.id.tv_name).backgroundResource = R.color.bg_gray
                }

                // The listener is set on every bind and captures this row's position and entity.
                // The selection changes only inside the callback handed to refreshDataForExtra, so
                // the highlight moves when that helper invokes it, not at the moment of the tap.
                holder.rootView.setOnClickListener {
                    refreshDataForExtra(loadData, "firstTypeId" to s.id) {
                        selectIndex = position
                        notifyDataSetChanged()
                    }
                }
            }
        }.also {
            view!!.findViewById<RecyclerView>(R.id.recyclerViewCategory).adapter = it
        }


        adapter = object : _BaseRecyclerAdapter<CategoryChildEntity.Tree>(R.layout.item_list_category) {
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, s: CategoryChildEntity.Tree) {
                viewHolder.getView<TextView>(R.id.tv_name).text = s.name

                // A new nested adapter is created from s.children on every bind, so a recycled row
                // always shows the children of the section it is currently bound to.
                viewHolder.getView<RecyclerView>(R.id.recyclerView).adapter = object :
                    _BaseRecyclerAdapter<CategoryChildEntity.Children>(R.layout.item_grid_category, s.children) {
                    override fun bindViewHolder(holder: _ViewHolder, p1: Int, s2: CategoryChildEntity.Children) {
                        Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(s2.picture).into(holder.getView<ImageView>(R.id.iv_image))
                        holder.getView<TextView>(R.id.tv_name).text = s2.name
                        holder.rootView.setOnClickListener {
                            // CategoryActivity receives the same three keys from here and from the
                            // brand grid: "ASDA" is "3" here with the child id, and "4" there with
                            // the brand code.
                            startActivity<CategoryActivity>(
                                Intent.EXTRA_TITLE to s2.name,
                                "ASDA" to "3",
                                "EXTRA-ID" to s2.id
                            )
                        }
                    }
                }
            }
        }.also {
            view!!.findViewById<RecyclerView>(R.id.recyclerViewGoods).adapter = it
        }

        // The brand grid reuses the sub-category grid cell layout, so it shows a logo and a name
        // the same way.
        brandAdapter = object : _BaseRecyclerAdapter<CategoryChildEntity.BrandGoodsTypeVO>(R.layout.item_grid_category) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: CategoryChildEntity.BrandGoodsTypeVO) {
                Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(s.goodsBrandLogo).into(holder.getView<ImageView>(R.id.iv_image))
                holder.getView<TextView>(R.id.tv_name).text = s.goodsBrandName
                holder.rootView.setOnClickListener {
                    startActivity<CategoryActivity>(
                        Intent.EXTRA_TITLE to s.goodsBrandName,
                        "ASDA" to "4",
                        "EXTRA-ID" to s.goodsBrandCode
                    )
                }
            }

        }.also {
            // The brand grid's list is replaced on each children response, together with the
            // section adapter.
            view!!.findViewById<_RecyclerView>(R.id.recyclerViewBrand).adapter = it
        }
    }


    /**
     * Handles the two header views registered in initView; clicks from any other view id fall
     * through without effect.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_message -> {
                startActivity<MessageActivity>()
            }
            R.id.tv_search -> {
                startActivity<SearchGoodsActivity>()
            }
        }
    }

}
