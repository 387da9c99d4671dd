/*
 * Screen for bulk shelf changes on goods, chosen by a three-level category pick plus optional
 * trade types and brands. Only the category tree loads at start. A level-1 tap fills level 2, a
 * level-2 tap fills level 3 and requests brands and trades, and level-3 or trade taps request
 * brands again with the narrower filter. All selection state sits in activity fields that every
 * adapter's binder reads to set highlights. The up and down buttons turn the selections into sets,
 * where an empty pick stands for every listed item, and hand them to a ChangePriceDialog2.
 */
package com.belravex.store.ui.goods

import android.os.Bundle
import android.view.View
import android.view.View.OnClickListener
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.ShelfBrandEntity
import com.belravex.store.entity.goods.ShelfCategoryEntity
import com.belravex.store.entity.goods.ShelfTradeEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.LoadingHelper
import com.belravex.store.network.SimpleProgressRequestListener
import com.belravex.store.widget.dialog.ChangePriceDialog2
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_akey_store.*
import org.json.JSONArray
import org.jetbrains.anko.alert
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity

class AKeyStoreActivity : BaseActivity() {

    /**
     * Created in initView and reused for both buttons; setData is always called before it is shown
     * or used to delist.
     */
    lateinit var dialog: ChangePriceDialog2
    /**
     * Each LoadData is wired to its completion listener in initRequest; category is the only one
     * refreshed at start, brand and trade wait for a level-2 pick.
     */
    private lateinit var categoryData: LoadData<List<ShelfCategoryEntity>>
    lateinit var brandData: LoadData<List<ShelfBrandEntity>>
    lateinit var tradeData: LoadData<List<ShelfTradeEntity>>
    private lateinit var shelfData: LoadData<Void>

    /**
     * One adapter per grid: adapter1 to adapter3 hold the three category levels, adapterMode the
     * trade types and adapterLogo the brands.
     */
    private lateinit var adapter1: _BaseRecyclerAdapter<ShelfCategoryEntity>
    lateinit var adapter2: _BaseRecyclerAdapter<ShelfCategoryEntity.Children>
    lateinit var adapter3: _BaseRecyclerAdapter<ShelfCategoryEntity.ChildrenX>
    lateinit var adapterMode: _BaseRecyclerAdapter<ShelfTradeEntity>
    lateinit var adapterLogo: _BaseRecyclerAdapter<ShelfBrandEntity>

    /**
     * Levels 1 and 2 are single choice and compared by equality when binding; the three sets below
     * are multi-choice, and an empty set means every item currently listed.
     */
    var select1: ShelfCategoryEntity? = null
    var select2: ShelfCategoryEntity.Children? = null
    var select3 = HashSet<ShelfCategoryEntity.ChildrenX>()
    var trade = HashSet<ShelfTradeEntity>()
    var logo = HashSet<ShelfBrandEntity>()


    /**
     * initView runs first because the request callbacks write into adapters created there;
     * touching a lateinit adapter before it is set throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_akey_store)
        initView()
        initRequest()
    }

    private fun initRequest() {
        // Its completion callback does nothing.
        shelfData = LoadData(Api.ShelfUpDown, this)
        shelfData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {

            }
        })

        brandData = LoadData(Api.ShelfForGoodsBrand, this)
        brandData._setOnLoadingListener(object : SimpleProgressRequestListener<List<ShelfBrandEntity>>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<ShelfBrandEntity>>) {
                // Previous brand picks are dropped whenever a new brand list arrives, so every
                // brand reload resets the brand selection.
                logo.clear()
                adapterLogo._setItemToUpdate(result.data)
            }
        })

        tradeData = LoadData(Api.ShelfForGoodsTrade, this)
        tradeData._setOnLoadingListener(object : SimpleProgressRequestListener<List<ShelfTradeEntity>>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<ShelfTradeEntity>>) {
                // Same for trades: a trade reload empties the trade selection before the new list
                // replaces the grid.
                trade.clear()
                adapterMode._setItemToUpdate(result.data)
            }
        })


        categoryData = LoadData(Api.ShelfCategory, this)
        // Unlike the others, the category request reports progress through layout_context rather
        // than a progress listener.
        categoryData._setOnLoadingListener(object : LoadingHelper<List<ShelfCategoryEntity>>(layout_context, categoryData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<ShelfCategoryEntity>>) {
                adapter1._setItemToUpdate(result.data)
            }
        })

        // Only the category tree is fetched here; its children lists feed levels 2 and 3 without
        // further requests.
        categoryData._refreshData()
    }

    private fun initView() {
        dialog = ChangePriceDialog2(this)
        // The activity itself handles these three clicks in onClick below.
        tv_history.setOnClickListener(this)
        tv_up.setOnClickListener(this)
        tv_down.setOnClickListener(this)

        adapter1 = object : _BaseRecyclerAdapter<ShelfCategoryEntity>(R.layout.item_grid_select) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ShelfCategoryEntity) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).let {
                    it.text = s.name
                    // Highlight comes from the shared select1 field, so a notifyDataSetChanged on
                    // this adapter redraws the old and new choice together.
                    it.isSelected = select1 == s //是否选中
                }
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setOnClickListener(object :
                        OnClickListener {
                    override fun onClick(view: View) {
                        // Tapping the current choice again does nothing, so a level-1 item cannot
                        // be deselected.
                        if (select1 == s) {
                            return
                        }
                        select1 = s
                        // Changing level 1 invalidates everything below it: level 2 is reset and
                        // shown, level 3 is hidden, and the trade and brand grids and their picks
                        // are cleared. select3 itself is left alone here and cleared on the next
                        // level-2 pick.
                        select2 = null
                        layout_2.visibility = View.VISIBLE
                        layout_3.visibility = View.GONE
                        adapterMode._clearItemToUpdate()
                        trade.clear()
                        adapterLogo._clearItemToUpdate()
                        logo.clear()
                        adapter2._setItemToUpdate(s.children)
                        // Called on adapter1, so the old and new level-1 rows update their
                        // highlight.
                        notifyDataSetChanged()
                    }
                })
            }
        }

        adapter2 = object : _BaseRecyclerAdapter<ShelfCategoryEntity.Children>(R.layout.item_grid_select) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ShelfCategoryEntity.Children) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).let {
                    it.text = s.name
                    it.isSelected = select2 == s //是否选中
                }
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).setOnClickListener(object :
                        OnClickListener {
                    override fun onClick(view: View) {
                        if (select2 == s) {
                            return
                        }
                        // Brand and trade lists are filtered by level 2 alone at this point; their
                        // responses clear the trade and brand picks through the listeners in
                        // initRequest.
                        brandData._refreshData(("twoTypeId" to s.id))
                        tradeData._refreshData(("twoTypeId" to s.id))
                        select2 = s
                        layout_3.visibility = View.VISIBLE
                        // A new level 2 starts with no level-3 pick, which the later filters read
                        // as all of its children.
                        select3.clear()
                        adapter3._setItemToUpdate(s.children)
                        notifyDataSetChanged()
                    }
                })
            }
        }

        adapter3 = object : _BaseRecyclerAdapter<ShelfCategoryEntity.ChildrenX>(R.layout.item_grid_select) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ShelfCategoryEntity.ChildrenX) {
                val tvName = holder.getView<TextView>(com.melvozo.business.R.id.tv_name)
                tvName.let {
                    it.text = s.name
                    // Multi-select: tapping toggles membership and flips only this row's
                    // highlight, so no full rebind is needed.
                    it.isSelected = select3.contains(s)
                }
                tvName.setOnClickListener(object :
                        OnClickListener {
                    override fun onClick(view: View) {
                        if (select3.contains(s)) {
                            select3.remove(s)
                            tvName.isSelected = false
                        } else {
                            select3.add(s)
                            tvName.isSelected = true
                        }
                        var set = HashSet<ShelfCategoryEntity.ChildrenX>()
                        // An empty pick is expanded to every child of the current level 2. For
                        // children A, B and C, no pick sends the ids of A, B and C; picking only B
                        // sends B's id. select2 is set before layout_3 is shown, and layout_3 is
                        // hidden again when level 1 changes.
                        if (select3.isEmpty()) {
                            //全选
                            set.addAll(select2!!.children)
                        } else {
                            set.addAll(select3)
                        }
                        var array3 = JSONArray()
                        for (chilsX in set) {
                            array3.put(chilsX.id)
                        }
                        // Trade codes are collected the same way, an empty pick meaning every
                        // listed trade.
                        var setT = HashSet<ShelfTradeEntity>()
                        if (trade.isEmpty()) {
                            //全选
                            setT.addAll(adapterMode.listData)
                        } else {
                            setT.addAll(trade)
                        }
                        var arrayT = JSONArray()
                        for (trade in setT) {
                            arrayT.put(trade.code)
                        }

                        // Brands are filtered here by level 2 and level 3 only, since the trade
                        // reload drops any trade choice. The trade list is filtered only by
                        // level 2 and level 3, so it never narrows itself.
                        brandData._refreshData(("twoTypeId" to select2?.id), ("threeTypeIds" to array3))
                        tradeData._refreshData(("twoTypeId" to select2?.id), ("threeTypeIds" to array3))
                    }
                })


            }
        }

        adapterMode = object :
            _BaseRecyclerAdapter<ShelfTradeEntity>(R.layout.item_grid_select, ArrayList<ShelfTradeEntity>()) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_text
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).let {
                    it.text = "请选择商品分类"
                    it.setTextColorResource(R.color.font_gray)
                }
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ShelfTradeEntity) {
                val tvName = holder.getView<TextView>(com.melvozo.business.R.id.tv_name)
                tvName.let {
                    it.text = s.name
                    // Highlight reads the shared trade set, which the trade listener empties on
                    // every reload.
                    it.isSelected = trade.contains(s)
                }

                tvName.setOnClickListener(object :
                        OnClickListener {
                    override fun onClick(view: View) {
                        // Toggling a trade keeps the trade list as it is and reloads only brands,
                        // so the trade pick survives while the brand pick is reset by the brand
                        // listener.
                        if (trade.contains(s)) {
                            trade.remove(s)
                            tvName.isSelected = false
                        } else {
                            trade.add(s)
                            tvName.isSelected = true
                        }
                        var set = HashSet<ShelfCategoryEntity.ChildrenX>()
                        // Same level-3 expansion as in adapter3: no level-3 pick means all
                        // children of the current level 2.
                        if (select3.isEmpty()) {
                            //全选
                            set.addAll(select2!!.children)
                        } else {
                            set.addAll(select3)
                        }
                        var array3 = JSONArray()
                        for (chilsX in set) {
                            array3.put(chilsX.id)
                        }
                        var setT = HashSet<ShelfTradeEntity>()
                        // At least one trade is in the set at this point unless this tap just
                        // removed the last one, in which case every listed trade is sent.
                        if (trade.isEmpty()) {
                            //全选
                            setT.addAll(adapterMode.listData)
                        } else {
                            setT.addAll(trade)
                        }
                        var arrayT = JSONArray()
                        for (trade in setT) {
                            arrayT.put(trade.code)
                        }

                        // Brands are narrowed by all three filters, unlike the level-3 path above.
                        brandData._refreshData(("twoTypeId" to select2?.id), ("threeTypeIds" to array3), ("tradeTypes" to arrayT))
                    }
                })

            }
        }
        // Also starts empty so the placeholder text shows until brands load.
        adapterLogo = object : _BaseRecyclerAdapter<ShelfBrandEntity>(R.layout.item_grid_select, ArrayList<ShelfBrandEntity>()) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_text
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).let {
                    it.text = "请选择商品分类"
                    it.setTextColorResource(R.color.font_gray)
                }
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ShelfBrandEntity) {
                holder.getView<TextView>(com.melvozo.business.R.id.tv_name).let {
                    it.text = s.goodsBrandName
                    it.isSelected = logo.contains(s) //是否选中
                }
                val tvName = holder.getView<TextView>(com.melvozo.business.R.id.tv_name)
                tvName.setOnClickListener(object :
                        OnClickListener {
                    override fun onClick(view: View) {
                        // Brand taps only toggle the local pick; they trigger no request, as
                        // nothing depends on the brand list.
                        if (logo.contains(s)) {
                            logo.remove(s)
                            tvName.isSelected = false
                        } else {
                            logo.add(s)
                            tvName.isSelected = true
                        }
                    }
                })
            }
        }

        recyclerView1.adapter = adapter1
        recyclerView2.adapter = adapter2
        recyclerView3.adapter = adapter3
        recyclerViewMode.adapter = adapterMode
        recyclerViewLogo.adapter = adapterLogo

    }

    /**
     * Both shelf actions need a level-2 choice; without it a toast is shown and nothing is sent.
     */
    override fun onClick(v: View) {
        when (v.id) {
            com.melvozo.business.R.id.tv_history -> {
                startActivity<AKeyStoreHistoryActivity>()
            }
            com.melvozo.business.R.id.tv_up -> {
                if (null == select2) {
                    showToast("请选择分类")
                } else {
                    // Empty level-3 pick again means every child of the chosen level 2.
                    var set = HashSet<ShelfCategoryEntity.ChildrenX>()
                    if (select3.isEmpty()) {
                        //全选
                        set.addAll(select2!!.children)
                    } else {
                        set.addAll(select3)
                    }
                    var setT = HashSet<ShelfTradeEntity>()
                    if (trade.isEmpty()) {
                        //全选
                        setT.addAll(adapterMode.listData.toHashSet())
                    } else {
                        setT.addAll(trade)
                    }
                    var setLogo = HashSet<ShelfBrandEntity>()
                    // isAll stays "1" when no brand is picked or when every shown brand is picked,
                    // and becomes "0" only for a partial pick. With 5 brands listed, picking 2
                    // gives "0", picking all 5 gives "1".
                    var isAll = "1"
                    if (logo.isEmpty()) {
                        //全选
                        setLogo.addAll(adapterLogo.listData.toHashSet())
                    } else {
                        if (adapterLogo.itemCount != logo.size) {
                            isAll = "0"
                        }
                        setLogo.addAll(logo)
                    }
                    dialog.let {
                        // The up path passes "1" as the first argument and leaves the rest to the
                        // dialog once it is shown.
                        it.setData("1", set, setT, setLogo, isAll)
                        it.show()
                    }
                }
            }
            com.melvozo.business.R.id.tv_down -> {
                if (null == select2) {
                    showToast("请选择分类")
                } else {
                    // Delisting asks for confirmation first, and the sets are built only once OK
                    // is pressed, so they reflect the selection at that moment.
                    alert {
                        setMessage("确认全部下架么？")
                        positiveButton(android.R.string.ok) {
                            var set = HashSet<ShelfCategoryEntity.ChildrenX>()
                            if (select3.isEmpty()) {
                                //全选
                                set.addAll(select2!!.children)
                            } else {
                                set.addAll(select3)
                            }
                            var setT = HashSet<ShelfTradeEntity>()
                            if (trade.isEmpty()) {
                                //全选
                                setT.addAll(adapterMode.listData.toHashSet())
                            } else {
                                setT.addAll(trade)
                            }
                            var setLogo = HashSet<ShelfBrandEntity>()
                            var isAll = "1"
                            if (logo.isEmpty()) {
                                //全选
                                setLogo.addAll(adapterLogo.listData.toHashSet())
                            } else {
                                if (adapterLogo.itemCount != logo.size) {
                                    isAll = "0"
                                }
                                setLogo.addAll(logo)
                            }
                            // The down path passes "2" and calls downShelf directly without
                            // showing the dialog.
                            dialog.setData("2", set, setT, setLogo, isAll)
                            dialog.downShelf()
                        }
                        // Cancel only dismisses the alert; selections are kept.
                        negativeButton(android.R.string.cancel) {

                        }
                    }.show()
                }
            }

        }
    }
}
