/*
 * Holds app-wide endpoints, IDs, intent extra keys and state flags in one singleton. Flags
 * declared with BooleanAttr or StringAttr keep their values through those delegates. Plain vars
 * such as hasCheckVersion and miniProgramType live only in memory and go back to their initial
 * values on each process start. AppApplication reads isAgreePrivate and statisticsVersionName
 * during startup.
 */
package com.syrazo.nestle

import com.zhusx.kotlin.BooleanAttr
import com.zhusx.kotlin.StringAttr

object Constant {
    /**
     * 网络基本域名
     */
    var BASE_HOST = "https://api.example/"


    var miniProgramType: Int = 0

    /**
     * 联系客服
     */
    const val SERVICE_LINK = "https://chat32.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID&s=1"

    /**
     * 同意书PDF地址
     */
    const val AGREE_PDF_URL = "https://files.example/mmtv2/%E5%90%8C%E6%84%8F%E4%B9%A6-%E9%97%A8%E5%BA%97%E5%90%8C%E6%84%8F%E4%B8%AA%E4%BA%BA%E6%8E%A8%E5%B9%BF.pdf"

    /**
     * 通知
     */
    const val NOTIFY_CHANGE_ORDER_KEYWORD = "139658465321"
    const val NOTIFY_CHANGE_INFO = "wx8i9243267343"
    const val NOTIFY_CHANGE_ACCOUNT = "12313113"

    /**
     * 是否已同意隐私协议
     */
    var isAgreePrivate by BooleanAttr()
    var isAgreePrivate2 by BooleanAttr()
    /**
     * Delegates to the isAgreePrivate2 property reference, so reads and writes reach the same
     * value. The setter is renamed because both properties would otherwise generate a JVM method
     * named setAgreePrivate2.
     */
    @set:JvmName("setAgreePrivate2Alias") var agreePrivate2 by this::isAgreePrivate2

    /**
     * 小程序AppID
     */
    var WX_XCX_APP_ID = "YOUR_MINI_PROGRAM_ID"

    /**
     * IntentExtra: 源码、类型
     */
    const val EXTRA_TYPE = "TYPEAS"

    /**
     * IntentExtra: 模式
     */
    const val EXTRA_MODE = "ASDA"

    /**
     * IntentExtra: Code
     */
    const val EXTRA_CODE = "JASJFSALFJSA"

    /**
     * IntentExtra: 索引
     */
    const val EXTRA_INDEX = "ASDFASDFASF"

    /**
     * IntentExtra: 数据
     */
    const val EXTRA_DATA = "SFSAFAFS"

    /**
     * IntentExtra: ID
     */
    const val EXTRA_ID = "EXTRA-ID"

    /**
     * IntentExtra: SubID
     */
    const val EXTRA_SUB_ID = "EXTRA-SUB_ID"

    /**
     * IntentExtra: 来源
     */
    const val EXTRA_SOURCE = "SOURCE"

    /**
     * 微信AppID
     */
    const val WX_APP_ID = "YOUR_WX_APP_ID"

    /**
     * 是否已经同意更新协议，可以请求升级信息
     */
    var hasAgreeUpdate by BooleanAttr(false)

    /**
     * 是否第一次启动
     */
    var isFirstUse by BooleanAttr(true)
    /**
     * Forwards to isFirstUse. The setter is renamed because isFirstUse already generates a JVM
     * setter named setFirstUse.
     */
    @set:JvmName("setFirstUseAlias") var firstUse: Boolean
        get() = isFirstUse
        set(value) { isFirstUse = value }
    /**
     * Renamed on the JVM because this function would otherwise clash with the isFirstUse() getter
     * of the property.
     */
    @JvmName("isFirstUseCall") fun isFirstUse() = isFirstUse

    /**
     * 版本统计说明String
     */
    var statisticsVersionName by StringAttr()

    /**
     * 首次进入摇摇页面提示
     */
    var isFirstSelectPhoto by BooleanAttr(true)

    /**
     * 首次进入AI-搜索页面提示
     */
    var firstCreateAi by BooleanAttr(true)

    /**
     * 首次进入AI-查询页面提示
     */
    var isFirstGoAi by BooleanAttr(true)

    /**
     * 是否检测过版本信息
     */
    var hasCheckVersion = false

}
