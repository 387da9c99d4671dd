package com.syrazo.nestle.ui.order

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.AfterPreOrderEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.widget.TTFTextView
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Span

// The listeners of AppAfterRequestActivity, as AfterRequestActivity has them inline.

/** The refund amount the server calculated, with the currency sign. */
class calcLoadingListener(private val activity: AppAfterRequestActivity) : SimpleProgressRequestListener<String>(activity) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<String>) {
        activity.findViewById<TTFTextView>(R.id.tv_afterAmount).text = "¥" + result.data
    }
}

/** An uploaded attachment goes first in the attachment list. */
class uploadLoadingListener(private val activity: AppAfterRequestActivity) : SimpleProgressRequestListener<UploadEntity>(activity) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
        activity.uploadAdapter._addItemToUpdate(0, result.data.fileUrl)
    }
}

/** The after-sale request is created: the caller is told and the form closes. */
class submitLoadingListener(private val activity: AppAfterRequestActivity) : SimpleProgressRequestListener<Void>(activity) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        activity.showToast("提交成功")
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}

/** The order's after-sale preview fills the form. */
class preOrderLoadingListener(private val activity: AppAfterRequestActivity, view: View, loadData: LoadData<AfterPreOrderEntity>) :
    LoadingHelper<AfterPreOrderEntity>(view, loadData) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<AfterPreOrderEntity>) {
        activity.initData(result.data)
    }
}

/** Shows the note's length against 200, for example "45/200". */
class noteTextWatcher(private val activity: AppAfterRequestActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {}
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        activity.findViewById<TextView>(R.id.tv_currentNum).text = _Span.newSpan(s?.length.toString())
            .setTextColor(activity.resources.getColor(R.color.font_default)).append("/200").build()
    }
}
