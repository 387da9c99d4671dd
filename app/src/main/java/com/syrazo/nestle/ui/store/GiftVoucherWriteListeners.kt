package com.syrazo.nestle.ui.store

import com.syrazo.nestle.entity.GiftWriteEntity
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_gift_voucher_write.*

/** A code is written off: the field is cleared and the write-off history reloads. */
class GiftWriteListener(private val activity: GiftVoucherWriteActivity) : SimpleProgressRequestListener<GiftWriteEntity>(activity) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<GiftWriteEntity>) {
        activity.showToast("核销成功")
        activity.edit_code.setText("")
        activity.loadData._reLoadData(true)
    }
}
