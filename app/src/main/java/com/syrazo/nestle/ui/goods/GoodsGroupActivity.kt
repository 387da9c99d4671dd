/*
 * Shows a searchable, pull-to-refresh list of bundle goods rules from Api.GroupGoods, optionally
 * filtered by activity ids passed in the launching intent. onCreate turns the intent's string list
 * into a JSONArray, then runs initView to build the adapter before initRequest wires LoadData to
 * it. The keyboard search action, the search button and clearing the field all go through
 * refreshData, which resends actIds with the current keyword. Tapping a row opens
 * GoodsGroupDetailActivity with that row's ruleId.
 */
package com.syrazo.nestle.ui.goods

import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GroupGoodsEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.tools.refererUrl
import com.melvozo.business.R as BusinessR
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._EditTexts
import com.zhusx.kotlin.Intents

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_goods_group.*

import org.json.JSONArray

class GoodsGroupActivity : BaseActivity() , View.OnClickListener {

  private lateinit var adapter: _BaseRecyclerAdapter<GroupGoodsEntity.Item>
  private lateinit var loadData: LoadData<GroupGoodsEntity>
  /**
   * Stays null when the intent carries no list or an empty one, so the request then sends a null
   * actIds.
   */
  private var actIds: JSONArray? = null
  private var keyword: String? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_goods_group)
    // Each string is put into the array in order, so extras ["3","7"] become the JSONArray
    // ["3","7"].
    val values = intent?.getStringArrayListExtra("SFSAFAFS")
    if (values != null && values.isNotEmpty()) {
      actIds = JSONArray()
      values.forEach {
        actIds!!.put(it)
      }
    }
    initView()
    // initView must run first, because initRequest hands the lateinit adapter to the listener, and
    // reading it uninitialized throws.
    initRequest()
  }

  private fun initRequest() {
    loadData = LoadData(Api.GroupGoods, this)
    loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
    // These are the base params for the first load, and autoRefresh then starts that request
    // through the refresh layout.
    loadData._setRequestParams("actIds" to actIds)
    smartRefreshLayout.autoRefresh()
  }

  private fun initView() {
    tv_search.setOnClickListener(this)
    // 清空操作
    val editQuery = findViewById<EditText>(R.id.edit_query)
    Utils.checkEditCleanEye(editQuery, iv_clean, null)
    // The keyboard search action takes the whole field text as the keyword and returns true to
    // consume the action; other actions return false.
    edit_query.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        keyword = edit_query.text.toString()
        refreshData()
        return@OnEditorActionListener true
      }
      return@OnEditorActionListener false
    })
    edit_query.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      // Only text becoming empty triggers a reload, which clears keyword to bring back the
      // unfiltered list; typing alone never searches.
      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.isEmpty() == true) {
          keyword = null
          refreshData()
        }
      }
    })
    adapter = object : _BaseRecyclerAdapter<GroupGoodsEntity.Item>(R.layout.item_list_goods_group) {
      override fun getEmptyLayoutResource(): Int = R.layout.layout_empty

      override fun onBindEmptyViewHolder(holder: _ViewHolder) {
        // The empty view depends on keyword: with no keyword it shows the no-activity text and
        // icon, otherwise the no-search-results text and icon.
        if (keyword.isNullOrEmpty()) {
          holder.getView<TextView>(BusinessR.id.tv_name).text = "暂无组合活动"
          holder.getView<TextView>(BusinessR.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_topic, 0, 0)
        } else {
          holder.getView<TextView>(BusinessR.id.tv_name).text = "暂无搜索结果"
          holder.getView<TextView>(BusinessR.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_group_goods, 0, 0)
        }
      }

      override fun bindViewHolder(holder: _ViewHolder, pos: Int, item: GroupGoodsEntity.Item) {
        holder.getView<ImageView>(BusinessR.id.iv_image).apply {
          Glide.with(this).load(item.ruleImage?.let { refererUrl(it) }).into(this)
        }
        holder.getView<TextView>(BusinessR.id.tv_name).text = item.ruleName
        holder.getView<TextView>(BusinessR.id.tv_discount).text = "立省 ${item.discount}"
        holder.getView<TextView>(BusinessR.id.tv_market)?.apply {
          this.paintFlags = this.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        holder.getView<TextView>(BusinessR.id.tv_market).text = "原价¥${item.priceOriginal}"

        // A blank priceBundle shows just "¥"; otherwise it is parsed and formatted with "0.##", so
        // "12.50" shows "¥12.5" and "12.00" shows "¥12".
        holder.getView<TextView>(BusinessR.id.tv_price).text = "¥${if (item.priceBundle.isNullOrBlank()) "" else {
          DecimalFormat("0.##").format(_Doubles.toDouble(item.priceBundle))
        }}"
        // Runs after both prices are set, so it overwrites them with masked values.
        if (UserInfoManager.isChildStoreNoBuyPermission()) {
          holder.getView<TextView>(BusinessR.id.tv_market).text = "原价¥***"
          holder.getView<TextView>(BusinessR.id.tv_price).text = "¥***"
        }

        holder.rootView.setOnClickListener {
          Intents.internalStartActivity(this@GoodsGroupActivity, GoodsGroupDetailActivity::class.java, "EXTRA-ID" to item.ruleId)
        }
      }
    }
    recyclerView.adapter = adapter
  }

  fun refreshData() {
    _EditTexts.hideInputMethod(edit_query)
    // The search button can set keyword to an empty string, which is passed on as is, while
    // clearing the field passes null.
    loadData._refreshData("actIds" to actIds, "key" to keyword)
  }

  override fun onClick(v: View) {
    when (v.id) {
      BusinessR.id.tv_search -> {
        keyword = edit_query.text.toString()
        refreshData()
      }
    }
  }

}
