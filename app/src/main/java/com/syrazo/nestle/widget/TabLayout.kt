/*
 * Turns a RecyclerView into a one-row tab strip whose titles come either from a ViewPager's page
 * titles or from a caller's list paired with a click callback. Each setup picks between a
 * horizontally scrolling list and a fixed grid with one column per title, then installs a fresh
 * adapter. The shared currentPage decides which cell binds as selected. Clicks, pager page changes
 * and setCurrentIndex update it and rebind every cell, so exactly one tab shows as selected. A
 * setup call must come before setCurrentIndex.
 */
package com.syrazo.nestle.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.syrazo.nestle.R
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Strings

class TabLayout : RecyclerView {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        // Only the layout preview gets five placeholder tabs; at runtime the strip stays empty
        // until a setup method runs.
        if (isInEditMode) {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_tab_select2,
                listOf("0", "1", "2", "3", "4")) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String?) {
                    holder.getView<TextView>(R.id.tv_name).text = s
                }
            }
            setAdapter(adapter)
        }
    }

    var currentPage = 0
    fun setupWithViewPager(viewPager: ViewPager?){
        viewPager?.let { pager ->
            if(pager.adapter?.count == 0){
                return
            }
            pager.adapter?.let {adapter ->

                pager.removeOnPageChangeListener(listener)
                pager.addOnPageChangeListener(listener)

                val titles = mutableListOf<String>()
                adapter.run {
                    for(i in 0 until adapter.count){
                        titles.add(_Strings.valueOf(adapter.getPageTitle(i)))
                    }
                }
                // Taken from the pager before binding so the first drawn selection matches the
                // visible page.
                currentPage = pager.currentItem
                // Six or more titles scroll sideways. With five titles, for example, the grid
                // branch makes five equal columns.
                if(titles.size > 5){
                    this.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    this.adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_tab_select2, titles){
                        override fun bindViewHolder(holder: _ViewHolder, position: Int, title: String) {
                            holder.getView<TextView>(R.id.tv_name).text = title
                            holder.getView<TextView>(R.id.tv_name).setSelected(position == currentPage)
                            // Moves the pager to the tapped page and rebinds so the previous tab
                            // loses its selected state.
                            holder.rootView.setOnClickListener {
                                currentPage = position
                                pager.setCurrentItem(position)
                                notifyDataSetChanged()
                            }
                        }
                    }
                }else{
                    // The span count equals the title count, so a vertical grid lays every title
                    // out in a single row sharing the width.
                    this.layoutManager = androidx.recyclerview.widget.GridLayoutManager(context, titles.size , RecyclerView.VERTICAL, false)
                    this.adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_tab_select, titles){
                        override fun bindViewHolder(holder: _ViewHolder, position: Int, title: String) {
                            holder.getView<TextView>(R.id.tv_name).text = title
                            holder.getView<TextView>(R.id.tv_name).setSelected(position == currentPage)
                            holder.rootView.setOnClickListener {
                                currentPage = position
                                pager.setCurrentItem(position)
                                notifyDataSetChanged()
                            }
                        }
                    }
                }
                setAdapter(this.adapter)

            }

        }
    }

    private val listener =  object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        // Keeps the strip in step when the user swipes the pager, scrolling the tab into view for
        // the scrolling layout.
        override fun onPageSelected(position: Int) {
            currentPage = position
            scrollToPosition(position)
            adapter.notifyDataSetChanged()
        }
    }


    /**
     * This field shadows RecyclerView's own adapter property, so `adapter` in this class means
     * this field. It is lateinit and set only by setup calls or the preview branch, so using it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<String>

    fun setupWithRecyclerView(titles: MutableList<String>, callback: (Int) -> Unit) {
        // The threshold here is four titles, not the pager's five: five titles scroll, while four
        // make a four-column grid.
        setupWithRecyclerView(titles, titles.size > 4, callback)
    }

    fun setupWithRecyclerView(titles: MutableList<String>, isScroll: Boolean, callback: (Int) -> Unit){
        if(isScroll){
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_tab_select2, titles){
                override fun bindViewHolder(holder: _ViewHolder, position: Int, title: String) {
                    holder.getView<TextView>(R.id.tv_name).text = title
                    holder.getView<TextView>(R.id.tv_name).setSelected(position == currentPage)
                    // Updates the selection before reporting the new index, so the callback sees
                    // currentPage already changed.
                    holder.rootView.setOnClickListener {
                        currentPage = position
                        notifyDataSetChanged()
                        callback(currentPage)
                    }
                }
            }
        }else{
            layoutManager = androidx.recyclerview.widget.GridLayoutManager(context, titles.size , RecyclerView.VERTICAL, false)
            adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_tab_select, titles){
                override fun bindViewHolder(holder: _ViewHolder, position: Int, title: String) {
                    holder.getView<TextView>(R.id.tv_name).text = title
                    holder.getView<TextView>(R.id.tv_name).setSelected(position == currentPage)
                    holder.rootView.setOnClickListener {
                        currentPage = position
                        notifyDataSetChanged()
                        callback(currentPage)
                    }
                }
            }
        }
        setAdapter(adapter)
    }

    /**
     * Changes the highlighted tab without calling any click callback or scrolling the strip.
     */
    fun setCurrentIndex(position: Int) {
        currentPage = position
        adapter.notifyDataSetChanged()
    }
}
