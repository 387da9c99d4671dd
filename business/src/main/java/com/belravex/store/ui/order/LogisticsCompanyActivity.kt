/*
 * Shows a server-provided list of logistics companies and hands the one the user taps back to the
 * calling screen. onCreate builds the adapter on the list and search field, then starts the
 * request; the completion callback pushes the returned companies into that adapter. Tapping a name
 * sets RESULT_OK with the provider code and name as extras and finishes the activity.
 */
package com.belravex.store.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import com.belravex.store.R
import com.belravex.store.base.BaseActivity
import com.belravex.store.entity.order.CompanyEntity
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleProgressRequestListener
import com.zhusx.core.adapter._BaseAdapter
import com.zhusx.core.adapter._BaseFilterAdapter
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/**
 * 物流公司列表
 */
class LogisticsCompanyActivity : BaseActivity() {

    private lateinit var adapter: _BaseAdapter<CompanyEntity>
    private lateinit var loadData: LoadData<List<CompanyEntity>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logistics_complany)
        // initView runs first so the lateinit adapter is assigned before the completion callback
        // can write into it.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.LogisticsCompany, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<List<CompanyEntity>>(this@LogisticsCompanyActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<CompanyEntity>>) {
                // Replaces whatever items the adapter held with the fresh response list.
                adapter._setItemToUpdate(result.data)
            }
        })

        loadData._refreshData()
    }

    private fun initView() {
        adapter = object : _BaseFilterAdapter<CompanyEntity>(R.layout.item_list_company, findViewById(R.id.listView) as ListView, findViewById(R.id.edit_search) as EditText) {
            override fun bindViewHolder(holder: _BaseAdapter.ViewHolder, position: Int, s: CompanyEntity) {
                holder.getView<TextView>(R.id.tv_name).text = s.providerName
                holder.getView<TextView>(R.id.tv_name).setOnClickListener {
                    // The code travels under the same extra key that
                    // OrderAfterSaleAppendLogisticsActivity reads in onActivityResult, and the
                    // display name under EXTRA_TITLE, which that screen shows in its company
                    // field.
                    setResult(Activity.RESULT_OK, Intent()
                            .putExtra("JASJFSALFJSA", s.providerCode)
                            .putExtra(Intent.EXTRA_TITLE, s.providerName))
                    finish()
                }
            }
        }
        (findViewById(R.id.listView) as ListView).adapter = adapter
    }
}
