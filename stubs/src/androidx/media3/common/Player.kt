// Stand-in for Media3's Player (androidx.media3.common, not served): what a PlayerView shows.
package androidx.media3.common

import android.view.Surface

interface Player {
    var playWhenReady: Boolean
    fun setMediaItem(mediaItem: MediaItem)
    fun prepare()
    fun setVideoSurface(surface: Surface?)
    fun stop()
    fun release()
}
