package androidx.appcompat.widget.a

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.hypot

/**
 * A stand-in for the crop view library the app bundled under an obfuscated name, because that
 * library is not served. It shows the page fitted in the view with a four-corner frame over it;
 * a finger drags the nearest corner, and the corners are read and set as fractions of the picture
 * (x, y pairs: top-left, top-right, bottom-left, bottom-right). r turns the picture a quarter,
 * the frame with it.
 */
class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    interface OnCropPointChangeListener {
        fun onChange(cropPoints: List<Float>?)
        fun onInReadyChange(isReady: Boolean)
    }

    /** Where the picture is drawn in the view; worked out again when null. */
    var w: RectF? = null

    private var source: Bitmap? = null
    private val points = floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)
    private var listener: OnCropPointChangeListener? = null
    private var dragging = -1
    private val density = resources.displayMetrics.density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0x19, 0x77, 0xF8)
        style = Paint.Style.STROKE
        strokeWidth = 2f * density
    }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    override fun setImageBitmap(bm: Bitmap?) {
        source = bm
        w = null
        super.setImageBitmap(bm)
        listener?.onInReadyChange(bm != null)
    }

    fun setOnCropPointChangeListener(listener: OnCropPointChangeListener?) {
        this.listener = listener
    }

    /** Sets the corners from eight fractions; anything else frames the whole picture. */
    fun setCropPointsOnPercent(percent: List<Float>?) {
        val p = if (percent != null && percent.size == 8) percent else listOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)
        for (i in 0 until 8) points[i] = p[i].coerceIn(0f, 1f)
        invalidate()
    }

    fun getCropPointsOnPercent(): List<Float> = points.toList()

    /** Turns the picture a quarter, clockwise or back; the corners keep their place on the page. */
    fun r(clockwise: Boolean) {
        val bitmap = source ?: return
        val m = Matrix().apply { postRotate(if (clockwise) 90f else -90f) }
        val turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
        // A corner at (x, y) moves to (1 - y, x) when turned clockwise and to (y, 1 - x) back.
        val moved = FloatArray(8)
        for (i in 0 until 4) {
            val x = points[i * 2]
            val y = points[i * 2 + 1]
            moved[i * 2] = if (clockwise) 1f - y else y
            moved[i * 2 + 1] = if (clockwise) x else 1f - x
        }
        // Put the corners back in top-left, top-right, bottom-left, bottom-right order.
        val order = if (clockwise) intArrayOf(2, 0, 3, 1) else intArrayOf(1, 3, 0, 2)
        for (i in 0 until 4) {
            points[i * 2] = moved[order[i] * 2]
            points[i * 2 + 1] = moved[order[i] * 2 + 1]
        }
        setImageBitmap(turned)
        listener?.onChange(getCropPointsOnPercent())
    }

    private fun imageRect(): RectF? {
        w?.let { return it }
        if (width == 0 || height == 0) return null
        val d = drawable ?: return null
        val rect = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        imageMatrix.mapRect(rect)
        rect.offset(paddingLeft.toFloat(), paddingTop.toFloat())
        if (rect.width() <= 0f || rect.height() <= 0f) return null
        w = rect
        return rect
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        w = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val rect = imageRect() ?: return
        fun x(i: Int) = rect.left + points[i * 2] * rect.width()
        fun y(i: Int) = rect.top + points[i * 2 + 1] * rect.height()
        val path = Path().apply {
            moveTo(x(0), y(0)); lineTo(x(1), y(1)); lineTo(x(3), y(3)); lineTo(x(2), y(2)); close()
        }
        canvas.drawPath(path, linePaint)
        for (i in 0 until 4) {
            canvas.drawCircle(x(i), y(i), 9f * density, handlePaint)
            canvas.drawCircle(x(i), y(i), 9f * density, linePaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val rect = imageRect() ?: return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                var best = -1
                var bestDistance = 32f * density
                for (i in 0 until 4) {
                    val d = hypot(
                        rect.left + points[i * 2] * rect.width() - event.x,
                        rect.top + points[i * 2 + 1] * rect.height() - event.y
                    )
                    if (d < bestDistance) {
                        best = i
                        bestDistance = d
                    }
                }
                dragging = best
                if (best >= 0) parent?.requestDisallowInterceptTouchEvent(true)
                return best >= 0
            }
            MotionEvent.ACTION_MOVE -> if (dragging >= 0) {
                points[dragging * 2] = ((event.x - rect.left) / rect.width()).coerceIn(0f, 1f)
                points[dragging * 2 + 1] = ((event.y - rect.top) / rect.height()).coerceIn(0f, 1f)
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging >= 0) {
                dragging = -1
                parent?.requestDisallowInterceptTouchEvent(false)
                listener?.onChange(getCropPointsOnPercent())
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
