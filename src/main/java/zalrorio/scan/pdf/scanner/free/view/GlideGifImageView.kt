/*
 * An image view that shows an animated GIF held in two GifDrawable fields: ReadyCallback swaps the
 * pending one in once a resource is ready, stopping the current one. The flags are state shared
 * with that callback, and isReleased, set by release, makes any later ready callback return
 * without touching the view.
 */
package zalrorio.scan.pdf.scanner.free.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import callback.DrawableTarget
import com.bumptech.glide.load.resource.gif.GifDrawable
import runnable.GifLoadRunnable

class GlideGifImageView : AppCompatImageView {

    var currentDrawable: GifDrawable? = null

    var pendingDrawable: GifDrawable? = null

    var isStarted = false

    var isFrameReady = false

    var isReleased = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun release() {
        // Set first so a ReadyCallback firing after teardown returns early instead of showing a
        // drawable again.
        isReleased = true
        isStarted = false
        currentDrawable?.stop()
        currentDrawable?.clearAnimationCallbacks()
        isFrameReady = false
        pendingDrawable?.stop()
        currentDrawable = null
        pendingDrawable = null
        // Clearing the image drops the view's reference to whichever drawable was shown.
        setImageDrawable(null)
    }

    fun scheduleLoad() {
        // Posting queues the load on the view's message queue rather than running it inside this
        // call.
        post(GifLoadRunnable(this, 9))
    }

    // Switches from the current drawable to the pending one and loops it forever.
    class ReadyCallback(private val view: GlideGifImageView) : DrawableTarget() {
        override fun onResourceReady(resource: Drawable) {
            if (view.isReleased) {
                return
            }
            view.isFrameReady = true
            view.currentDrawable?.stop()
            val pending = view.pendingDrawable
            if (pending != null) {
                // Stopped before being set and then started, so it runs again from the view.
                pending.stop()
                view.setImageDrawable(pending)
                pending.setLoopCount(-1)
                try {
                    if (!pending.isRunning) {
                        pending.start()
                    }
                } catch (e: Exception) {
                    // A failed start is only logged, leaving the pending drawable set but not
                    // animating.
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
