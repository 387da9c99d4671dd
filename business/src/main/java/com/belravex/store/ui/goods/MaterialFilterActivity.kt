/*
 * Turns a JSON brand list from the "data" extra into the rows of an alphabetic pinned-section
 * list: initView writes one header row (type 1) per first letter and one entry row (type 0) per
 * named brand into a single list. The side letter bar and the keyboard search both scroll by
 * scanning that same list.
 */
package com.belravex.store.ui.goods

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import com.gjiazhe.wavesidebar.WaveSideBar
import com.google.gson.Gson
import com.google.gson.internal.`$Gson$Types`
import com.belravex.store.R
import com.belravex.store.adapter.PinnedAdapter
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.BrandListEntity
import com.belravex.store.entity.other.PinnedFilterItem
import com.belravex.store.utils.emptyToShow
import com.belravex.store.widget.PinnedSectionListView
import com.zhusx.core.utils._EditTexts

class MaterialFilterActivity : BaseActivity() {
    private lateinit var list: List<BrandListEntity.Item>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_filter)
        val listString = intent.getStringExtra("data")
        // The type token gives Gson an ArrayList of BrandListEntity.Item; the !! throws when the
        // extra is missing, because Gson returns null for null input.
        list = Gson().fromJson<List<BrandListEntity.Item>>(listString,
                `$Gson$Types`.newParameterizedTypeWithOwner(null, ArrayList::class.java, BrandListEntity.Item::class.java))!!
        initView()
    }

    private fun initView() {
        val newList = ArrayList<PinnedFilterItem>()
        var c = ""
        list.forEachIndexed { index, it ->
            if (it.englishName.isNullOrEmpty()) return@forEachIndexed
            val key = it.englishName!!.substring(0, 1).toUpperCase()
            // A header is added on every change of initial, so a letter gets one header only if
            // its items are adjacent; Apple, Avon, 3M, Bose gives A, Apple, Avon, #, 3M, B, Bose.
            if (c != key) {
                if ("ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(key)) {
                    newList.add(PinnedFilterItem(key, key, index + 1, 1))
                    c = key
                } else if (c != "#") {
                    newList.add(PinnedFilterItem("#", "#", index + 1, 1))
                    c = "#"
                }
            }
            newList.add(PinnedFilterItem(it.anotherName.emptyToShow(it.goodsBrandName)!!, key, index + 1, 0))
        }
        val listView = findViewById<PinnedSectionListView>(R.id.listView)
        listView.adapter = PinnedAdapter(this, newList)

        val waveSideBar = findViewById<WaveSideBar>(R.id.waveSideBar)
        waveSideBar.setOnSelectIndexItemListener {
            newList.forEachIndexed { index, pinnedFilterItem ->
                if (it == pinnedFilterItem.key && pinnedFilterItem.type == 1) {
                    findViewById<PinnedSectionListView>(R.id.listView).setSelection(index)
                }
            }
        }

        findViewById<EditText>(R.id.edit_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val search = findViewById<EditText>(R.id.edit_search)
                val keyWord = search.text.toString()
                // Every case-insensitive match calls setSelection, so the list ends on the last
                // match; an empty keyword matches every row.
                newList.forEachIndexed { index, it ->
                    if (it.showContent!!.toUpperCase().contains(keyWord.toUpperCase())) {
                        findViewById<PinnedSectionListView>(R.id.listView).setSelection(index)
                    }
                }

                _EditTexts._hideInputMethod(search)
            }
            false
        }
    }
}
