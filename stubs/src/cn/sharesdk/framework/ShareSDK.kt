// Stand-in for ShareSDK (cn.sharesdk.framework): no share service here; a platform is looked up by its name.
package cn.sharesdk.framework

object ShareSDK {

    @JvmStatic
    fun getPlatform(name: String): Platform = Platform(name)
}
