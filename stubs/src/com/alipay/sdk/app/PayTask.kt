// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): no pay service here, so every payment answers
// not paid (resultStatus 6001, not "9000").
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {

    fun payV2(orderInfo: String, isShowPayLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to "6001", "result" to "", "memo" to "not paid")
}
