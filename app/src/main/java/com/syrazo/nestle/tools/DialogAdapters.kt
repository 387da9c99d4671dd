/*
 * Binds the rows of the pick lists, coupon rules, agreements to sign, material filters and set
 * goods shown in DialogUtils' bottom dialogs, plus two text watchers that switch a confirm button
 * on and off. The single-choice adapters keep the tapped item in their own selected field, hand it
 * to onSelect, and then rebind every row so that only one row is highlighted. The dialog learns
 * the choice only through that callback. The material adapters flip isPreSelect on the entity
 * itself instead, and DialogUtils later copies that flag into isSelect on confirm.
 * SearchItemAdapter keeps the full list apart from the shown one, so data must reach it through
 * _setItemToUpdate.
 */
package com.syrazo.nestle.tools

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AgreementUpdateEntity
import com.syrazo.nestle.entity.GoodsCouponEntity
import com.syrazo.nestle.entity.GroupGoodsInfoEntity
import com.syrazo.nestle.entity.ItemData
import com.syrazo.nestle.entity.MaterialBrandEntity
import com.syrazo.nestle.entity.MaterialCategoryEntity
import com.syrazo.nestle.ui.common.WebSignActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Activitys
import java.io.Serializable

// The lists and watchers of DialogUtils' dialogs.

/** Single choice among list (shown by toString); the tapped item is handed to onSelect. */
class ItemSelectAdapter<T>(list: List<T>, private val onSelect: (T) -> Unit) :
    _BaseRecyclerAdapter<T>(R.layout.item_list_select_item, list) {
    /**
     * Starts as null, so an item the dialog passes as current is not highlighted until a row is
     * tapped. Rows are matched with ==.
     */
    private var selected: T? = null

    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: T) {
        holder.getView<TextView>(R.id.tv_name).text = item.toString()
        holder.getView<View>(R.id.layout_name).isSelected = item == selected
        holder.getView<View>(R.id.layout_name).setOnClickListener {
            selected = item
            onSelect(item)
            // Rebinding every row clears the previous highlight, because each bind recomputes
            // isSelected against the new selection.
            notifyDataSetChanged()
        }
    }
}

/** Single choice among ItemData rows, shown by name. */
class ItemSelectAdapter2(list: List<ItemData>, private val onSelect: (ItemData) -> Unit) :
    _BaseRecyclerAdapter<ItemData>(R.layout.item_list_select_item, list) {
    /**
     * Same rules as in ItemSelectAdapter: it starts as null and rows are compared with ==.
     */
    private var selected: ItemData? = null

    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: ItemData) {
        holder.getView<TextView>(R.id.tv_name).text = item.name
        holder.getView<View>(R.id.layout_name).isSelected = item == selected
        holder.getView<View>(R.id.layout_name).setOnClickListener {
            selected = item
            onSelect(item)
            notifyDataSetChanged()
        }
    }
}

/**
 * Single choice among the items whose text contains what is typed in edit; the list shown
 * (listData) follows the filter.
 */
class SearchItemAdapter<T>(edit: EditText, private val onSelect: (T) -> Unit) :
    _BaseRecyclerAdapter<T>(R.layout.item_list_select_item) {
    /**
     * Every filter runs against this full list, so deleting typed text brings back rows that were
     * hidden.
     */
    private var all: List<T> = emptyList()
    /**
     * A selected item can be filtered out of view and still stay set here, which is why
     * DialogUtils checks listData on submit.
     */
    private var selected: T? = null

    init {
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val key = s?.toString().orEmpty()
                // Calls the base method directly and skips the override below, so all keeps the
                // full list instead of being replaced by the filtered subset. An empty key matches
                // every item, since contains("") is true, and matching is case-sensitive.
                super@SearchItemAdapter._setItemToUpdate(all.filter { it.toString().contains(key) })
            }
        })
    }

    /**
     * Every outside update lands here, so the unfiltered copy is refreshed before the list is
     * shown; a null list is stored as empty.
     */
    override fun _setItemToUpdate(list: List<T>?) {
        all = list ?: emptyList()
        super._setItemToUpdate(list)
    }

    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: T) {
        holder.getView<TextView>(R.id.tv_name).text = item.toString()
        holder.getView<View>(R.id.layout_name).isSelected = item == selected
        holder.getView<View>(R.id.layout_name).setOnClickListener {
            selected = item
            onSelect(item)
            notifyDataSetChanged()
        }
    }
}

/** The goods' coupons, one rule text a row. */
class GoodsCouponAdapter(list: List<GoodsCouponEntity>) :
    _BaseRecyclerAdapter<GoodsCouponEntity>(R.layout.item_list_goods_coupon, list) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GoodsCouponEntity) {
        holder.getView<TextView>(R.id.tv_name).text = item.couponRuleDesc
    }
}

/**
 * The agreements to sign: a row opens WebSignActivity for its agreement and shows it signed
 * (isSign) once that returns RESULT_OK.
 */
class SignAgreementAdapter(list: List<AgreementUpdateEntity>, private val activity: BaseActivity) :
    _BaseRecyclerAdapter<AgreementUpdateEntity>(R.layout.item_list_select_item, list) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: AgreementUpdateEntity) {
        holder.getView<TextView>(R.id.tv_name).text = item.agreementName
        // The highlight reflects the entity's isSign flag and not a tap, so an agreement counts as
        // signed only after WebSignActivity returns.
        holder.getView<View>(R.id.layout_name).isSelected = item.isSign
        holder.getView<View>(R.id.layout_name).setOnClickListener {
            // WebSignActivity receives the entity itself under this extra key.
            val intent = Intent(activity, WebSignActivity::class.java).putExtra("SFSAFAFS", item as Serializable)
            _Activitys.startActivityForResult(activity, intent) { _, resultCode, _ ->
                if (resultCode == Activity.RESULT_OK) {
                    // The flag is set on the same object the adapter lists, so the confirm check
                    // in getSignAgreement sees it; any other result code leaves the agreement
                    // unsigned.
                    item.isSign = true
                    notifyDataSetChanged()
                }
            }
        }
    }
}

/** Material categories to filter by; a tap toggles the pending choice (isPreSelect). */
class MaterialCategoryAdapter(list: List<MaterialCategoryEntity>?) :
    _BaseRecyclerAdapter<MaterialCategoryEntity>(R.layout.item_list_tab_select4, list) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: MaterialCategoryEntity) {
        holder.getView<TextView>(R.id.tv_name).text = item.categoryName
        holder.getView<TextView>(R.id.tv_name).isSelected = item.isPreSelect
        holder.getView<TextView>(R.id.tv_name).setOnClickListener {
            // The flag stays pending on the entity until DialogUtils' confirm copies it into
            // isSelect; reset clears only this flag.
            item.isPreSelect = !item.isPreSelect
            // Only this row is rebound, since toggling one item does not change any other row.
            notifyItemChanged(position)
        }
    }
}

/** Material brands to filter by; a tap toggles the pending choice (isPreSelect). */
class MaterialBrandAdapter(list: List<MaterialBrandEntity>?) :
    _BaseRecyclerAdapter<MaterialBrandEntity>(R.layout.item_list_tab_select4, list) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: MaterialBrandEntity) {
        holder.getView<TextView>(R.id.tv_name).text = item.brandName
        holder.getView<TextView>(R.id.tv_name).isSelected = item.isPreSelect
        holder.getView<TextView>(R.id.tv_name).setOnClickListener {
            // Pending flag as in MaterialCategoryAdapter, and only this row is rebound.
            item.isPreSelect = !item.isPreSelect
            notifyItemChanged(position)
        }
    }
}

/** The goods of a set: picture, name, count, spec and expiry. */
class GroupGoodsAdapter(list: List<GroupGoodsInfoEntity.Goods>?) :
    _BaseRecyclerAdapter<GroupGoodsInfoEntity.Goods>(R.layout.item_list_group_goods, list) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GroupGoodsInfoEntity.Goods) {
        val image = holder.getView<ImageView>(R.id.iv_image)
        Glide.with(image).load(item.frontCoverImage.refererUrl()).into(image)
        holder.getView<TextView>(R.id.tv_name).text = item.goodsName
        holder.getView<TextView>(R.id.tv_count).text = "×" + item.bundleNumber
        // Spec and expiry share one line, separated by a comma.
        holder.getView<TextView>(R.id.tv_attr).text = "规格：${item.quantity}, 效期：${item.expiryDate}"
    }
}

/** confirm is enabled only while the field holds a whole number above 0. */
class InputNumberTextWatcher(private val confirm: View) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        // toIntOrNull turns blank, non-numeric or out-of-range text into null, which counts as 0.
        // So "12" and "007" enable the button, while "", "0", "-3" and "abc" disable it.
        confirm.isEnabled = (s?.toString()?.toIntOrNull() ?: 0) > 0
    }
}

/** confirm is enabled only while the field holds text. */
class InputTextWatcher(private val confirm: View) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        // Whitespace-only text counts as blank, so "  " keeps the button disabled.
        confirm.isEnabled = !s.isNullOrBlank()
    }
}
