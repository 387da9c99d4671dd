/*
 * Holds app-wide settings: the API host, the consent flag, channel and WeChat IDs, the chat link,
 * brand codes, and the string keys used for intent extras and event-bus messages.
 */
package com.belravex.store

import com.belravex.store.entity.other.Item2
import com.belravex.store.utils.BooleanAttr

object Constant {

    var BASE_HOST: String = "https://shop-api.example/"
    /**
     * Reads and writes go through the BooleanAttr delegate instead of a plain field, and
     * AppApplication checks this value at startup.
     */
    var isAgree by BooleanAttr()

    var channel = "C70"
    const val WX_APPID = "YOUR_WX_APPID"
    var WX_XCX_OPEN = "YOUR_WX_XCX_OPEN_ID"
    var WX_XCX_APPID = "YOUR_WX_XCX_APPID"

    const val SERVICE_LINK =
        "https://chat32.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID&skillId=YOUR_SKILL_ID&s=1"

    /**
     * Each Item2 pairs a display label with a brand code.
     */
    var CURRENCY_CODE = arrayListOf(
        Item2("默认", ""),
        Item2("爱他美", "BC2325"),
        Item2("诺优能", "BC2103"),
        Item2("美赞臣", "AAA0001")
    );

    var miniProgramType = 0;


    /**
     * These values act only as keys, so keys used together must stay distinct from each other.
     */
    const val EXTRA_KEY = "KEY"
    const val EXTRA_DATA = "data"
    const val EXTRA_TYPE = "123123"
    const val EXTRA_CODE = "JASJFSALFJSA"
    const val EXTRA_VALUE = "value"
    const val EXTRA_INDEX = "FDSAF"
    const val EXTRA_MODE = "ASDA"
    const val EXTRA_STRING_ID = "EXTRA-ID"


    const val EVENT_BUS_USER_PAY_OFFLINE_SUCCESS = "12312"//线下支付成功
    const val EVENT_BUS_USER_PAY_SUCCESS = "2131321"//支付成功
    const val EVENT_BUS_USER_INFO_CHANGE = "FASFSF"//用户数据发生改变

}
