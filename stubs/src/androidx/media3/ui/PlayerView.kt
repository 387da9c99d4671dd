// Stand-in for Media3's PlayerView (androidx.media3.ui, not served): a surface that shows the player's video.
package androidx.media3.ui

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import androidx.media3.common.Player

class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val surfaceView = SurfaceView(context)

    var player: Player? = null
        set(value) {
            if (field === value) return
            field?.setVideoSurface(null)
            field = value
            if (surfaceView.holder.surface?.isValid == true) value?.setVideoSurface(surfaceView.holder.surface)
        }

    init {
        addView(surfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                player?.setVideoSurface(holder.surface)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                player?.setVideoSurface(null)
            }
        })
    }

    /** Whether the last frame stays on screen when the player is reset: the surface keeps it here anyway. */
    fun setKeepContentOnPlayerReset(keepContentOnPlayerReset: Boolean) {}

    /** Media3 pauses only its spherical GL views here; a plain surface has nothing to pause. */
    fun onPause() {}

    fun onResume() {}
}
