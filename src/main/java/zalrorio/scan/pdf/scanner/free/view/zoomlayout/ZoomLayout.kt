package zalrorio.scan.pdf.scanner.free.view.zoomlayout

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A layout whose one child can be pinched to zoom (1x to [maxZoom]), dragged while zoomed and
 * double-tapped to zoom in or back out. The child is scaled from its top-left corner and moved
 * by ([panX], [panY]); the pan is kept so that the content covers the layout. A listener hears
 * the gestures.
 */
class ZoomLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /** Told how a zoom gesture goes. */
    interface ZoomLayoutListener {
        fun onZoomStarted()
        fun onZoomReset()
        fun onZoomFinished()
        fun onZoomCancelled()
        fun onZoomEnded()
    }

    var zoom = 1f
        private set
    var panX = 0f
        private set
    var panY = 0f
        private set

    /** The zoom now, as the signature overlays scale by it. */
    val currentZoom: Float
        get() = zoom

    /** The point a double tap zooms around when none is given; the layout's middle once laid out. */
    var centerX = 0
    var centerY = 0

    var maxZoom = 4f

    private var listener: ZoomLayoutListener? = null
    private var animator: ValueAnimator? = null
    private var lastX = 0f
    private var lastY = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    fun setZoomLayoutGestureListener(listener: ZoomLayoutListener?) {
        this.listener = listener
    }

    fun getContentView(): View? = if (childCount > 0) getChildAt(0) else null

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            listener?.onZoomStarted()
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val newZoom = (zoom * detector.scaleFactor).coerceIn(1f, maxZoom)
            val factor = newZoom / zoom
            // Keep the content point under the fingers where it is.
            setState(newZoom, detector.focusX - (detector.focusX - panX) * factor, detector.focusY - (detector.focusY - panY) * factor)
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            listener?.onZoomFinished()
            if (zoom <= 1f) listener?.onZoomReset()
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (zoom <= 1f || scaleDetector.isInProgress) return false
            setState(zoom, panX - distanceX, panY - distanceY)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (zoom > 1f) {
                zoomTo(1f, 0f, 0f, true)
                listener?.onZoomReset()
            } else {
                val target = 2f.coerceAtMost(maxZoom)
                zoomTo(target, e.x - e.x * target, e.y - e.y * target, true)
            }
            return true
        }
    })

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerX = w / 2
        centerY = h / 2
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!isEnabled) return false
        gestureDetector.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = ev.x
                lastY = ev.y
                scaleDetector.onTouchEvent(ev)
            }
            MotionEvent.ACTION_POINTER_DOWN -> return true
            MotionEvent.ACTION_MOVE ->
                if (zoom > 1f && (abs(ev.x - lastX) > touchSlop || abs(ev.y - lastY) > touchSlop)) return true
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_UP -> listener?.onZoomEnded()
            MotionEvent.ACTION_CANCEL -> listener?.onZoomCancelled()
        }
        return true
    }

    /** Zooms to [zoom] with the content moved by ([panX], [panY]), at once or animated. */
    fun zoomTo(zoom: Float, panX: Float, panY: Float, animate: Boolean) {
        animator?.cancel()
        if (!animate) {
            setState(zoom, panX, panY)
            return
        }
        val fromZoom = this.zoom
        val fromX = this.panX
        val fromY = this.panY
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 200L
            addUpdateListener {
                val t = it.animatedFraction
                setState(fromZoom + (zoom - fromZoom) * t, fromX + (panX - fromX) * t, fromY + (panY - fromY) * t)
            }
            start()
        }
    }

    private fun setState(newZoom: Float, newPanX: Float, newPanY: Float) {
        zoom = newZoom.coerceIn(1f, maxZoom)
        val content = getContentView()
        val contentWidth = (content?.width ?: width) * zoom
        val contentHeight = (content?.height ?: height) * zoom
        panX = clampPan(newPanX, width.toFloat(), contentWidth)
        panY = clampPan(newPanY, height.toFloat(), contentHeight)
        content?.let {
            it.pivotX = 0f
            it.pivotY = 0f
            it.scaleX = zoom
            it.scaleY = zoom
            it.translationX = panX
            it.translationY = panY
        }
    }

    // Content larger than the layout may move until its edge meets the layout's; smaller content
    // stays where it is.
    private fun clampPan(pan: Float, size: Float, contentSize: Float): Float =
        if (contentSize <= size) 0f else pan.coerceIn(size - contentSize, 0f)

    companion object {
        /**
         * Zooms [layout] to the given state; [defaultsMask] is the default-argument mask of the
         * calling site and leaves the remaining arguments at their defaults.
         */
        @JvmStatic
        fun animateZoomTo(layout: ZoomLayout, zoom: Float, panX: Float, panY: Float, animate: Boolean, defaultsMask: Int) {
            layout.zoomTo(zoom, panX, panY, animate)
        }
    }
}
