/*
 * Captures a handwritten signature from single-finger touches, draws the strokes, supports undo
 * and redo, and exports the drawing as a cropped bitmap plus point data. Each ACTION_DOWN wraps a
 * new SignPath in a DrawPath and appends it to savePath. MOVE events extend that SignPath with
 * quadratic segments and grow the DrawPath's bounds, and UP closes it. onDraw replays every
 * DrawPath with its own color and width through the one shared pathPaint. undo and redo move items
 * between savePath and deletePath, and saveSignature unions the stroke bounds, crops a rendering
 * of the view, saves it and can store an ItemMenu with the points.
 */
package zalrorio.scan.pdf.scanner.free.logic.signature

import app.analytics.AnalyticsTracker
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.Keep
import androidx.appcompat.app.signature.db.SignatureDatabase
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.ItemMenu
import model.SignPath
import model.SignPathType
import zalrorio.scan.pdf.scanner.free.R
import app.filedata.FileDataRepo
import app.bridge2.ErrorLogger

@Keep
class SignaturePad : View {

    private lateinit var context: Context
    private var pathPaint: Paint? = null

    private var currentColor = Color.BLACK
    /**
     * Width given to each new DrawPath until setPenSize changes it.
     */
    private var currentStrokeWidth = 16
    /**
     * Still zero when initPaint runs, so the paint starts at hairline width; onDraw sets each
     * stroke's own width before drawing it.
     */
    private var lineStrokeWidth = 0
    /**
     * Copied into each new DrawPath; a value of zero is skipped in the size analytics.
     */
    private var widthPercent = 0
    /**
     * Strokes currently shown, in drawing order; the last entry is the one undo removes.
     */
    private val savePath: MutableList<SignaturePathItem> = ArrayList()
    /**
     * Undone strokes used as a stack whose top is the last entry; any new touch down empties it.
     */
    private val deletePath: MutableList<SignaturePathItem> = ArrayList()

    /**
     * Last point accepted into the curve; it becomes the control point of the next quadratic
     * segment.
     */
    private var mX = 0f
    private var mY = 0f

    /**
     * Non-null only between ACTION_DOWN and the end of the stroke, so touchMove and touchUp do
     * nothing outside a stroke.
     */
    private var currentSignPath: SignPath? = null
    /**
     * Stays set after ACTION_UP until the next touch down or stopDrawPath, so the bounds update
     * also runs for the UP position.
     */
    private var currentDrawPath: DrawPath? = null

    private var signatureListener: SignatureListener? = null

    /**
     * Last ItemMenu built by saveSignature.
     */
    private var signPathActionInfo: ItemMenu? = null

    private val border = 0

    private var mPointerCount = 0

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Runs from every constructor so pathPaint exists before the first draw or pen setter call.
     */
    private fun init(context: Context) {
        this.context = context
        initPaint()
    }

    private fun initPaint() {
        pathPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        pathPaint!!.isAntiAlias = true
        pathPaint!!.isDither = true
        pathPaint!!.style = Paint.Style.STROKE
        pathPaint!!.strokeWidth = lineStrokeWidth.toFloat()
        pathPaint!!.strokeCap = Paint.Cap.ROUND
        pathPaint!!.strokeJoin = Paint.Join.ROUND
    }

    /**
     * Ends the active stroke when a second finger lands; the stroke stays in savePath and remains
     * visible.
     */
    private fun stopDrawPath() {
        if (currentSignPath != null) {
            touchUp()
        }
        currentDrawPath = null
    }

    /**
     * Adds a quadratic curve from the previous point toward the midpoint of the previous and new
     * points, using the previous point as control. Example: mX=10, mY=10, new (20,14) gives dx=10,
     * which is at least 4, so quadTo(10,10,15,12) runs and mX,mY become 20,14. Moves under LIMIT
     * on both axes are dropped without updating mX,mY, so small steps add up until one passes the
     * threshold.
     */
    private fun touchMove(x: Float, y: Float) {
        if (currentSignPath == null) {
            return
        }
        val dx = abs(x - mX)
        val dy = abs(mY - y)

        if (dx >= LIMIT || dy >= LIMIT) {
            currentSignPath!!.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2)
            mX = x
            mY = y
        }
    }

    /**
     * Needs currentSignPath already set, which ACTION_DOWN does first; the moveTo and lineTo to
     * the same spot give a tap alone a zero-length segment.
     */
    private fun touchStart(x: Float, y: Float) {
        currentSignPath!!.moveTo(x, y)
        currentSignPath!!.lineTo(x, y)

        mX = x
        mY = y
    }

    /**
     * Finishes the curve with a line to the last accepted point, since the last quadratic segment
     * stops at a midpoint.
     */
    private fun touchUp() {
        if (currentSignPath != null) {
            currentSignPath!!.lineTo(mX, mY)
            currentSignPath = null
        }
    }

    fun canRedo(): Boolean = deletePath.isNotEmpty()

    fun canUndo(): Boolean = savePath.isNotEmpty()

    /**
     * Empties both lists, so neither undo nor redo is possible afterwards.
     */
    fun clear() {
        savePath.clear()
        deletePath.clear()
        invalidate()
        signatureListener?.onSignatureChanged()
    }

    /**
     * Only DrawPath entries count; other SignaturePathItem subclasses in savePath would not make
     * this true.
     */
    fun hasDrawingPath(): Boolean {
        if (savePath.isNotEmpty()) {
            for (item in savePath) {
                if (item is DrawPath) {
                    return true
                }
            }
        }
        return false
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A new draw filter is set on every frame, which the DrawAllocation suppression above
        // allows.
        canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        if (savePath.isNotEmpty()) {
            for (item in savePath) {
                if (item is DrawPath && item.path != null) {
                    pathPaint?.color = item.color
                    pathPaint?.strokeWidth = item.strokeWidth.toFloat()
                    // The first point is also drawn as a dot; with round caps it shows a tap as a
                    // filled circle.
                    item.path?.points?.firstOrNull()?.let { point ->
                        canvas.drawPoint(point.x, point.y, pathPaint!!)
                    }
                    canvas.drawPath(item.path!!, pathPaint!!)
                }
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Two or more pointers end the stroke and go to the default handling; otherwise the event is
     * consumed by returning true so MOVE and UP keep arriving.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        mPointerCount = event.pointerCount
        if (mPointerCount > 1) {
            stopDrawPath()
            return super.onTouchEvent(event)
        }
        try {
            val x = event.x
            val y = event.y

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // A new stroke invalidates the redo history.
                    deletePath.clear()
                    currentSignPath = SignPath().also {
                        it.points = ArrayList()
                    }
                    currentDrawPath = DrawPath().apply {
                        path = currentSignPath
                        strokeWidth = currentStrokeWidth
                        this.color = currentColor
                        this.widthPercent = this@SignaturePad.widthPercent
                    }
                    // Added before touchStart so the stroke is part of the next onDraw right away.
                    savePath.add(currentDrawPath!!)

                    touchStart(x, y)
                    invalidate()
                    signatureListener?.onStrokeStart()
                }

                MotionEvent.ACTION_MOVE -> {
                    touchMove(x, y)
                    invalidate()
                }

                MotionEvent.ACTION_UP -> {
                    touchUp()
                    invalidate()
                    signatureListener?.onSignatureChanged()
                }
            }

            // Grow the stroke bounds while the touch point or its stroke extent lies inside the view
            if (currentDrawPath != null) {
                // The four side points sit half a stroke width from the touch; strokeWidth / 2 is
                // integer division, so a width of 15 gives 7.
                val center = PointF(x, y)
                val left = PointF(x - currentDrawPath!!.strokeWidth / 2, y)
                val right = PointF(x + currentDrawPath!!.strokeWidth / 2, y)
                val top = PointF(x, y - currentDrawPath!!.strokeWidth / 2)
                val bottom = PointF(x, y + currentDrawPath!!.strokeWidth / 2)

                val viewRect = RectF(0f, 0f, (1f * width).toFloat(), (1f * height).toFloat())
                // Only the center updates bounds, but it counts when any of the five points is
                // inside. Example: view width 1080, stroke 16, x=1085: the left point 1077 is
                // inside, so bounds.right can become 1085.
                if (viewRect.contains(center.x, center.y) || viewRect.contains(left.x, left.y) || viewRect.contains(right.x, right.y) || viewRect.contains(top.x, top.y) || viewRect.contains(bottom.x, bottom.y)) {
                    // Bounds start inverted at MAX and MIN values, so the first accepted point
                    // sets all four edges.
                    if (center.x < currentDrawPath!!.bounds.left) {
                        currentDrawPath!!.bounds.left = center.x.toInt()
                    }

                    if (center.x > currentDrawPath!!.bounds.right) {
                        currentDrawPath!!.bounds.right = center.x.toInt()
                    }

                    if (center.y < currentDrawPath!!.bounds.top) {
                        currentDrawPath!!.bounds.top = center.y.toInt()
                    }

                    if (center.y > currentDrawPath!!.bounds.bottom) {
                        currentDrawPath!!.bounds.bottom = center.y.toInt()
                    }
                }
            }
        } catch (e: Exception) {
            // Errors are only printed; the event is still reported as handled.
            e.printStackTrace()
        }
        return true
    }

    /**
     * Puts the most recently undone stroke back on top of savePath.
     */
    fun redo() {
        if (deletePath.isNotEmpty()) {
            val item = deletePath[deletePath.size - 1]
            savePath.add(item)
            deletePath.removeAt(deletePath.size - 1)
            invalidate()
            signatureListener?.onSignatureChanged()
        }
    }

    /**
     * Builds the crop box, renders and saves the bitmap, fills an ItemMenu, and moves the points
     * into crop coordinates only for the database insert before moving them back. Listener blocks
     * run on the main dispatcher.
     */
    suspend fun saveSignature(saveToDatabase: Boolean) {
        try {

            if (savePath.isNotEmpty()) {
                // Starts as the full view rectangle; the steps below shift and resize it relative
                // to the crop.
                var resultImage = RectF(0f, 0f, (1f * width).toFloat(), (1f * height).toFloat())

                // Half of this resource dimension is used both as stroke allowance and as padding,
                // independent of the current pen width.
                val strokeWidth = resources.getDimension(R.dimen.line_stroke_width).toInt()

                val halfStroke = strokeWidth / 2
                val padding = strokeWidth / 2

                // Sentinels set so the first bounds seen replace them; the result is the union of
                // the bounds of every DrawPath with at least one point.
                var left = Int.MAX_VALUE
                var top = Int.MAX_VALUE
                var right = Int.MIN_VALUE
                var bottom = Int.MIN_VALUE
                for (j in savePath.indices) {
                    val item = savePath[j]
                    if (item is DrawPath && item.path != null) {
                        for (i in item.path!!.points.indices) {
                            val pathPointBound = item.bounds

                            if (left > pathPointBound.left) {
                                left = pathPointBound.left
                            }

                            if (top > pathPointBound.top) {
                                top = pathPointBound.top
                            }

                            if (right < pathPointBound.right) {
                                right = pathPointBound.right
                            }

                            if (bottom < pathPointBound.bottom) {
                                bottom = pathPointBound.bottom
                            }
                        }
                    }
                }

                // Each edge is widened by half a stroke and clamped to the view, then pushed out
                // again by padding. Example: dimension 8 gives halfStroke 4 and padding 4; left=2
                // gives 2-4 below 0, clamped to 0, then 0-4 = -4.
                val signatureBound =
                    Rect(
                        (if (left - halfStroke < 0) 0 else (left - halfStroke)) - padding - border,
                        (if (top - halfStroke < 0) 0 else (top - halfStroke)) - padding - border,
                        (if (right + halfStroke > width) width else (right + halfStroke)) + padding + border,
                        (if (bottom + halfStroke > height) height else (bottom + halfStroke)) + padding + border,
                    )

                // With the crop starting at -4, offset = 0 - (-4) = 4, so resultImage becomes
                // 4..4+viewWidth; without overflow on either side it becomes 0..cropWidth.
                if (signatureBound.left < 0) {
                    val offset = resultImage.left - signatureBound.left
                    resultImage = RectF(offset, resultImage.top, offset + resultImage.width(), resultImage.bottom)
                } else if (signatureBound.right > width) {
                    val offset = (signatureBound.width() * 1f) - (signatureBound.right - width)
                    resultImage = RectF(offset - resultImage.width(), resultImage.top, offset, resultImage.bottom)
                } else {
                    resultImage = RectF(0f, resultImage.top, signatureBound.width() * 1f, resultImage.bottom)
                }

                // Same placement vertically; for a 500 px tall view and top = -4, resultImage
                // becomes 4..504.
                if (signatureBound.top < 0) {
                    val offset = resultImage.bottom - signatureBound.top
                    resultImage = RectF(resultImage.left, resultImage.top - signatureBound.top, resultImage.right, offset)
                } else if (signatureBound.bottom > height) {
                    val offset = (signatureBound.height() * 1f) - (signatureBound.bottom - height)
                    resultImage = RectF(resultImage.left, offset - resultImage.height(), resultImage.right, offset)
                } else {
                    resultImage = RectF(resultImage.left, 0f, resultImage.right, signatureBound.height() * 1f)
                }

                // An empty or inverted box skips the export entirely, with no listener call.
                if (signatureBound.width() > 0 && signatureBound.height() > 0) {
                    try {
                        // Renders the whole view through draw(), so background and strokes are
                        // captured at view resolution.
                        val mainBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                        val mainCanvas = Canvas(mainBitmap)
                        mainCanvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

                        mainCanvas.setBitmap(mainBitmap)
                        this.draw(mainCanvas)

                        // With border at zero the crop bitmap equals the box size; parts of the
                        // box outside the view stay transparent.
                        val signatureBitmap = Bitmap.createBitmap(signatureBound.width() - border * 2, signatureBound.height() - border * 2, Bitmap.Config.ARGB_8888)

                        val signatureCanvas = Canvas(signatureBitmap)
                        signatureCanvas.save()
                        // Translating by the negative box origin maps the box's top-left corner
                        // onto the crop bitmap's origin.
                        signatureCanvas.translate(-signatureBound.left.toFloat() + border, -signatureBound.top.toFloat() + border)
                        signatureCanvas.drawBitmap(mainBitmap, 0f, 0f, null)
                        signatureCanvas.restore()

                        val storageRepository = FileDataRepo.getInstance(context)
                        val signPath: String = storageRepository.saveBitmap(context, signatureBitmap)
                        // Both bitmaps are recycled only after saveBitmap has returned the stored
                        // path.
                        mainBitmap.recycle()
                        signatureBitmap.recycle()

                        val actionInfo = ItemMenu()
                        // The first stroke's width and color stand for the whole signature; if the
                        // first item is not a DrawPath the cast throws and the current pen values
                        // are used.
                        try {
                            actionInfo.strokeWidth = (savePath.first() as DrawPath).strokeWidth
                        } catch (e: Exception) {
                            actionInfo.strokeWidth = currentStrokeWidth
                        }

                        try {
                            actionInfo.color = (savePath.first() as DrawPath).color
                        } catch (e: Exception) {
                            actionInfo.color = currentColor
                        }
                        // Width and height describe the crop box, not the view.
                        actionInfo.width = signatureBound.width()
                        actionInfo.height = signatureBound.height()
                        actionInfo.imagePath = signPath
                        actionInfo.displayRect = resultImage
                        signPathActionInfo = actionInfo

                        val colors = HashSet<Int>()
                        val widthPercents = HashSet<Int>()
                        val points = ArrayList<ItemMenu.PathPoint>()
                        // Move every point into the cropped bitmap's coordinates
                        for (item in savePath) {
                            if (item is DrawPath) {
                                // These are the live SignPath points that onDraw uses, so the
                                // shift below changes them in place.
                                val itemPoints = item.path!!.points
                                for (point in itemPoints) {
                                    point.x = point.x - signatureBound.left
                                    point.y = point.y - signatureBound.top
                                    if (point.type == SignPathType.QuadTo.value) {
                                        point.x1 = point.x1 - signatureBound.left
                                        point.y1 = point.y1 - signatureBound.top
                                    }
                                    // Each point carries its stroke's style, so a signature with
                                    // mixed colors or widths can be rebuilt from the point list
                                    // alone.
                                    point.color = item.color
                                    point.strokeWidth = item.strokeWidth
                                    colors.add(item.color)
                                    point.widthPercent = item.widthPercent
                                    widthPercents.add(item.widthPercent)
                                }
                                points.addAll(itemPoints)
                            }
                        }

                        // One event per distinct color; ordinals not listed here are reported as
                        // gray.
                        for (color in colors) {
                            val colorName = when (ErrorLogger.getPenColorType(color).ordinal) {
                                0 -> "black"
                                2 -> "tangerine"
                                3 -> "red"
                                4 -> "blue"
                                5 -> "orange"
                                6 -> "cyan"
                                else -> "gray"
                            }
                            AnalyticsTracker.logEvent("addsignature", "addsignature_color_$colorName")
                        }
                        // A zero percent means setPenSizePercent was not called for that stroke,
                        // so it is not logged.
                        for (percent in widthPercents) {
                            if (percent != 0) {
                                AnalyticsTracker.logEvent("addsignature", "addsignature_size_$percent")
                            }
                        }

                        signPathActionInfo!!.pointList = points
                        try {
                            if (saveToDatabase) {
                                SignatureDatabase.get(context).database.dao().insert(signPathActionInfo!!)
                            }
                        } finally {
                            // Shift the points back so the strokes stay in view coordinates
                            for (point in points) {
                                // Runs in finally so the points return to view coordinates even if
                                // the insert throws; otherwise the strokes would be drawn shifted.
                                point.x = point.x + signatureBound.left
                                point.y = point.y + signatureBound.top
                                if (point.type == SignPathType.QuadTo.value) {
                                    point.x1 = point.x1 + signatureBound.left
                                    point.y1 = point.y1 + signatureBound.top
                                }
                            }
                        }
                        withContext(Dispatchers.Main) {
                            signatureListener?.let { }
                        }
                    } catch (e: Exception) {
                        // Failures while rendering, saving or inserting are logged and do not
                        // escape the function.
                        ErrorLogger.logError("spfvevg", e)
                        withContext(Dispatchers.Main) {
                            signatureListener?.let { }
                        }
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    signatureListener?.let { }
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logError("spfevg", e)
        }
    }

    /**
     * Only new strokes use this color, since onDraw sets each stroke's stored color; the redraw
     * and callback happen only when strokes exist.
     */
    fun setPenColor(color: Int) {
        currentColor = color
        pathPaint?.color = color
        if (hasDrawingPath()) {
            postInvalidate()
            signatureListener?.onSignatureChanged()
        }
    }

    /**
     * Like setPenColor, existing strokes keep their stored width.
     */
    fun setPenSize(size: Int) {
        pathPaint!!.strokeWidth = size.toFloat()
        currentStrokeWidth = size
        if (hasDrawingPath()) {
            postInvalidate()
            signatureListener?.onSignatureChanged()
        }
    }

    /**
     * Stores the value only; no redraw or callback follows.
     */
    fun setPenSizePercent(percent: Int) {
        widthPercent = percent
    }

    fun setSignatureListener(signatureListener: SignatureListener?) {
        this.signatureListener = signatureListener
    }

    /**
     * Moves the newest stroke onto the redo stack.
     */
    fun undo() {
        if (savePath.isNotEmpty()) {
            val item = savePath[savePath.size - 1]
            deletePath.add(item)
            savePath.remove(item)
            invalidate()
            signatureListener?.onSignatureChanged()
        }
    }

    /**
     * onStrokeStart fires on touch down; onSignatureChanged fires after touch up, undo, redo,
     * clear and pen changes while strokes exist.
     */
    interface SignatureListener {
        fun onStrokeStart()
        fun onSignatureChanged()
    }

    abstract class SignaturePathItem

    /**
     * One finished or active stroke with the style captured at its touch down.
     */
    class DrawPath : SignaturePathItem() {
        var path: SignPath? = null
        var strokeWidth = 0
        var widthPercent = 0
        var color = Color.BLACK
        /**
         * Inverted until the first point inside the view is accepted; a stroke drawn entirely
         * outside the view keeps these sentinel values.
         */
        val bounds = Rect(Int.MAX_VALUE, Int.MAX_VALUE, Int.MIN_VALUE, Int.MIN_VALUE)
    }

    companion object {

        // Minimum finger movement before a new curve segment is added
        private const val LIMIT = 4f
    }
}
