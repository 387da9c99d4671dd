/*
 * Shows the personal page. It loads the store info into UserInfoManager.vStore and the name label,
 * with pull-to-refresh driven by smartRefreshLayout. It listens for an EventBus string that
 * redraws that name from the cached value, and routes taps to the settings, service and web
 * article screens. Setup runs in onViewCreated: views first, then the request, then event
 * registration.
 */
package com.belravex.store.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.belravex.store.R
import com.belravex.store.base.BaseFragment
import com.belravex.store.entity.store.StoreInfoEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleRefreshRequestListener
import com.belravex.store.ui.common.WebArticleActivity
import com.belravex.store.ui.more.ServiceActivity
import com.belravex.store.ui.more.SettingActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

import kotlinx.android.synthetic.main.fragment_main_mine2.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.support.v4.startActivity

/**
 * @Description 个人页面
 */
class Mine2Fragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_mine2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        // onViewCreated can run again on the same fragment instance when its view is recreated, so
        // registering twice is avoided here; unregistration waits until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe
    fun changeStoreInfo(info: String) {
        // Only this exact event string updates the label; the name comes from the cached vStore,
        // and nothing changes when that is null.
        if (info == "FASFSF") {
            UserInfoManager.vStore?.apply {
                tv_name.text = this.name
            }
        }
    }

    private lateinit var loadData: LoadData<StoreInfoEntity>
    private fun initData() {
        loadData = LoadData<StoreInfoEntity>(Api.StoreInfo, this)
        // The listener is given both the refresh layout and this loader.
        loadData._setOnLoadingListener(object :
            SimpleRefreshRequestListener<StoreInfoEntity>(smartRefreshLayout, loadData) {
            override fun __onComplete(request: HttpRequest?, data: IHttpResult<StoreInfoEntity>) {
                // This writes the same shared vStore field as the activity's StoreInfo request, so
                // whichever response arrives last is the one kept.
                UserInfoManager.vStore = data.data
                tv_name.text = data.data.name
            }
        })
        loadData._refreshData()
    }

    private fun initView() {
        iv_setting.setOnClickListener(this)
        tv_service.setOnClickListener(this)
        tv_afterService.setOnClickListener(this)
        tv_issue.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_setting -> startActivity<SettingActivity>()
            R.id.tv_service -> startActivity<ServiceActivity>()
            R.id.tv_afterService -> {
                // WebArticleActivity gets the page title under Intent.EXTRA_TITLE and a content
                // key under data; the issue branch below follows the same pattern with its own
                // key.
                startActivity<WebArticleActivity>(
                    Intent.EXTRA_TITLE to "售后协议",
                    "data" to "user_after_sales_service_b"
                ) // 售后协议
            }
            R.id.tv_issue -> {
                startActivity<WebArticleActivity>(
                    Intent.EXTRA_TITLE to "常见问题",
                    "data" to "usual_problem"
                ) // 常见问题
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistered in onDestroy rather than with the view, to match the guarded registration
        // in onViewCreated.
        EventBus.getDefault().unregister(this)
    }
}
