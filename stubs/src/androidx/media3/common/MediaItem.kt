// Stand-in for Media3's MediaItem (androidx.media3.common, not served): the address of what to play.
package androidx.media3.common

import android.net.Uri

class MediaItem private constructor(val uri: Uri) {

    companion object {
        @JvmStatic
        fun fromUri(uri: String): MediaItem = MediaItem(Uri.parse(uri))
    }
}
