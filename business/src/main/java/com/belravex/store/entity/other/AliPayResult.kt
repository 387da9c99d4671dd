package com.belravex.store.entity.other

/**
 * The result map of Alipay's PayTask.payV2; resultStatus "9000" means paid.
 */
class AliPayResult(rawResult: Map<String, String>?) {
    val resultStatus: String? = rawResult?.get("resultStatus")
}
