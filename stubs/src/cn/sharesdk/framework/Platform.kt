// Stand-in for ShareSDK's Platform (cn.sharesdk.framework): no share service here, so share() shares nothing
// (the share is not done).
package cn.sharesdk.framework

class Platform(val name: String) {

    /** What is to be shared. */
    class ShareParams {
        private val values = HashMap<String, Any?>()

        fun setTitle(title: String?) { values["title"] = title }
        fun setText(text: String?) { values["text"] = text }
        fun setShareType(shareType: Int) { values["shareType"] = shareType }
        fun setImagePath(imagePath: String?) { values["imagePath"] = imagePath }
    }

    fun share(params: ShareParams) {
    }

    companion object {
        const val SHARE_IMAGE = 2
    }
}
