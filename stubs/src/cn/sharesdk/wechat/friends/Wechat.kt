// Stand-in for ShareSDK's WeChat friends platform (cn.sharesdk.wechat.friends): only its name is used.
package cn.sharesdk.wechat.friends

object Wechat {
    const val NAME = "Wechat"
}
