/*
 * A bottom dialog lists discount activities and lets the user pick several of them, keeping the
 * picks in map keyed by activity id. Each row is drawn from map alone. A picked row is
 * highlighted, a row that a pick excludes shows a hint, and every other row gets an overlay once
 * anything is picked. Tapping a row toggles it and redraws all rows. Submit hands the picked
 * entities to the callback with code 0 and closes the dialog.
 */
package com.belravex.store.widget.dialog

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.base.BaseDialog
import com.belravex.store.entity.active.DiscountListEntity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class ActiveDialog(activity: BaseActivity) : BaseDialog(activity), View.OnClickListener {

    /**
     * Public and mutable, so callers can read or preset picks, and every row's state is derived
     * from it on each bind. mutableMapOf keeps insertion order, so the submitted list follows the
     * order of picking.
     */
    var map = mutableMapOf<String, DiscountListEntity>()
    private lateinit var adapter: _BaseRecyclerAdapter<DiscountListEntity>

    init {
        setContentView(R.layout.dialog_activie)
        _setGravity(Gravity.BOTTOM)
        _setBackgroundColor(Color.TRANSPARENT)



        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)

        adapter = object : _BaseRecyclerAdapter<DiscountListEntity>(R.layout.item_list_active) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: DiscountListEntity) {
                holder.getView<TextView>(R.id.tv_name).text = s.desc
                // A picked row is highlighted with no overlay and no hint, whatever its exclusions
                // say.
                if (map.containsKey(s.id)) {
                    holder.getView<TextView>(R.id.tv_name).isSelected = true
                    holder.getView<View>(R.id.iv_overlay).visibility = View.GONE
                    holder.getView<View>(R.id.tv_hint).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.tv_name).isSelected = false

                    // true when an already selected activity excludes this one
                    var isInTheExclusive = s.exclusiveActivityIdList?.run {
                        var isInTheExclusive = false
                        this.forEach {
                            if (map.containsKey(it)) {
                                isInTheExclusive = true
                            }
                        }
                        isInTheExclusive
                    } ?: false

                    if (isInTheExclusive) {
                        holder.getView<View>(R.id.iv_overlay).visibility = View.GONE
                        holder.getView<View>(R.id.tv_hint).visibility = View.VISIBLE
                    } else {
                        // Neither picked nor excluded: the overlay shows only once something is
                        // picked. With map empty every row is clear; after one pick, the other
                        // compatible rows are overlaid.
                        if (map.isEmpty()) {
                            holder.getView<View>(R.id.iv_overlay).visibility = View.GONE
                        } else {
                            holder.getView<View>(R.id.iv_overlay).visibility = View.VISIBLE
                        }
                        holder.getView<View>(R.id.tv_hint).visibility = View.GONE
                    }
                }

                // Toggle rule: with A picked and A's exclusive list containing B, tapping B clears
                // map, which drops A and any other picks, and then stores B, so map ends as {B}.
                // If no picked entity lists B, B is just added.
                val click = View.OnClickListener {
                    if (map.containsKey(s.id)) {
                        map.remove(s.id)
                    } else {
                        adapter.listData.filter { id -> id.id != s.id }.forEach { entity ->
                            if (map.containsKey(entity.id)) {
                                if (entity.exclusiveActivityIdList.contains(s.id)) {
                                    map.clear()
                                }
                            }

                        }
                        map[s.id] = s
                    }

                    // A full refresh is needed because one tap can change the overlay or hint of
                    // every row, not only the tapped one.
                    adapter.notifyDataSetChanged()
                }
                // The same toggle is set on both the row and the name view, so a tap on either has
                // the same effect.
                holder.rootView.setOnClickListener(click)
                holder.getView<View>(R.id.tv_name).setOnClickListener(click)
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    fun setData(list: List<DiscountListEntity>) {
        adapter._setItemToUpdate(list)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> {
                dismiss()
            }
            R.id.tv_submit -> {
                // Result code 0 carries the picked entities in the order they were picked.
                _callBackListener.callBack(0, map.values.toList())
                dismiss()
            }
        }
    }
}
