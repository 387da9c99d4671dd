/*
 * Plays a single media URI from the intent, full screen in ExoPlayer, and starts playback as soon
 * as it is ready. The player is built in onCreate, paused and resumed with the activity, and
 * released in onDestroy. wasPlaying remembers across a pause whether playback should resume.
 */
package com.syrazo.nestle.ui.common

import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.zhusx.core.utils._Activitys

class VideoActivity: BaseActivity() {

    private lateinit var playUrl: String
    private var player: ExoPlayer?=null
    private var wasPlaying = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        initFullScreen()
        // A missing extra becomes an empty string, so the lateinit field is always set before
        // initView reads it.
        playUrl = intent?.getStringExtra("SFSAFAFS")?:""
        initView()
    }

    private fun initView(){
        _Activitys.setStatusBarTextColorWhite(this)
        player = ExoPlayer.Builder(this).build()
        // Keeps the last frame on screen when the player is reset, instead of blanking the view.
        findViewById<PlayerView>(R.id.videoView).setKeepContentOnPlayerReset(true)
        findViewById<PlayerView>(R.id.videoView).player = player
        // If setting or preparing the media throws, the exception is swallowed and the screen
        // stays open with nothing playing.
        try{
            player?.setMediaItem(MediaItem.fromUri(playUrl))
            player?.prepare()
            player?.playWhenReady = true
        }catch (e: Exception){}
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.stop()
        player?.release()
    }

    override fun onPause() {
        super.onPause()
        // Recorded before pause(), because pause() clears playWhenReady; onResume restarts
        // playback only if it was playing here.
        wasPlaying = player?.playWhenReady == true
        player?.pause()
        findViewById<PlayerView>(R.id.videoView).onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<PlayerView>(R.id.videoView).onResume()
        if (wasPlaying) player?.play()
    }
}
