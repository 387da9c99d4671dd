/*
 * Holds the completion callbacks for several store screens. The LoadingHelper subclasses take a
 * content view and the screen's LoadData. The SimpleProgressRequestListener subclasses take only
 * the activity. Each one writes result.data into members of its owning activity, so those members
 * must stay reachable from this file. None of them overrides error handling, so failures are
 * handled by their base classes.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.view.View
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.syrazo.nestle.entity.EmployeeInfoEntity
import com.syrazo.nestle.entity.OutboundInfoEntity
import com.syrazo.nestle.entity.PurchaseOrderEntity
import com.syrazo.nestle.entity.RuleInfoEntity
import com.syrazo.nestle.entity.SalesInfoEntity
import com.syrazo.nestle.entity.StoreHelpEntity
import com.syrazo.nestle.entity.StoreHelpResultEntity
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents

/** The reward rule fills ScanOutboundRuleActivity. */
class RuleInfoLoadingListener(private val activity: ScanOutboundRuleActivity, view: View, loadData: LoadData<RuleInfoEntity>) :
    LoadingHelper<RuleInfoEntity>(view, loadData) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<RuleInfoEntity>) {
        // Hands the whole entity to initData, which does all of the view filling.
        activity.initData(result.data)
    }
}

/** The outbound record fills ScanOutboundHistoryInfoActivity. */
class OutboundInfoLoadingListener(private val activity: ScanOutboundHistoryInfoActivity, view: View, loadData: LoadData<OutboundInfoEntity>) :
    LoadingHelper<OutboundInfoEntity>(view, loadData) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<OutboundInfoEntity>) {
        activity.initData(result.data)
    }
}

/** The staff member is saved: the caller is told and the form closes. */
class StaffEditLoadingListener(private val activity: StaffAppendActivity) : SimpleProgressRequestListener<Void>(activity) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        // The toast is shown before the result is set and the screen closes.
        activity.showToast("保存成功")
        // setResult must come before finish, or the caller does not receive RESULT_OK.
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}

/** The sales summary's goods ranking fills the goods list. */
class GoodsLoadingListener(private val activity: SalesDetailActivity, view: View, loadData: LoadData<SalesInfoEntity>) :
    LoadingHelper<SalesInfoEntity>(view, loadData) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<SalesInfoEntity>) {
        // The ranking list replaces the adapter's items rather than being added to them.
        activity.goodsAdapter._setItemToUpdate(result.data.goodsSaleRank)
    }
}

/** The purchase orders' pages, refreshed and loaded more in the screen's SmartRefreshLayout. */
class LoadingListener(activity: PurchaseDetailActivity, view: View, loadData: LoadData<PurchaseOrderEntity>, adapter: _BaseRecyclerAdapter<*>) :
    SimpleListRequestListener<PurchaseOrderEntity>(view as SmartRefreshLayout, loadData, adapter)

/** The questionnaire fills the list; totalCount is its number of questions. */
class StoreHelpLoadingListener(private val activity: StoreHelpDetailActivity, view: View, loadData: LoadData<MutableList<StoreHelpEntity>>) :
    LoadingHelper<MutableList<StoreHelpEntity>>(view, loadData) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<MutableList<StoreHelpEntity>>) {
        // Null data counts as zero questions. For example, five returned questions set totalCount
        // to 5.
        activity.totalCount = result.data?.size ?: 0
        // Resetting here means a reload starts again with no answers counted against the new
        // total.
        activity.selectCount = 0
        // The adapter receives the same list whose size was just stored, so the two counts agree.
        activity.adapter._setItemToUpdate(result.data)
    }
}

/** The answers are scored: the result screen opens in place of the questionnaire. */
class SubmitLoadingListener(private val activity: StoreHelpDetailActivity) : SimpleProgressRequestListener<StoreHelpResultEntity>(activity) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<StoreHelpResultEntity>) {
        // Passes the scored result under "SFSAFAFS" to the result screen.
        Intents.internalStartActivity(activity, StoreHelpResultActivity::class.java, arrayOf("SFSAFAFS" to result.data))
        // Finishing after the start removes the questionnaire, so Back from the result screen does
        // not return to it.
        activity.finish()
    }
}

/** The client's detail fills ClientDetailActivity. */
class ClientDetailLoadingListener(private val activity: ClientDetailActivity, view: View, loadData: LoadData<EmployeeInfoEntity>) :
    LoadingHelper<EmployeeInfoEntity>(view, loadData) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<EmployeeInfoEntity>) {
        // The whole entity goes to initData.
        activity.initData(result.data)
    }
}
