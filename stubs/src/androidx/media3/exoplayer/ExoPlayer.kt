// Stand-in for Media3's ExoPlayer (androidx.media3.exoplayer, not served): plays the media item through the
// platform's android.media.MediaPlayer, starting once it is prepared when playWhenReady is set.
package androidx.media3.exoplayer

import android.content.Context
import android.media.MediaPlayer
import android.view.Surface
import androidx.media3.common.MediaItem
import androidx.media3.common.Player

/**
 * A prepared flag, cleared by setMediaItem and stop and set by the prepared callback, decides
 * whether changes to playWhenReady reach the MediaPlayer at once.
 */
class ExoPlayer private constructor(private val context: Context) : Player {

    class Builder(private val context: Context) {
        fun build(): ExoPlayer = ExoPlayer(context)
    }

    private val mediaPlayer = MediaPlayer()
    private var prepared = false

    override var playWhenReady = false
        set(value) {
            field = value
            if (prepared) if (value) mediaPlayer.start() else mediaPlayer.pause()
        }

    fun play() {
        playWhenReady = true
    }

    fun pause() {
        playWhenReady = false
    }

    override fun setMediaItem(mediaItem: MediaItem) {
        mediaPlayer.reset()
        prepared = false
        mediaPlayer.setDataSource(context, mediaItem.uri)
    }

    override fun prepare() {
        mediaPlayer.setOnPreparedListener {
            prepared = true
            if (playWhenReady) it.start()
        }
        mediaPlayer.prepareAsync()
    }

    override fun setVideoSurface(surface: Surface?) = mediaPlayer.setSurface(surface)

    override fun stop() {
        if (prepared) mediaPlayer.stop()
        prepared = false
    }

    override fun release() = mediaPlayer.release()
}
