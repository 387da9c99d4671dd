/*
 * Bottom-sheet dialog that lists coupons and lets the user pick several, keeping the picks in a
 * map keyed by coupon id. Each time a row is bound, the adapter reads that map to show the row as
 * selected, as blocked by an exclusive coupon already picked, or under an overlay. A row tap
 * changes the map and rebinds every row. The confirm button passes the picked coupons to the
 * callback listener, then closes the dialog.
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
import com.belravex.store.entity.order.AvailableBonusEntity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span

class SelectCouponDialog(activity: BaseActivity) : BaseDialog(activity), View.OnClickListener {

    /**
     * Current selection, keyed by coupon id. mutableMapOf keeps insertion order, so the list sent
     * on confirm follows the order of taps.
     */
    val map = mutableMapOf<String, AvailableBonusEntity.Coupon>()

    private lateinit var adapter: _BaseRecyclerAdapter<AvailableBonusEntity.Coupon>

    init {
        // The layout must be set before initView, because initView looks up views in it.
        setContentView(R.layout.dialog_select_coupon)
        initView()
    }

    private fun initView() {
        _setGravity(Gravity.BOTTOM)
        _setBackgroundColor(Color.WHITE)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<AvailableBonusEntity.Coupon>(R.layout.item_list_coupon_select) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: AvailableBonusEntity.Coupon) {
                // If bonusValue is null or can't be parsed, the discount falls back to 10.0 before
                // formatting. Any type other than DISCOUNT is shown as a currency amount.
                if (s.type == "DISCOUNT") {
                    holder.getView<TextView>(R.id.tv_price).text = _Span
                        .newSpan(_Doubles.format(s.bonusValue?.toDoubleOrNull() ?: 10.0, 2, false)).setTextSize(30).append("折").setTextSize(12).build()
                } else {
                    holder.getView<TextView>(R.id.tv_price).text = _Span
                        .newSpan("¥").setTextSize(12).append(s.bonusValue).setTextSize(30).build()
                }
                // A threshold of "0" or an unparsable value such as "" counts as zero and gets the
                // no-threshold text.
                if ((s.thresholdValue.toDoubleOrNull() ?: 0.0) == 0.0) {
                    holder.getView<TextView>(R.id.tv_desc).text = "无门槛"
                } else {
                    if (s.thresholdType == "QUANTITY") {
                        holder.getView<TextView>(R.id.tv_desc).text = "满${s.thresholdValue}件可用"
                    } else {
                        holder.getView<TextView>(R.id.tv_desc).text = "满${s.thresholdValue}元可用"
                    }
                }
                holder.getView<TextView>(R.id.tv_name).text = s.name
                holder.getView<TextView>(R.id.tv_date).text = "${s.useStartTime}-${s.useEndTime}"
                // For any other sender the image is cleared.
                when (s.sender ?: "") {
                    "PLATFORM" -> holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_discount_platform)
                    "B_CLIENT" -> holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_discount_store)
                    else -> holder.getView<ImageView>(R.id.iv_image).setImageDrawable(null)
                }
                // A row has three states: selected, conflicting (hint shown), or neither (overlay
                // shown only when something else is picked).
                if (map.containsKey(s.id)) {
                    holder.getView<View>(R.id.iv_select).isSelected = true
                    holder.getView<View>(R.id.tv_hint).visibility = View.GONE
                    holder.getView<View>(R.id.iv_overlay).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.iv_select).isSelected = false
                    var crash = false
                    // The row conflicts if any id in its own exclusive list is currently selected.
                    s.exclusiveBonusIdList?.forEach {
                        if (map.containsKey(it)) {
                            crash = true
                        }
                    }
                    if (crash) {
                        holder.getView<View>(R.id.iv_overlay).visibility = View.GONE
                        holder.getView<View>(R.id.tv_hint).visibility = View.VISIBLE
                    } else {
                        // Example: with nothing picked, every row has its overlay hidden. After
                        // one pick, the rows that don't conflict show the overlay.
                        if (map.isEmpty()) {
                            holder.getView<View>(R.id.iv_overlay).visibility = View.GONE
                        } else {
                            holder.getView<View>(R.id.iv_overlay).visibility = View.VISIBLE
                        }
                        holder.getView<View>(R.id.tv_hint).visibility = View.GONE
                    }
                }
                // The listener is set again on every bind, so it acts on the coupon now bound to
                // that row.
                holder.rootView.setOnClickListener {
                    if (map.containsKey(s.id)) {
                        map.remove(s.id)
                    } else {
                        // A selected coupon that excludes this one drops the whole current selection
                        val all = listData.filter { it.id != s.id }
                        all.forEach {
                            // This tap test uses the other selected coupon's exclusive list. The
                            // hint above uses the tapped coupon's own list.
                            if (map.containsKey(it.id) && it.exclusiveBonusIdList.contains(s.id)) {
                                map.clear()
                            }
                        }
                        // After a clear, the map holds only the tapped coupon.
                        map[s.id] = s
                    }
                    // Every row's state depends on the whole map, so all rows are rebound, not
                    // just the tapped one.
                    notifyDataSetChanged()
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    fun setData(list: List<AvailableBonusEntity.Coupon>) {
        // The list is replaced but the map is not cleared. Earlier picks stay, matched by id.
        adapter._setItemToUpdate(list)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> dismiss()
            R.id.tv_confirm -> {
                // The callback gets code 0 and a new list copied from the map values.
                _callBackListener.callBack(0, map.values.toList())
                dismiss()
            }
        }
    }
}
