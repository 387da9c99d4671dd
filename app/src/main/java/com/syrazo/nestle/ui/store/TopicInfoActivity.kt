/*
 * Shows a topic's content in tabbed pages. The required "EXTRA-ID" value is sent as "assistId" to
 * the topic-info request. When the request completes, the title is set, a pager adapter is built
 * from the data, and the tab index from the intent is selected.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.TopicInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_topic_info.*

@Deprecated(message = "未使用")
class TopicInfoActivity : BaseActivity() {

    private lateinit var loadData: LoadData<TopicInfoEntity>
    private lateinit var id: String
    private var index: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_info)
        // The !! throws if the extra is missing, so callers must always supply "EXTRA-ID".
        id = intent?.getStringExtra("EXTRA-ID")!!
        // The starting tab defaults to 0 when the extra is absent.
        index = intent?.getIntExtra("ASDFASDFASF", 0) ?: 0
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.TopicInfo, this)
        loadData._setOnLoadingListener(object :
            LoadingHelper<TopicInfoEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<TopicInfoEntity>) {
                initData(result.data)
            }
        })
        loadData._refreshData("assistId" to id)
    }

    internal fun initData(data: TopicInfoEntity) {
        tv_titleBar_title.text = data.assistName
        viewPager.adapter = TopicInfoPagerAdapter(data, supportFragmentManager)
        tabLayout.setupWithViewPager(viewPager)
        // Set last, once the adapter and tabs are attached, so the index refers to pages that
        // already exist.
        viewPager.currentItem = index
    }

}
