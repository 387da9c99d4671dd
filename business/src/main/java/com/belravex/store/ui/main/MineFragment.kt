/*
 * Builds the store owner's profile screen. It loads the store info, then the order counts, and
 * sends taps on its rows to other screens. initData creates two LoadData requests. The store-info
 * request is tied to the refresh layout, saves its result in UserInfoManager.vStore and then
 * starts the order-count request, so the counts reload each time the store info does. Most
 * destinations in onClick check for a visitor first and show a register dialog instead of opening.
 * The store info reloads when UpdateStoreActivity returns OK for request code 77, and the name
 * label is refreshed from vStore when a matching EventBus string arrives.
 */
package com.belravex.store.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.belravex.store.R
import com.belravex.store.base.BaseFragment
import com.belravex.store.entity.order.OrderCountEntity
import com.belravex.store.entity.store.StoreInfoEntity
import com.belravex.store.manager.UserInfoManager
import com.belravex.store.network.Api
import com.belravex.store.network.LoadData
import com.belravex.store.network.SimpleRefreshRequestListener
import com.belravex.store.network.SimpleRequestListener
import com.belravex.store.ui.active.CouponActivity
import com.belravex.store.ui.common.WebArticleActivity
import com.belravex.store.ui.more.AddressActivity
import com.belravex.store.ui.more.CollectActivity
import com.belravex.store.ui.more.ServiceActivity
import com.belravex.store.ui.more.SettingActivity
import com.belravex.store.ui.order.OrderAfterSaleForPlatformActivity
import com.belravex.store.ui.order.OrderListForPlatformActivity
import com.belravex.store.ui.order.RealNameAuthActivity
import com.belravex.store.ui.store.StoreInfoActivity
import com.belravex.store.ui.user.UpdateStoreActivity
import com.belravex.store.utils.DialogUtils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Span

import kotlinx.android.synthetic.main.fragment_main_mine.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

/**
 * Passing this to setOnClickListener in initView means this fragment, through BaseFragment, acts
 * as the click listener, and every tap arrives in onClick.
 */
class MineFragment : BaseFragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both calls use synthetic view lookups, which work only after onCreateView has returned a
        // view, so they run here and not earlier.
        initView()
        initData()
        // Registered only after the views exist, because changeStoreInfo writes to tv_name.
        // Unregistered in onDestroyView.
        EventBus.getDefault().register(this)
    }

    private fun initData() {
        // infoData must be assigned before loadData is refreshed, because loadData's completion
        // calls infoData._refreshData(), and reading an unassigned lateinit property throws.
        infoData = LoadData(Api.StoreOrderCount, this)
        infoData._setOnLoadingListener(object : SimpleRequestListener<OrderCountEntity>() {
            override fun onLoadComplete(
                    api: Api,
                    request: HttpRequest,
                    result: IHttpResult<OrderCountEntity>
            ) {
                val data = result.data
                // When the response carries no data, the five counters keep whatever text they
                // showed before.
                if (data != null) {
                    tv_pay.text = data.waitPayCount
                    tv_send.text = data.waitSendCount
                    tv_take.text = data.waitReceiveCount
                    tv_complete.text = data.haveFinishedCount
                    tv_after.text = data.afterSaleCount
                }
            }
        })

        loadData = LoadData(Api.StoreInfo, this)
        loadData._setOnLoadingListener(object :
                SimpleRefreshRequestListener<StoreInfoEntity>(smartRefreshLayout, loadData) {
            override fun __onComplete(
                    request: HttpRequest,
                    data: IHttpResult<StoreInfoEntity>
            ) {
                // vStore is shared state: onClick reads its verifyStatus, and changeStoreInfo
                // reads its name later.
                UserInfoManager.vStore = data.data

                tv_name.text = data.data.name
                // The order counts load only after store info succeeds, so one refresh of loadData
                // updates both the header and the counters.
                infoData._refreshData()

                // For a visitor, the store name set just above is replaced with a two-part
                // greeting whose second part uses text size 14.
                if (UserInfoManager.isVisitor) {
                    tv_name.text = _Span.newSpan("游客您好！\n")
                            .append("您可点击此处设置完善资料获取更多权限")
                            .setTextSize(14)
                            .build()
                }
            }
        })
        // Only the store-info request starts here; the order-count request follows from its
        // completion.
        loadData._refreshData()
    }

    /**
     * Both are assigned in initData from onViewCreated; onActivityResult reads loadData, so a
     * result arriving before the view exists would throw.
     */
    private lateinit var loadData: LoadData<StoreInfoEntity>
    private lateinit var infoData: LoadData<OrderCountEntity>

    private fun initView() {
        tv_issue.setOnClickListener(this)
        iv_setting.setOnClickListener(this)
        tv_name.setOnClickListener(this)

        tv_order.setOnClickListener(this)
        tv_service.setOnClickListener(this)

        tv_collect.setOnClickListener(this)
        tv_address.setOnClickListener(this)
        layout_coupon.setOnClickListener(this)
        layout_pay.setOnClickListener(this)
        layout_send.setOnClickListener(this)
        layout_take.setOnClickListener(this)
        layout_complete.setOnClickListener(this)
        layout_after.setOnClickListener(this)

        tv_afterService.setOnClickListener(this)
        tv_auth.setOnClickListener(this)
    }

    /**
     * Handles every view registered in initView; any other id matches no branch and does nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_issue -> startActivity<WebArticleActivity>(
                    "android.intent.extra.TITLE" to "常见问题",
                    "data" to "usual_problem"
            )
            R.id.tv_name -> {
                // A visitor sees the register dialog and the method returns, so no screen opens;
                // most branches below repeat this same guard.
                if (UserInfoManager.isVisitor) {
                    DialogUtils.showVisitorsToRegister(activity!!)
                    return
                }
                // Only a verifyStatus of "10" opens StoreInfoActivity. A null vStore, a null
                // shopVO or any other status opens UpdateStoreActivity with request code 77
                // instead, and an OK result from it reloads the store info in onActivityResult.
                if (UserInfoManager.vStore?.shopVO?.verifyStatus == "10") {
                    startActivity<StoreInfoActivity>()
                } else {
                    startActivityForResult<UpdateStoreActivity>(77)
                }
            }
            // Settings, service and the two article entries open with no visitor check.
            R.id.iv_setting -> startActivity<SettingActivity>()
            R.id.tv_order -> {
                if (UserInfoManager.isVisitor) {
                    DialogUtils.showVisitorsToRegister(activity!!)
                    return
                }
                startActivity<OrderListForPlatformActivity>()
            }
            R.id.tv_service -> startActivity<ServiceActivity>()
            R.id.tv_collect -> {
                if (UserInfoManager.isVisitor) {
                    DialogUtils.showVisitorsToRegister(activity!!)
                    return
                }
                startActivity<CollectActivity>()
            }
            R.id.tv_address -> {
                if (UserInfoManager.isVisitor) {
                    DialogUtils.showVisitorsToRegister(activity!!)
                    return
                }
                startActivity<AddressActivity>()
            }
            R.id.layout_coupon -> {
                if (UserInfoManager.isVisitor) {
                    DialogUtils.showVisitorsToRegister(activity!!)
                    return
                }
                startActivity<CouponActivity>()
            }

            R.id.layout_pay -> {
                if (UserInfoManager.isVisitor) {
                    DialogUtils.showVisitorsToRegister(activity!!)
                    return
                }
                // The four order rows open the same list with the extra "FDSAF" set to 1, 2, 3 and
                // 4 in order. The after-sale row uses the same key with 1 for a different
                // activity.
                startActivity<OrderListForPlatformActivity>(
                        "FDSAF" to 1
                )
            }

            R.id.layout_send -> {
                if (UserInfoManager.isVisitor) {
                    DialogUtils.showVisitorsToRegister(activity!!)
                    return
                }
                startActivity<OrderListForPlatformActivity>(
                        "FDSAF" to 2
                )
            }
            R.id.layout_take -> {
                if (UserInfoManager.isVisitor) {
                    DialogUtils.showVisitorsToRegister(activity!!)
                    return
                }
                startActivity<OrderListForPlatformActivity>(
                        "FDSAF" to 3
                )
            }
            R.id.layout_complete -> {
                if (UserInfoManager.isVisitor) {
                    DialogUtils.showVisitorsToRegister(activity!!)
                    return
                }
                startActivity<OrderListForPlatformActivity>(
                        "FDSAF" to 4
                )
            }
            R.id.layout_after -> {
                if (UserInfoManager.isVisitor) {
                    DialogUtils.showVisitorsToRegister(activity!!)
                    return
                }
                startActivity<OrderAfterSaleForPlatformActivity>(
                        "FDSAF" to 1
                )
            }
            R.id.tv_afterService -> startActivity<WebArticleActivity>(
                    "android.intent.extra.TITLE" to "售后协议",
                    "data" to "user_after_sales_service_b"
            )
            R.id.tv_auth -> {
                if (UserInfoManager.isVisitor) {
                    DialogUtils.showVisitorsToRegister(activity!!)
                    return
                }
                startActivity<RealNameAuthActivity>()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both conditions must hold. A cancelled result or any other request code leaves the shown
        // info as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 77) {
            loadData._refreshData()
        }
    }

    @Subscribe
    fun changeStoreInfo(info: String) {
        // Only this exact string acts; every other String posted on the bus is ignored. The name
        // comes from the cached vStore without a network request, and nothing changes when vStore
        // is null.
        if (info == "FASFSF") {
            UserInfoManager.vStore?.let {
                tv_name.text = it.name
            }
        }
    }

    override fun onDestroyView() {
        // This balances the registration in onViewCreated, so events stop reaching tv_name once
        // the view is gone. A new register happens when the view is created again.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
