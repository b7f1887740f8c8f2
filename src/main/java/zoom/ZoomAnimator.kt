package zoom

import android.os.SystemClock
import android.view.animation.Interpolator

/**
 * A zoom from one level to another over a fixed time, about a point ([targetX], [targetY]) or
 * the middle of the page; the view asks [update] on each frame and reads [currentZoom].
 */
class ZoomAnimator(private val durationMs: Long = 250L) {

    var currentZoom = 1f
        private set
    var targetX = 0
        private set
    var targetY = 0
        private set
    var zoomByCenter = false
        private set

    private var fromZoom = 1f
    private var toZoom = 1f
    private var startTime = 0L
    private var running = false
    private var interpolator: Interpolator? = null

    fun start(from: Float, to: Float, x: Int, y: Int, interpolator: Interpolator, byCenter: Boolean) {
        fromZoom = from
        toZoom = to
        currentZoom = from
        targetX = x
        targetY = y
        zoomByCenter = byCenter
        this.interpolator = interpolator
        startTime = SystemClock.uptimeMillis()
        running = true
    }

    /** Moves the zoom on to this moment; false once the animation has ended. */
    fun update(): Boolean {
        if (!running) return false
        val t = ((SystemClock.uptimeMillis() - startTime).toFloat() / durationMs).coerceIn(0f, 1f)
        val eased = interpolator?.getInterpolation(t) ?: t
        currentZoom = fromZoom + (toZoom - fromZoom) * eased
        if (t >= 1f) running = false
        return true
    }
}
