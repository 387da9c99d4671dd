/*
 * Shows a list of agreement entries fetched from the protocol-list API and opens the tapped one in
 * WebActivity. initRequest builds the LoadData and attaches a LoadingHelper tied to
 * layout_context. That helper's completion callback installs a new adapter over the returned list.
 * Only after that is the request started with a fixed array of ids.
 */
package com.syrazo.nestle.ui.user

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AgreementListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.ui.common.WebActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_protocol.*
import org.json.JSONArray

class ProtocolActivity : BaseActivity() {

    private lateinit var loadData: LoadData<List<AgreementListEntity>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_protocol)

        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<List<AgreementListEntity>>(Api.ProtocolList, this)
        // A new adapter is built on every completed load, so a repeated refresh replaces the whole
        // list rather than appending to it.
        loadData._setOnLoadingListener(object : LoadingHelper<List<AgreementListEntity>>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<AgreementListEntity>>) {
                recyclerView.adapter = object : _BaseRecyclerAdapter<AgreementListEntity>(R.layout.item_list_simple_text_arr, result.data) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: AgreementListEntity) {
                        holder.getView<TextView>(R.id.tv_name).text = s.title

                        holder.rootView.setOnClickListener {
                            // An entry with id "0" hands its text over through the static
                            // WebActivity.agreementContent field with mode "content". Any other
                            // entry passes only its id under "EXTRA-ID" with mode "article".
                            if (s.id == "0") {
                                WebActivity.agreementContent = s.content
                                Intents.internalStartActivity(
                                    this@ProtocolActivity, WebActivity::class.java,
                                    arrayOf(
                                        "ASDA" to "content",
                                        Intent.EXTRA_TITLE to s.title
                                    )
                                )
                            } else {
                                Intents.internalStartActivity(
                                    this@ProtocolActivity, WebActivity::class.java,
                                    arrayOf(
                                        "ASDA" to "article",
                                        Intent.EXTRA_TITLE to s.title,
                                        "EXTRA-ID" to s.id
                                    )
                                )
                            }
                        }
                    }
                }
            }
        })
        // The ids are sent as one JSON array under the "ids" key. The set is fixed here, so
        // showing different entries means editing these puts.
        val array = JSONArray()
        array.put("1")
        array.put("2")
        array.put("3")
        array.put("4")
        array.put("5")
        array.put("6")
        array.put("7")
        array.put("8")
        array.put("10")
        array.put("11")
        array.put("12")
        loadData._refreshData("ids" to array)
    }
}
