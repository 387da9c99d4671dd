// Stand-in for ShareSDK's WeChat moments platform (cn.sharesdk.wechat.moments): only its name is used.
package cn.sharesdk.wechat.moments

object WechatMoments {
    const val NAME = "WechatMoments"
}
