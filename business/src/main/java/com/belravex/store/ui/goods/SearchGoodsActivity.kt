/*
 * Search entry screen that keeps a separate search history for each search type. searchType comes
 * from the intent and picks the result screen: goods results or the material list. It is also
 * appended to the preferences key, so the two types store separate histories. The history lives in
 * a TreeSet that is loaded once in onCreate, grows with each non-blank search and is written back
 * on clear and in onStop.
 */
package com.belravex.store.ui.goods

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.statistics.Key
import com.belravex.store.statistics.YOStatService
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import org.jetbrains.anko.startActivity
import java.util.LinkedHashSet
import java.util.TreeSet

class SearchGoodsActivity : BaseActivity() {
    var searchType = 0//0:商品搜索 1：材料搜索
    /**
     * A TreeSet keeps entries unique and sorted alphabetically, not by when they were searched.
     */
    private val tree = TreeSet<String>()
    private lateinit var adapter: _BaseRecyclerAdapter<String>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_goods)

        // If the intent or the extra is missing, the value falls back to 0.
        searchType = intent?.getIntExtra("123123", 0) ?: 0

        // initView must come first, because initData fills the adapter that initView creates.
        initView()
        initData()
    }

    private fun initData() {

        // The stored key is "history0" or "history1". The empty default covers the first run, and
        // copying into tree leaves the set returned by preferences unmodified.
        tree.addAll(PreferenceManager.getDefaultSharedPreferences(this).getStringSet("history" + searchType, LinkedHashSet())!!)
        // Reversing the sorted set gives descending order; for example, {apple, pear} is shown as
        // pear, apple.
        adapter._setItemToUpdate(tree.toList().reversed())
        if (tree.isEmpty())
            findViewById<LinearLayout>(R.id.layout_history).visibility = View.GONE
        else
            findViewById<LinearLayout>(R.id.layout_history).visibility = View.VISIBLE
    }


    private fun initView() {
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_clear).setOnClickListener(this)

        adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_theme_tag) {
            override fun getItemCount(): Int {
                // Only the first 25 tags are displayed, but tree keeps every entry and all of them
                // are saved.
                return Math.min(super.getItemCount(), 25)
            }

            @SuppressLint("SetTextI18n")
            override fun bindViewHolder(holder: _ViewHolder, i: Int, item: String) {
                holder.getView<TextView>(R.id.tv_name).text = item
                holder.rootView.setOnClickListener {
                    // searchType is read at tap time, so a history tag opens the same screen a
                    // typed search would.
                    when (searchType) {
                        0 -> startActivity<GoodsSearchResultActivity>(Intent.EXTRA_TITLE to item, "data" to item)
                        1 -> startActivity<MaterialListActivity>("KEY" to "queryObj", "value" to item)
                    }
                }
            }

        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // The keyboard's search key is routed through the search button so both paths share the
        // blank check. Returning false leaves the default editor handling in place.
        findViewById<EditText>(R.id.edit_query).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                findViewById<TextView>(R.id.tv_search).performClick()
            }
            false
        }
    }

    @SuppressLint("ShowToast")
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_search -> {
                val key = findViewById<EditText>(R.id.edit_query).text.toString()

                // The statistics event is sent before the blank check, so empty searches are
                // posted too.
                YOStatService.post(Key.Search, null, key)

                if (key.isBlank()) {
                    showToast("请输入搜索内容")
                    return
                }
                when (searchType) {
                    0 -> startActivity<GoodsSearchResultActivity>(Intent.EXTRA_TITLE to key, "data" to key)
                    1 -> startActivity<MaterialListActivity>("KEY" to "queryObj", "value" to key)
                }
                findViewById<LinearLayout>(R.id.layout_history).visibility = View.VISIBLE
                // add returns false for a duplicate, so no second tag appears. A new key goes to
                // position 0 and stays on top only until the next load re-sorts it. For example,
                // history pear, apple plus banana shows banana, pear, apple now, and pear, banana,
                // apple next time.
                if (tree.add(key)) {
                    adapter._addItemToUpdate(0, key)
                }
            }
            R.id.tv_clear -> {
                tree.clear()
                // Clearing saves the empty set at once instead of waiting for onStop.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putStringSet("history" + searchType, LinkedHashSet(tree)).apply()
                adapter._clearItemToUpdate()
                findViewById<LinearLayout>(R.id.layout_history).visibility = View.GONE
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // A new LinkedHashSet copy of tree is what gets written.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putStringSet("history" + searchType, LinkedHashSet(tree)).apply()
    }
}
