/*
 * Lists materials from Api.MaterialList in a pull-to-refresh recycler, optionally narrowed by one
 * request parameter whose name and value come from the "KEY" and "value" extras. When that name is
 * given, the search box is hidden and the pair goes with every load; a keyboard search adds the
 * keyword as "queryObj".
 */
package com.belravex.store.ui.goods

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import com.belravex.store.R
import com.belravex.store.adapter.MaterialAdapter
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.goods.MaterialListEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleListRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter

class MaterialListActivity : BaseActivity() {


    private var key: String? = null
    private lateinit var adapter: _BaseRecyclerAdapter<MaterialListEntity.Item>
    private var value:String? = null
    private lateinit var loadData: LoadData<MaterialListEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material)
        key = intent?.getStringExtra("KEY")
        value = intent?.getStringExtra("value")
        // initView must run first: it creates the adapter that initRequest passes to
        // SimpleListRequestListener.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.MaterialList, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
        if (key!=null){
            findViewById<EditText>(R.id.edit_search).visibility = View.GONE
            // key is the caller's parameter name here, so value is sent under that name.
            loadData._refreshData(key to value)
        }else{
            loadData._refreshData()
        }
    }

    private fun initView() {
        // loadData is only read on a search action, which comes after initRequest has set it.
        findViewById<EditText>(R.id.edit_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val search = findViewById<EditText>(R.id.edit_search)
                val keyWord = search.text.toString()
                if (key!=null){
                    loadData._refreshData(key to value,"queryObj" to keyWord)
                }else {
                    loadData._refreshData("queryObj" to keyWord)
                }
            }
            // Returning false leaves the editor action unconsumed.
            false
        }
        adapter = MaterialAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK reloads the list, whatever the request code.
        if (resultCode== Activity.RESULT_OK){
            loadData._reLoadData(true)
        }
    }

}
