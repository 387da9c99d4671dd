/*
 * Loads the goods detail with LoadingHelper over the given layout, and on completion hands the
 * result data to GoodsDetailActivity.initData.
 */
package com.syrazo.nestle.ui.goods

import android.widget.LinearLayout
import com.syrazo.nestle.entity.GoodsInfoEntity
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

class GoodsInfoListener(
    private val activity: GoodsDetailActivity, layout: LinearLayout, data: LoadData<GoodsInfoEntity>
) : LoadingHelper<GoodsInfoEntity>(layout, data) {

    override fun __onComplete(request: HttpRequest, result: IHttpResult<GoodsInfoEntity>) {
        activity.initData(result.data)
    }
}
