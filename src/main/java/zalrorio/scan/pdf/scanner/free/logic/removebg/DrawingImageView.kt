package zalrorio.scan.pdf.scanner.free.logic.removebg

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * The erase screens' canvas. It shows the page, or the latest result (curBitmap) in its place,
 * and records the user's strokes in the current draw mode. Strokes and results are draw entries:
 * undo moves the last one from drawDataList to drawDataRedoList, redo moves it back.
 */
class DrawingImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    /** AiErase paints the area to erase, LassoMode encloses it, Manual picks a colour to fill. */
    enum class DrawMode { AiErase, LassoMode, Manual }

    /** One entry of the drawing history. */
    open class DrawData {
        /** True for an entry that replaces the image the view shows. */
        open fun isSource(): Boolean = false
    }

    /** A stroke in view coordinates; a lasso stroke is closed and filled. */
    class PathDrawData(val path: Path, val mode: DrawMode, val strokeWidth: Float) : DrawData()

    /** A result image stored at path; it takes the page's place in the view. */
    class BitmapDrawData(val path: String) : DrawData() {
        override fun isSource(): Boolean = true
    }

    /** A switch in the history, such as a shown comparison; undo turns it off. */
    class ToggleDrawData(var enabled: Boolean) : DrawData()

    interface DrawDataListener {
        fun onDrawDataChanged()
    }

    interface DrawingListener {
        fun onHistoryChanged(canUndo: Boolean)
    }

    interface DrawListener {
        fun onDrawStateChanged(drawing: Boolean)
        fun onDrawFinished()
    }

    val drawDataList = ArrayList<DrawData>()
    val drawDataRedoList = ArrayList<DrawData>()

    /** The history under the names the reset code uses. */
    val undoList: ArrayList<DrawData> get() = drawDataList
    val redoList: ArrayList<DrawData> get() = drawDataRedoList

    var listener: DrawDataListener? = null
    var drawingListener: DrawingListener? = null
    var drawListener: DrawListener? = null

    var curBitmap: Bitmap? = null
        set(value) {
            field = value
            invalidate()
        }

    var drawMode: DrawMode = DrawMode.AiErase
        private set

    var strokeWidth = 40f
    var rotationDegrees = 0f
    var topPadding = 0
    var lastTopPadding = 0

    /** The last touch, in the shown bitmap's pixels; the colour picker reads it. */
    val touchPoint = PointF()
    var pickedColor: Int = Color.BLACK
    var isLightColor = false

    private var currentPath: Path? = null
    private val imageRect = RectF()
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(128, 255, 64, 64)
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    /**
     * Shows [bitmap], a result kept at [path] by the [source] step; with [record] the result joins
     * the history as a new source and the redo list is dropped.
     */
    fun setWatermark(bitmap: Bitmap?, path: String?, record: Boolean, source: String) {
        if (record && path != null) {
            drawDataList.add(BitmapDrawData(path))
            drawDataRedoList.clear()
        }
        curBitmap = bitmap
    }

    /** Sets the mode; with clearStroke an unfinished stroke is dropped and the view redrawn. */
    fun setDrawMode(mode: DrawMode, clearStroke: Boolean) {
        drawMode = mode
        if (clearStroke) {
            currentPath = null
            invalidate()
        }
    }

    /** On, a touch picks a colour to fill (Manual); off, it paints the area to erase again. */
    fun setColorPickMode(on: Boolean) = setDrawMode(if (on) DrawMode.Manual else DrawMode.AiErase, true)

    fun setStrokeColor(color: Int) {
        strokePaint.color = color
        invalidate()
    }

    /** Moves the content down by topPadding, keeping the other paddings. */
    fun onTopPaddingChanged() {
        setPadding(paddingLeft, topPadding, paddingRight, paddingBottom)
        invalidate()
    }

    /** The page as edited so far: the latest result, else the page shown; null before one is shown. */
    fun exportEditResult(): Bitmap? = curBitmap ?: (drawable as? BitmapDrawable)?.bitmap

    /** The strokes of the history as a white-on-black mask of the given size. */
    fun createMask(width: Int, height: Int): Bitmap {
        val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(mask)
        canvas.drawColor(Color.BLACK)
        if (imageRect.width() <= 0f || imageRect.height() <= 0f) return mask
        val scale = width / imageRect.width()
        canvas.scale(scale, height / imageRect.height())
        canvas.translate(-imageRect.left, -imageRect.top)
        val paint = Paint(strokePaint).apply { color = Color.WHITE }
        for (data in drawDataList) {
            if (data !is PathDrawData) continue
            paint.strokeWidth = data.strokeWidth
            paint.style = if (data.mode == DrawMode.LassoMode) Paint.Style.FILL_AND_STROKE else Paint.Style.STROKE
            canvas.drawPath(data.path, paint)
        }
        return mask
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.rotate(rotationDegrees, width / 2f, height / 2f)
        val bitmap = curBitmap
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, fitRect(bitmap.width, bitmap.height), null)
        } else {
            super.onDraw(canvas)
            drawable?.let { fitRect(it.intrinsicWidth, it.intrinsicHeight) }
        }
        for (data in drawDataList) {
            if (data is PathDrawData) drawStroke(canvas, data.path, data.mode, data.strokeWidth)
        }
        currentPath?.let { drawStroke(canvas, it, drawMode, strokeWidth) }
        canvas.restore()
    }

    private fun drawStroke(canvas: Canvas, path: Path, mode: DrawMode, width: Float) {
        strokePaint.strokeWidth = width
        strokePaint.style = if (mode == DrawMode.LassoMode) Paint.Style.FILL_AND_STROKE else Paint.Style.STROKE
        canvas.drawPath(path, strokePaint)
    }

    /** The shown image's rectangle: centred in the padded area, aspect kept. */
    private fun fitRect(w: Int, h: Int): RectF {
        val aw = (width - paddingLeft - paddingRight).toFloat()
        val ah = (height - paddingTop - paddingBottom).toFloat()
        if (w <= 0 || h <= 0 || aw <= 0f || ah <= 0f) return imageRect.apply { setEmpty() }
        val scale = minOf(aw / w, ah / h)
        val left = paddingLeft + (aw - w * scale) / 2f
        val top = paddingTop + (ah - h * scale) / 2f
        imageRect.set(left, top, left + w * scale, top + h * scale)
        return imageRect
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (imageRect.width() > 0f) {
            val shownWidth = curBitmap?.width ?: drawable?.intrinsicWidth ?: 0
            val ratio = shownWidth / imageRect.width()
            touchPoint.set((event.x - imageRect.left) * ratio, (event.y - imageRect.top) * ratio)
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (drawMode == DrawMode.Manual) return true
                currentPath = Path().apply { moveTo(event.x, event.y) }
                drawListener?.onDrawStateChanged(true)
            }
            MotionEvent.ACTION_MOVE -> currentPath?.lineTo(event.x, event.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val path = currentPath
                currentPath = null
                if (path != null) {
                    if (drawMode == DrawMode.LassoMode) path.close()
                    drawDataList.add(PathDrawData(path, drawMode, strokeWidth))
                    drawDataRedoList.clear()
                    drawListener?.onDrawStateChanged(false)
                    drawListener?.onDrawFinished()
                    listener?.onDrawDataChanged()
                    drawingListener?.onHistoryChanged(true)
                }
            }
        }
        invalidate()
        return true
    }

    companion object {
        /** The value kept within 0..max. */
        @JvmStatic
        fun clamp(value: Int, max: Int): Int = value.coerceIn(0, maxOf(max, 0))
    }
}
