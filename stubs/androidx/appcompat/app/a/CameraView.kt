package androidx.appcompat.app.a

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import app.geometry.AspectRatio
import camera.CameraHolder
import zalrorio.scan.pdf.scanner.free.R

/**
 * A stand-in for the camera preview view library the app bundled under an obfuscated name,
 * because that library is not served. It holds the surface the camera draws its preview on,
 * tells its listener when that surface comes and goes, turns a tap into a focus request at that
 * point (as fractions of the view) and shows the focus ring there. The preview is fitted into
 * the area the user sees, and [previewRect] is where it lands in the view.
 */
class CameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), SurfaceHolder.Callback {

    /** The surface's life: [b] ready to draw on, [a] gone, [e] shown again. */
    interface a_2 {
        fun a()
        fun b()
        fun e()
    }

    /** The user's gestures: [c] exposure level (1 is neutral), [d] focus at a point. */
    interface b {
        fun c(level: Float)
        fun d(x: Float, y: Float, callback: CameraHolder)
    }

    private val surfaceView = SurfaceView(context)

    /** The focus ring; its child constraint_layout is selected once focus is reached. */
    val i: FrameLayout = FrameLayout(context)
    val focusView: View get() = i

    /** Posts the focus ring's hiding. */
    val l = Handler(Looper.getMainLooper())

    /** Where the camera preview lands in this view, null until the sizes are known. */
    var previewRect: Rect? = null
        private set

    private var viewListener: a_2? = null
    private var gestureListener: b? = null
    private var cameraPreviewSize: AspectRatio? = null
    private var userSeeSize: AspectRatio? = null
    private var autoDetectAllow = true
    private val ringSize = (64 * resources.displayMetrics.density).toInt()

    init {
        addView(surfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val ring = View(context).apply {
            id = R.id.constraint_layout
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setStroke((2 * resources.displayMetrics.density).toInt(), Color.WHITE)
            }
        }
        i.addView(ring, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        i.visibility = View.INVISIBLE
        addView(i, LayoutParams(ringSize, ringSize))
        surfaceView.holder.addCallback(this)
    }

    fun getSurfaceHolder(): SurfaceHolder? = surfaceView.holder

    fun setCameraViewListener(listener: a_2) {
        viewListener = listener
    }

    fun setGestureListener(listener: b) {
        gestureListener = listener
    }

    /** The size of the area the user sees the preview in. */
    fun setUserSeePreviewSize(size: AspectRatio) {
        userSeeSize = size
        updatePreviewRect()
    }

    /** The camera's preview size (landscape, as the camera gives it). */
    fun setCameraPreviewSize(size: AspectRatio) {
        cameraPreviewSize = size
        updatePreviewRect()
        requestLayout()
    }

    /** Whether the preview is searched for a page; a tap focuses either way. */
    fun setAutoDetectAllow(allow: Boolean) {
        autoDetectAllow = allow
    }

    private fun updatePreviewRect() {
        val preview = cameraPreviewSize ?: return
        val seen = userSeeSize ?: return
        // The camera's size is landscape; on the portrait screen its sides swap.
        val pw = minOf(preview.numerator, preview.denominator).toFloat()
        val ph = maxOf(preview.numerator, preview.denominator).toFloat()
        val scale = seen.numerator / pw
        val height = (ph * scale).toInt()
        previewRect = Rect(0, 0, seen.numerator, height)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && width > 0 && height > 0) {
            showFocusRing(event.x, event.y)
            gestureListener?.d(event.x / width, event.y / height, CameraHolder(this))
            return true
        }
        return event.action == MotionEvent.ACTION_DOWN || super.onTouchEvent(event)
    }

    private fun showFocusRing(x: Float, y: Float) {
        l.removeCallbacksAndMessages(null)
        i.findViewById<View>(R.id.constraint_layout).isSelected = false
        i.translationX = x - ringSize / 2f
        i.translationY = y - ringSize / 2f
        i.visibility = View.VISIBLE
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        viewListener?.b()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        viewListener?.e()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        viewListener?.a()
    }
}
