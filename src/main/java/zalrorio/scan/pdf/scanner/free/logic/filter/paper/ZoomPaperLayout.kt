/*
 * A zoomable View that shows one scanned page image, or for passport and ID card types one or two
 * card images on a white page, and lets the user pinch, drag, fling and double-tap it. The
 * geometry uses three matrices. baseMatrix fits the page inside the view minus its insets,
 * userMatrix collects the gestures, and displayMatrix is rebuilt as base followed by user after
 * every change and is what onDraw concatenates. setDocumentType must create the page slots before
 * setPageBitmap fills them, and layoutPages recomputes the fit when the size, the insets or the
 * page change. onDraw then stacks the page, the watermark, the sign preview, a scan-line
 * animation, an AI icon and a loading overlay, all in page coordinates.
 */
package zalrorio.scan.pdf.scanner.free.logic.filter.paper

import ai.folder.AiFile
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Size
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.OverScroller
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import app.dialog2.BaseActivity
import com.bumptech.glide.signature.ObjectKey
import app.enums.DocumentType2
import app.image.BitmapProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R
import watermark.WatermarkData
import watermark.WatermarkDataWrapper
import zoom.ZoomAnimator
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt

class ZoomPaperLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * onZoomChanged receives currentZoom divided by initialZoom, so it is 1 at the fitted size.
     * onScalingChanged(true) fires when a pinch begins, and (false) fires on the next
     * single-pointer up or cancel.
     */
    interface ZoomListener {
        fun onZoomChanged(zoom: Float)
        fun onScalingChanged(scaling: Boolean)
    }

    /**
     * Stays true from the start of a pinch until a single-pointer up or cancel. While it is true,
     * single-finger events skip the gesture detector and canScrollHorizontally answers true in
     * both directions.
     */
    private var scaling = false
    @set:JvmName("assignActivity")
    var activity: BaseActivity? = null
    /**
     * Read only for PASSPORT and ID_CARD. Its longer side sets the size of the page canvas, and
     * its ratios to paperType size the card rects. drawPages draws nothing while it is null.
     */
    var pageSize: DocumentType2? = null
    /**
     * When it is PASSPORT or ID_CARD, layout follows pageSize instead of the bitmap, and drawing
     * goes through drawPages.
     */
    private var paperType: DocumentType2? = null
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Drawn stretched over the whole pageRect above the page, and only outside contrast mode.
     * setSignViews fills it asynchronously.
     */
    private var previewBitmap: Bitmap? = null
    /** The file of the last [setSignViews]; only its preview is kept. */
    private var signFile: AiFile? = null

    private var contentSet = false

    /** Whether a page image has been set into the layout. */
    val isContentSet: Boolean
        get() = contentSet

    /**
     * Cached PASSPORT or ID_CARD test. It gates the AI icon and stops setPageBitmap from
     * refitting, because card layout does not depend on the bitmap.
     */
    private var idCard = false

    /**
     * While true, onDraw hides the AI icon and fills a translucent dark rect over the page.
     */
    var loading = false
    /**
     * Scan-line position as a fraction of the page height from its top. onDraw reads it only while
     * pageAnimator runs, and setPageBitmap resets it to 0.
     */
    var animProgress = 0f
    /**
     * Drawn as the base layer, under the revealed new page, while pageAnimator runs; when it is
     * null, drawables are used instead. setPageBitmapDefaults with needClearAll drops it.
     */
    private var transitionDrawables: ArrayList<Drawable?>? = null
    /**
     * clampTranslation compares this with bottomInset. While it is larger, vertical clamping uses
     * the gradual branch, and it is set to bottomInset once the page top reaches that inset.
     */
    private var pendingBottomInset = 0
    var showAI = false

    /**
     * When true and every snapshot slot is filled, onDraw shows snapshotDrawables and skips the
     * watermark, the preview and the icon. onTouchEvent also feeds every event to the scale
     * detector.
     */
    var contrast = false
        set(value) {
            field = value
            postInvalidate()
        }

    private var listener: ZoomListener? = null

    private var currentBitmap: Bitmap? = null

    private val baseMatrix = Matrix()       // 绘图时的起始 Matrix
    private val userMatrix = Matrix()       // 缩放&拖动时的 Matrix
    /**
     * displayMatrix is always rebuilt as set(baseMatrix) followed by postConcat(userMatrix), so
     * the scales and translations in userMatrix are in view pixels around view points.
     */
    private val displayMatrix = Matrix()    // 核心 Matrix

    /**
     * All three are absolute matrix scales from page units to pixels, not relative factors.
     * layoutPages sets initialZoom, fitZoom and minZoom to the fit scale and maxZoom to five times
     * that scale.
     */
    private var initialZoom = 1f
    private var fitZoom = 1f
    var minZoom = 1f
    var maxZoom = 5f

    /**
     * Absolute scale kept in step by pinches and the zoom animation. layoutPages resets it to the
     * fit scale even when it keeps userMatrix.
     */
    private var currentZoom = 1f

    /**
     * By the code, topInset is subtracted from the view's bottom edge (visibleBottom, startFling)
     * and bottomInset is the band kept free at the top (visibleTop, the dy of layoutPages).
     */
    private var topInset = resources.getDimensionPixelSize(R.dimen.toolbar_height)

    var horizontalInset = resources.getDimensionPixelSize(R.dimen.min_padding)
    private var pendingTopInset = topInset

    private var bottomInset = horizontalInset
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The page in its own units, from (0,0) to the page size, set by layoutPages. A width of 0
     * means no layout yet, and clampTranslation and setSignViews return early in that case.
     */
    private var pageRect = RectF()
    private var singleRect = RectF()  // 单张显示时的区域
    private var leftRect = RectF()    // 双页时的上页
    private var rightRect = RectF()   // 双页时的下页

    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isFilterBitmap = true
        isDither = true
    }
    /**
     * Used only by drawRoundedBitmap, which resets its shader and alpha after each draw so no
     * state leaks to the next bitmap.
     */
    private val shaderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isFilterBitmap = true
        isDither = true
    }
    private val shaderMatrix = Matrix()

    /**
     * Together with the three fields below, a two-entry BitmapShader cache keyed by bitmap
     * identity. It lets a crossfade reuse both shaders on every frame instead of building new
     * ones.
     */
    private var previousBitmap: Bitmap? = null

    private var previousShader: BitmapShader? = null
    private var currentShader: BitmapShader? = null
    private val tempRect = RectF()

    /**
     * Two bitmaps blended by progress in drawPageWithCrossfade, with `from` at alpha 1 - progress
     * and `to` at alpha progress.
     */
    private data class CrossfadeState(
        val from: Bitmap,
        val to: Bitmap,
        var progress: Float = 0f,
    )

    /**
     * One slot per page index (0 or 1). The slot and its animator are cleared together on detach
     * and by setPageBitmapDefaults with needClearAll.
     */
    private val crossfades = arrayOfNulls<CrossfadeState>(2)
    private val animators = arrayOfNulls<ValueAnimator>(2)

    private val scaleDetector = ScaleGestureDetector(context, ScaleListener())
    private val gestureDetector = GestureDetector(context, GestureListener())
    /**
     * computeScroll polls it on every frame. It yields absolute zoom targets, which computeScroll
     * turns into incremental scales.
     */
    private val zoomAnimator = ZoomAnimator()
    private val scroller = OverScroller(context)

    private var pageCount = 1
    /**
     * Starts as a copy of drawables made by setDocumentType, with the same length but as a
     * separate list. Only setPageBitmap with localSnapshot writes into it.
     */
    private var snapshotDrawables = ArrayList<Drawable?>()
    /**
     * One slot per page, inserted as nulls at the front by setDocumentType. setPageBitmap only
     * replaces slots whose index is below size.
     */
    val drawables = ArrayList<Drawable?>(2)

    /** The snapshot list shown in contrast mode; adapters clear it with [drawables] on rebind. */
    val actionDrawables: ArrayList<Drawable?> get() = snapshotDrawables

    private val watermarkRenderer = WatermarkDataWrapper()
    private val srcRect = Rect()

    /**
     * coverH is the height, in page units, of the gradient band drawn just above the scan line.
     * lineH is the stroke width of the line.
     */
    var coverH = resources.getDimensionPixelSize(R.dimen.min_margin)
    var lineH = resources.getDimensionPixelSize(R.dimen.stroke)

    private val animClipRect = RectF()
    private val gradientRect = RectF()
    private val linePaint = Paint().apply { color = "#CC000000".toColorInt();strokeWidth = lineH.toFloat() }

    private val iconBounds = Rect()
    /**
     * onDraw divides this by the zoom, so the icon keeps this pixel size on screen at any zoom.
     */
    private val iconWidth = resources.getDimensionPixelSize(R.dimen.item_layout_height)
    private val iconMargin = resources.getDimensionPixelSize(R.dimen.mini_margin)
    /**
     * null when loading throws, and onDraw then skips the icon.
     */
    private val icon = try {
        ContextCompat.getDrawable(context, R.drawable.ic_scan_ai)
    } catch (e: Exception) {
        null
    }
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.style = Paint.Style.FILL; this.color = Color.WHITE }
    /**
     * A FILL paint, so the loading state covers the page with a translucent dark rect rather than
     * drawing an outline.
     */
    private val borderPaint = Paint().apply {
        this.style = Paint.Style.FILL
        this.color = "#CC000000".toColorInt()
    }
    /**
     * Its running state alone switches onDraw into scan mode. setPageBitmap strips its listeners
     * and cancels it before every new bitmap.
     */
    private val pageAnimator = ValueAnimator.ofFloat(0f, 1f)
    /**
     * Checks a copy of the list. An empty list counts as ready, so contrast mode with no snapshot
     * slots selects the empty list and draws no page.
     */
    fun isSnapshotReady(): Boolean {
        val safeList = snapshotDrawables.toMutableList()
        return safeList.isEmpty() || safeList.all { it != null }
    }

    /**
     * True when there are no slots or when every slot holds a drawable.
     */
    fun isDrawablesReady(): Boolean {
        val safeList = drawables.toMutableList()
        return safeList.isEmpty() || safeList.all { it != null }
    }

    /**
     * Collects page bitmaps in slot order; for a TransitionDrawable it takes layer 1, the target
     * layer. Null slots, single-layer transitions and other types are skipped, so the result can
     * be shorter than drawables.
     */
    fun getImageDrawables(): ArrayList<BitmapDrawable> {
        val images = ArrayList<BitmapDrawable>()
        for (drawable in drawables) {
            if (drawable is BitmapDrawable) {
                images.add(drawable)
            } else if (drawable is TransitionDrawable) {
                if (drawable.numberOfLayers > 1) {
                    val layer = drawable.getDrawable(1)
                    if (layer is BitmapDrawable) {
                        images.add(layer)
                    }
                }
            }
        }
        return images
    }

    /**
     * Same effect as assigning the activity property, whose JVM setter is renamed so that this
     * method can exist.
     */
    fun setActivity(activity: BaseActivity) {
        this.activity = activity
    }

    fun setSetContent(setContent: Boolean) {
        contentSet = setContent
    }

    fun setZoomPaperLayoutListener(listener: ZoomListener) {
        this.listener = listener
    }

    /**
     * Pending and current values are set equal, so clampTranslation stays on its normal branch.
     * With localTransform the page is refit and the user zoom and pan are reset; otherwise the new
     * insets take effect at the next layout or clamp.
     */
    fun setInsets(bottomInset: Int, topInset: Int, localTransform: Boolean) {
        pendingTopInset = topInset
        this.topInset = topInset
        pendingBottomInset = bottomInset
        this.bottomInset = bottomInset

        if (localTransform) {
            layoutPages(true)
        }
    }

    /**
     * Must run before setPageBitmap, which only writes into existing slots. A count of 2 inserts
     * two nulls and any other count inserts one, while pageCount keeps the raw value, so drawPages
     * draws only the background for counts other than 1 or 2.
     */
    fun setDocumentType(docType: DocumentType2?, pageCount: Int) {

        contentSet = true
        paperType = docType
        idCard = paperType == DocumentType2.PASSPORT
                || paperType == DocumentType2.ID_CARD

        this.pageCount = pageCount
        if (pageCount == 2) {
            drawables.add(0, null)
            drawables.add(1, null)
        } else {
            drawables.add(0, null)
        }
        // A separate list of the same length, so snapshot slots can be filled without touching the
        // displayed ones.
        snapshotDrawables = ArrayList(drawables)

        if (idCard) {
            layoutPages(true)
        }

    }

    /**
     * A null bitmap is ignored. localDrawables fills the displayed slot and localSnapshot fills
     * the contrast slot. localTransform refits non-card pages and resets the user zoom; otherwise
     * localAnimation only redraws. An index out of range is skipped without error.
     */
    fun setPageBitmap(
        index: Int = 0,
        bitmap: Bitmap?,
        localTransform: Boolean = false,
        localAnimation: Boolean = true,
        localDrawables: Boolean = true,
        localSnapshot: Boolean = false
    ) {

        if (bitmap == null) return

        if (index >= 0) {
            try {
                if (index < drawables.size && localDrawables) {
                    drawables[index] = BitmapDrawable(resources, bitmap)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                return
            }
        }

        try {
            if (index >= 0 && index < snapshotDrawables.size && localSnapshot) {
                snapshotDrawables[index] = BitmapDrawable(resources, bitmap)
            }

            // Clearing the listeners first means a cancelled run cannot call back into old update
            // or end handlers.
            pageAnimator.removeAllUpdateListeners()
            pageAnimator.removeAllListeners()

            if (pageAnimator.isRunning) {
                pageAnimator.cancel()
            }

            animProgress = 0f

            // Non-card pages take their size from drawables[0], so a new bitmap can change the
            // fit; card layouts depend only on pageSize.
            if (!idCard && localTransform) {
                layoutPages(true)
            } else {
                if (localAnimation) {
                    postInvalidate()
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    /**
     * Shows [bitmap] in page slot [index] and fits the page to it; [needClearAll] first drops the
     * scan transition and crossfades left from a page shown before (a recycled holder).
     */
    fun setPageBitmapDefaults(index: Int, bitmap: Bitmap?, needClearAll: Boolean = false) {
        if (needClearAll) {
            transitionDrawables = null
            for (i in animators.indices) {
                animators[i]?.cancel()
                animators[i] = null
                crossfades[i] = null
            }
        }
        setPageBitmap(index, bitmap, localTransform = true)
    }

    /**
     * Contain-fit, centred. For example, a 1000x500 drawable in a 400x400 rect at the origin gets
     * scale min(0.4, 0.8) = 0.4, giving (0,100,400,300). It returns the shared tempRect, which the
     * next call overwrites, and null when either intrinsic size is not positive.
     */
    private fun fitRect(drawable: Drawable, rect: RectF): RectF? {
        val intrinsicWidth = drawable.intrinsicWidth
        val intrinsicHeight = drawable.intrinsicHeight
        if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
            return null
        }
        val rectWidth = rect.width()
        val rectHeight = rect.height()
        val containScale = minOf(
            rectWidth / intrinsicWidth.toFloat(),
            rectHeight / intrinsicHeight.toFloat()
        )

        val scaledWidth = intrinsicWidth * containScale
        val scaledHeight = intrinsicHeight * containScale
        val left = (rectWidth - scaledWidth) / 2f + rect.left
        val top = (rectHeight - scaledHeight) / 2f + rect.top

        tempRect.set(
            left,
            top,
            left + scaledWidth,
            top + scaledHeight
        )
        return tempRect
    }

    /**
     * For example, a 1080x1920 view with horizontalInset 20, topInset 150 and bottomInset 100
     * gives an available area of 1040x1670. A 2000x3000 page then gets scale min(0.52, 0.557) =
     * 0.52, dx = 0 + 20 = 20 and dy = (1670 - 1560) / 2 + 100 = 155.
     */
    private fun layoutPages(resetMatrix: Boolean) {
        val isPassport = paperType == DocumentType2.PASSPORT
                || paperType == DocumentType2.ID_CARD
        val size: Size?
        if (isPassport) {
            val docSize = pageSize
            if (docSize != null) {
                val pageWidth = docSize.width
                val pageHeight = docSize.height
                // The longer side of pageSize becomes 1920 units and the other side is scaled in
                // proportion; a 3x2 size gives unit 640 and a 1920x1280 page. Square sizes take
                // the height branch, which gives the same result.
                val unit = if (pageWidth / pageHeight > 1) {
                    1920 / pageWidth
                } else {
                    1920 / pageHeight
                }
                val w = (pageWidth * unit).roundToInt()
                val h = (pageHeight * unit).roundToInt()
                size = Size(w, h)
            } else {
                size = null
            }
        } else {
            val drawable = drawables.firstOrNull()
            if (drawable != null) {
                val w = drawable.intrinsicWidth
                val h = drawable.intrinsicHeight
                size = Size(w, h)
            }else {
                size = null
            }
        }
        if (size != null) {

            val drawableWidth = size.width.toFloat()
            val drawableHeight = size.height.toFloat()
            // Before the view has a size, nothing changes and no redraw happens; onSizeChanged
            // posts this method again.
            if (viewWidth == 0 || viewHeight == 0 || drawableHeight == 0f || drawableWidth == 0f) return

            val availableWidth = (viewWidth - horizontalInset * 2).toFloat()
            val availableHeight = (viewHeight - topInset - bottomInset).toFloat()

            val fittedScale = minOf(
                availableWidth / drawableWidth,
                availableHeight / drawableHeight
            )

            initialZoom = fittedScale
            minZoom = fittedScale
            fitZoom = fittedScale
            maxZoom = fittedScale * 5f

            pageRect = RectF(0f, 0f, size.width.toFloat(), size.height.toFloat())

            val dx = (availableWidth - drawableWidth * fittedScale) / 2f + horizontalInset
            val dy = (availableHeight - drawableHeight * fittedScale) / 2f + bottomInset

            baseMatrix.apply {
                reset()
                postScale(fittedScale, fittedScale)
                postTranslate(dx, dy)
            }

            // When resetMatrix is false, the old userMatrix is clamped against the new base, so
            // the kept zoom and pan stay inside the new bounds.
            displayMatrix.set(baseMatrix)
            if (resetMatrix) {
                userMatrix.reset()
            } else {
                clampTranslation()
            }
            displayMatrix.postConcat(userMatrix)

            // currentZoom goes back to the fit scale even when userMatrix kept a zoom, so the zoom
            // reported next is 1.
            if (fittedScale > 0f) {
                currentZoom = fittedScale
            }

            if (isPassport) {
                if (pageCount == 1) {
                    // Single page fill the fitted rect
                    val horizontalFillRatio = paperType!!.width / pageSize!!.width
                    val verticalFillRatio = paperType!!.height / pageSize!!.height

                    val left = pageRect.left + (pageRect.width() - pageRect.width() * horizontalFillRatio) / 2f
                    val top = pageRect.top + (pageRect.height() - pageRect.height() * verticalFillRatio) / 2f
                    val right = left + pageRect.width() * horizontalFillRatio
                    val bottom = top + pageRect.height() * verticalFillRatio

                    singleRect = RectF(left, top, right, bottom)
                } else {
                    // Two pages stacked vertically
                    val horizontalFillRatio = paperType!!.width / pageSize!!.width
                    val verticalFillRatio = paperType!!.height / pageSize!!.height

                    val left = pageRect.left + (pageRect.width() - pageRect.width() * horizontalFillRatio) / 2f
                    val right = left + pageRect.width() * horizontalFillRatio

                    // Calculate top coordinates with vertical offset
                    val topOffsetFactor = 0.4090909f
                    // Both cards share the same horizontal placement. Of the vertical space left
                    // after two card heights, the fraction topOffsetFactor goes above the first
                    // card and gapRatio goes between the two cards.
                    val topPage1Top = pageRect.top + (pageRect.height() - 2 * pageRect.height() * verticalFillRatio) * topOffsetFactor
                    val topPage1Bottom = topPage1Top + pageRect.height() * verticalFillRatio

                    val gapRatio = 0.18181819f
                    val topPage2Top = topPage1Bottom + (pageRect.height() - 2 * pageRect.height() * verticalFillRatio) * gapRatio
                    val topPage2Bottom = topPage2Top + pageRect.height() * verticalFillRatio

                    leftRect = RectF(left, topPage1Top, right, topPage1Bottom)
                    rightRect = RectF(left, topPage2Top, right, topPage2Bottom)
                }
            }

            // Reports the relative zoom, which is 1 after any layout where the fit scale was
            // positive.
            listener?.onZoomChanged(currentZoom / initialZoom)

            // The watermark keeps its data but is reconfigured against the new view size and the
            // rounded-out page bounds.
            val watermarkData = watermarkRenderer.watermarkData
            watermarkRenderer.configure(
                context,
                watermarkData,
                Size(viewWidth, viewHeight),
                Rect().apply { pageRect.roundOut(this) }
            )

            postInvalidate()
        }
    }


    /**
     * Bounds are rounded outward with floor and ceil, so the integer bounds fully cover the fitted
     * area.
     */
    private fun drawFitted(canvas: Canvas, drawable: Drawable?, rect: RectF) {
        if (drawable == null) return
        val fittedRect = fitRect(drawable, rect) ?: return
        drawable.setBounds(
            floor(fittedRect.left.toDouble()).toFloat().toInt(),
            floor(fittedRect.top.toDouble()).toFloat().toInt(),
            ceil(fittedRect.right.toDouble()).toFloat().toInt(),
            ceil(fittedRect.bottom.toDouble()).toFloat().toInt()
        )
        drawable.draw(canvas)
    }

    /**
     * A parent may take horizontal swipes only when the page edge on that side is within 2 px of
     * the view edge and no pinch is in progress.
     */
    override fun canScrollHorizontally(direction: Int): Boolean {
        val displayRect = getCurrentDisplayRect()
        return if (direction > 0) {
            displayRect.right > viewWidth + 2 || scaling
        } else {
            displayRect.left < -2 || scaling
        }
    }

    override fun canScrollVertically(direction: Int): Boolean {
        return true
    }

    /**
     * Polls the zoom animation and the fling scroller on each frame. Each one applies its step to
     * userMatrix, clamps, rebuilds displayMatrix and asks for another frame.
     */
    override fun computeScroll() {
        super.computeScroll()

        val animComputed = zoomAnimator.update()

        // 处理缩放动画更新
        if (animComputed) {
            // 缩放动画新一帧
            val currentZoom = zoomAnimator.currentZoom
            val targetX = zoomAnimator.targetX
            val targetY = zoomAnimator.targetY
            val zoomByCenter = zoomAnimator.zoomByCenter

            // 计算增量缩放比例
            val previousZoom = this.currentZoom
            this.currentZoom = currentZoom
            // userMatrix accumulates scales, so the step is a ratio; going from 0.50 to 0.55 posts
            // a scale of 1.1.
            val scale = if (previousZoom == 0f) 1f else currentZoom / previousZoom

            val initDisplayRect = getInitDisplayRect()

            // A zoom back to fit is anchored at the centre of the page at base scale; a zoom in is
            // anchored at the tapped point.
            if (zoomByCenter) {
                // 图片居中 - 基于显示矩形中心
                userMatrix.postScale(scale, scale, initDisplayRect.centerX(), initDisplayRect.centerY())
            } else {
                // 图片不居中 - 基于目标坐标
                userMatrix.postScale(scale, scale, targetX.toFloat(), targetY.toFloat())
            }

            // 缩放后调整平移，确保内容在可视范围内
            clampTranslation()

            // 更新显示矩阵
            displayMatrix.set(baseMatrix)
            displayMatrix.postConcat(userMatrix)
            postInvalidateOnAnimation()
        }

        // 处理滚动/平移（如果正在滚动）
        if (scroller.computeScrollOffset()) {
            // The page's top-left is moved to the scroller position. This reads displayMatrix,
            // which is current here because the zoom block above rebuilt it.
            val offsetX = scroller.currX - getCurrentDisplayRect().left
            val offsetY = scroller.currY - getCurrentDisplayRect().top
            userMatrix.postTranslate(offsetX, offsetY)

            clampTranslation(offsetY)
            // 更新显示矩阵
            displayMatrix.set(baseMatrix)
            displayMatrix.postConcat(userMatrix)

            postInvalidateOnAnimation()
        }
    }

    /**
     * Drops the crossfades and the shader cache so no bitmap stays referenced through them;
     * drawables and snapshots are kept.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handler.removeCallbacksAndMessages(null)
        for (index in animators.indices) {
            animators[index]?.cancel()
            animators[index] = null
            crossfades[index] = null
        }
        currentBitmap = null
        currentShader = null
        previousBitmap = null
        previousShader = null
    }

    /**
     * Everything is drawn under displayMatrix in page units. The page goes first, then watermark,
     * preview, scan animation and icon inside a pageRect clip, and finally the loading overlay
     * outside that clip.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        canvas.concat(displayMatrix)

        // Contrast mode wins only when every snapshot slot is filled; otherwise the scan
        // animation's old images or the current drawables are shown.
        val list = if (contrast && isSnapshotReady()) {
            snapshotDrawables
        } else if (pageAnimator.isRunning) {
            transitionDrawables ?: drawables
        } else {
            drawables
        }

        if (paperType != DocumentType2.PASSPORT && paperType != DocumentType2.ID_CARD) {
            val drawable = list.firstOrNull()
            if (drawable != null) {
                drawFitted(canvas, drawable, pageRect)
            }
        } else {
            drawPages(canvas, list)
        }

        // The clip keeps the watermark, preview, scan reveal and icon inside the page.
        canvas.save()
        canvas.clipRect(pageRect)
        if (!contrast) {
            WatermarkData.drawWrapper(canvas, watermarkRenderer)
            val bitmap = previewBitmap
            if (bitmap != null) {
                srcRect.set(0, 0, bitmap.width, bitmap.height)
                canvas.drawBitmap(bitmap, srcRect, pageRect, bitmapPaint)
            }
        }

        // The base layer above shows the old images, and the new drawables are redrawn only above
        // lineY. For example, progress 0.25 on a 2000-unit page reveals the top 500 units.
        if (pageAnimator.isRunning) {
            // 扫描线位置：按动画进度从页面顶部向下移动
            val lineY = pageRect.height() * animProgress + pageRect.top
            animClipRect.set(pageRect.left, pageRect.top, pageRect.right, lineY)
            val saveCount = canvas.save()
            canvas.clipRect(animClipRect)
            try {
                // Same page or card choice as the base layer, but always from drawables, so the
                // revealed part is the new image.
                if (paperType != DocumentType2.PASSPORT && paperType != DocumentType2.ID_CARD) {
                    val drawable = drawables.firstOrNull()
                    if (drawable != null) {
                        drawFitted(canvas, drawable, pageRect)
                    }
                } else {
                    drawPages(canvas, drawables)
                }
            } finally {
                canvas.restoreToCount(saveCount)
            }

            // A band coverH tall ends at the line, with a gradient from transparent at its top to
            // solid at the line; a solid line is then drawn on top.
            gradientRect.set(pageRect.left, lineY - coverH, pageRect.right, lineY)
            linePaint.color = "#CC1977F8".toColorInt()
            linePaint.shader = LinearGradient(
                gradientRect.left, gradientRect.top, gradientRect.left, gradientRect.bottom,
                intArrayOf(0, "#4D19B5F8".toColorInt(), "#CC1977F8".toColorInt(), "#1977F8".toColorInt()),
                floatArrayOf(0f, 0.39f, 0.87f, 1f),
                Shader.TileMode.CLAMP
            )
            canvas.drawRect(gradientRect, linePaint)
            linePaint.shader = null
            linePaint.color = "#1977F8".toColorInt()
            canvas.drawLine(pageRect.left, lineY, pageRect.right, lineY, linePaint)
        }

        // Only for card types, and only in the plain state: no contrast, no loading, no scan.
        if (showAI && idCard && !contrast && !loading && !pageAnimator.isRunning) {
            val icon = icon
            if (icon != null && !pageRect.isEmpty) {
                var zoom = currentZoom
                // The negated comparisons also catch NaN, falling back to initialZoom and then
                // skipping the icon when no positive zoom exists. For example, a 48 px icon at
                // zoom 0.5 spans 96 page units, which is 48 px on screen.
                if (!(zoom > 0f)) {
                    zoom = initialZoom
                }
                if (!(zoom <= 0f)) {
                    // 按当前缩放换算，使图标在屏幕上保持固定尺寸
                    val size = iconWidth / zoom
                    val margin = iconMargin / zoom
                    val right = pageRect.right - margin
                    val top = pageRect.top + margin
                    iconBounds.set((right - size).toInt(), top.toInt(), right.toInt(), (size + top).toInt())
                    icon.bounds = iconBounds
                    icon.draw(canvas)
                }
            }
        }
        canvas.restore()

        // The rect grows by 1/currentZoom page units, about one screen pixel when currentZoom
        // matches the drawn scale; the coercion avoids dividing by zero.
        if (loading) {
            val inset = 1f / currentZoom.coerceAtLeast(0.001f)
            canvas.drawRect(
                pageRect.left - inset,
                pageRect.top - inset,
                pageRect.right + inset,
                pageRect.bottom + inset,
                borderPaint
            )
        }
        canvas.restore()
    }

    /**
     * The layout is posted rather than run here, and it always resets the user zoom and pan after
     * a resize.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

        viewWidth = w
        viewHeight = h

        post { layoutPages(true) }
    }

    /**
     * Does nothing until pageSize and paperType are known. After the white page background it
     * draws one card for pageCount 1, two for pageCount 2, and none for any other count.
     */
    private fun drawPages(canvas: Canvas, list: ArrayList<Drawable?>) {
        if (pageSize == null || paperType == null) return

        backgroundPaint.color = Color.WHITE
        canvas.drawRect(pageRect, backgroundPaint)

        if (pageCount == 1) {
            drawPageWithCrossfade(canvas, list.getOrNull(0), singleRect, 0)
        } else if (pageCount == 2) {
            drawPageWithCrossfade(canvas, list.getOrNull(0), leftRect, 0)
            drawPageWithCrossfade(canvas, list.getOrNull(1), rightRect, 1)
        }
    }

    /**
     * Preference order: a live crossfade, then a rounded bitmap, then a plain fitted draw for
     * non-bitmap or recycled content.
     */
    private fun drawPageWithCrossfade(canvas: Canvas, drawable: Drawable?, rect: RectF, index: Int) {
        if (drawable == null) return
        val drawRect = fitRect(drawable, rect) ?: return
        // The corner radius is 5.2% of the fitted rect's shorter side; a 400x250 rect gets a
        // radius of 13.
        val radius = min(drawRect.width(), drawRect.height()) * 0.052f
        if (radius <= 0f) {
            drawFitted(canvas, drawable, rect)
            return
        }

        // drawRect is the shared tempRect, so no fitRect call may run between here and the rounded
        // draws. A crossfade is used only while both of its bitmaps are alive.
        val crossfade = crossfades.getOrNull(index)
        if (crossfade != null
            && !crossfade.from.isRecycled
            && !crossfade.to.isRecycled) {
            val alpha = crossfade.progress.coerceIn(0f, 1f)
            drawRoundedBitmap(canvas, crossfade.from, drawRect, radius, ((1 - alpha) * 255).toInt())
            drawRoundedBitmap(canvas, crossfade.to, drawRect, radius, (alpha * 255).toInt())
            return
        }

        // A TransitionDrawable or another non-bitmap drawable falls through to drawFitted, which
        // draws it without rounded corners.
        val bitmap = (drawable as? BitmapDrawable)?.bitmap
        if (bitmap != null && !bitmap.isRecycled) {
            drawRoundedBitmap(canvas, bitmap, drawRect, radius, 255)
            return
        }
        drawFitted(canvas, drawable, rect)
    }

    /**
     * A bitmap that matches neither cached shader gets a new shader and shifts the cache: current
     * moves to previous and the old previous is dropped.
     */
    private fun drawRoundedBitmap(canvas: Canvas, bitmap: Bitmap, rect: RectF, radius: Float, alpha: Int) {
        val usePrevious = previousShader != null && previousBitmap === bitmap
        val useCurrent = currentShader != null && currentBitmap === bitmap
        val shader = when {
            useCurrent -> currentShader!!
            usePrevious -> previousShader!!
            else -> BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).also {
                previousBitmap = currentBitmap
                previousShader = currentShader
                currentBitmap = bitmap
                currentShader = it
            }
        }
        // The shader is stretched onto the rect, which fitRect already matched to the bitmap
        // aspect. An 800x500 bitmap in a 400x250 rect at (10,20) is scaled by 0.5 and then moved
        // by (10,20).
        shaderMatrix.reset()
        shaderMatrix.postScale(rect.width() / bitmap.width.toFloat(), rect.height() / bitmap.height.toFloat())
        shaderMatrix.postTranslate(rect.left, rect.top)
        shader.setLocalMatrix(shaderMatrix)

        shaderPaint.shader = shader
        shaderPaint.alpha = alpha.coerceIn(0, 255)
        canvas.drawRoundRect(rect, radius, radius, shaderPaint)
        shaderPaint.shader = null
        shaderPaint.alpha = 255
    }

    /**
     * The page in view pixels under the current displayMatrix, as a new RectF on every call.
     */
    private fun getCurrentDisplayRect(): RectF {
        val tempRect = RectF(pageRect)
        displayMatrix.mapRect(tempRect)
        return tempRect
    }

    /**
     * When enabled, every event is consumed, so the parent sees only what canScrollHorizontally
     * allows.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        if (!scaling && event.pointerCount < 2) {
            gestureDetector.onTouchEvent(event)
        }
        // The scale detector sees only multi-pointer events unless contrast mode is on, in which
        // case it sees them all.
        if (event.pointerCount > 1 || contrast) {

            scaleDetector.onTouchEvent(event)

        }
        if (event.pointerCount < 2) {

            when (event.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (scaling) {
                        scaling = false
                        listener?.onScalingChanged(false)
                    }
                }
            }
        }
        return true
    }

    /**
     * Bounds apply to the page's left and top in view pixels. A 2160-pixel-wide page in a
     * 1080-pixel view gives x from -1080 to 0. clampTranslation corrects the position again on
     * each fling frame.
     */
    private fun startFling(velocityX: Int, velocityY: Int) {
        val displayRect = getCurrentDisplayRect()
        val left = displayRect.left.roundToInt()
        val top = displayRect.top.roundToInt()
        // When the page is narrower than the view, min and max swap roles, so the range runs from
        // 0 to the spare width.
        val minX = min(0, viewWidth - displayRect.width().roundToInt())
        val maxX = max(0, viewWidth - displayRect.width().roundToInt())
        // The vertical range uses topInset for the lower bound and the page height plus
        // bottomInset for the upper bound.
        val minY = min(0, viewHeight - displayRect.height().roundToInt() - topInset)
        val maxY = max(0, displayRect.height().roundToInt() + bottomInset)

        scroller.fling(left, top, velocityX, velocityY, minX, maxX, minY, maxY)
        postInvalidateOnAnimation()
    }

    /** The watermark drawn over the page; setting it is [setWatermarkData]. */
    @set:JvmName("assignWatermarkData")
    var watermarkData: WatermarkData?
        get() = watermarkRenderer.watermarkData
        set(value) = setWatermarkData(value)

    /**
     * Before the first layout, the view size and pageRect can be zero; layoutPages reconfigures
     * with the stored data afterwards.
     */
    fun setWatermarkData(watermarkData: WatermarkData?) {
        watermarkRenderer.configure(
            context,
            watermarkData,
            Size(viewWidth, viewHeight),
            Rect().apply { pageRect.roundOut(this) }
        )
        postInvalidate()
    }

    /**
     * Works out the display rect from base and user directly, since displayMatrix may not be
     * rebuilt yet. dy is the vertical move just applied by the caller, or 0 for zoom steps.
     */
    private fun clampTranslation(dy: Float = 0f) {
        if (pageRect.width() == 0f) return
        val displayRect = RectF(pageRect)

        // 使用临时矩阵映射矩形
        val tempMatrix = Matrix(displayMatrix)
        // The copy constructor's value is overwritten at once; only base followed by user matters.
        tempMatrix.set(baseMatrix)
        tempMatrix.postConcat(userMatrix)
        tempMatrix.mapRect(displayRect)

        // Horizontally, a page narrower than the view is centred, and a wider page has a gapping
        // edge pulled to the view edge. A 900-pixel page at left 50 in a 1080-pixel view moves by
        // 90 - 50 = 40.
        var deltaX = 0f
        var deltaY = 0f

        // 水平方向边界调整
        if (displayRect.width() <= viewWidth) {
            // 内容宽度小于视图宽度时，居中显示
            deltaX = (viewWidth - displayRect.width()) / 2 - displayRect.left
        } else if (displayRect.left > 0) {
            // 内容左侧超出
            deltaX = -displayRect.left
        } else if (displayRect.right < viewWidth) {
            // 内容右侧超出
            deltaX = viewWidth - displayRect.right
        }

        // 计算有效显示区域（考虑工具栏和底部栏高度）
        val visibleTop = bottomInset.toFloat()
        // The vertical band runs from bottomInset down to viewHeight - topInset.
        val visibleBottom = viewHeight.toFloat() - topInset
        val visibleHeight = visibleBottom - visibleTop

        // 垂直方向边界调整
        if (displayRect.height() <= visibleHeight ||
            pendingTopInset != topInset ||
            pendingBottomInset > bottomInset ||
            currentZoom < fitZoom
        ) {
            // 内容高度小于可视高度，或工具栏高度变化、缩放小于适配比例时
            val centerY = visibleTop + (visibleHeight) / 2f
            // In the gradual branch the page is not snapped; drags that push it further past the
            // centred target band are cancelled or trimmed, and no correction happens when dy is
            // 0.
            deltaY = if (pendingTopInset == topInset && pendingBottomInset <= bottomInset && currentZoom >= fitZoom) {
                centerY - displayRect.height() / 2 - displayRect.top
            } else {
                val targetTop = centerY - displayRect.height() / 2f
                val targetBottom = centerY + displayRect.height() / 2f

                val adjustedTop = if (targetTop > visibleTop) targetTop else visibleTop
                val adjustedBottom = if (targetBottom < visibleBottom) targetBottom else visibleBottom

                when {
                    // The first two cases undo this step's move. The next two stop the edge
                    // exactly at the band limit.
                    displayRect.top > adjustedTop && dy > 0 -> -dy
                    displayRect.bottom < adjustedBottom && dy < 0 -> -dy
                    displayRect.bottom + dy < adjustedBottom && dy < 0 -> adjustedBottom - displayRect.bottom
                    displayRect.top + dy > adjustedTop && dy > 0 -> adjustedTop - displayRect.top
                    else -> 0f
                }
            }
        } else {
            // 处理顶部超出可视区域
            deltaY = if (displayRect.top > visibleTop) {
                visibleTop - displayRect.top
            }
            // 处理底部超出可视区域
            else if (displayRect.bottom < visibleBottom) {
                visibleBottom - displayRect.bottom
            }
            // 在可视区域内，不进行垂直调整
            else {
                0f
            }
        }

        // Once the page reaches the edge in question, the pending inset is adopted, so later calls
        // return to the normal branch.
        if (pendingTopInset > topInset && displayRect.bottom >= viewHeight - topInset) {
            pendingTopInset = topInset
        }
        if (pendingTopInset < topInset && displayRect.top <= bottomInset) {
            pendingTopInset = topInset
        }
        if (pendingBottomInset > bottomInset && displayRect.top <= bottomInset) {
            pendingBottomInset = bottomInset
        }
        // 应用调整到用户矩阵
        userMatrix.postTranslate(deltaX, deltaY)
    }

    /**
     * The page in view pixels at base scale only, that is, the fitted position without user zoom
     * or pan.
     */
    private fun getInitDisplayRect(): RectF {
        val displayRect = RectF(pageRect)
        baseMatrix.mapRect(displayRect)
        return displayRect
    }

    /**
     * The decode runs on Dispatchers.IO through the activity. The ObjectKey of lastEditTime gives
     * each edit time its own Glide signature key. When the file has no sign temp file, the preview
     * simply stays cleared.
     */
    fun setSignViews(aiFile: AiFile) {
        // Needs a laid-out page and an activity. The old preview is cleared at once, before the
        // new one loads; a load for a file set earlier is dropped when it ends.
        if (pageRect.width() == 0f || pageRect.height() == 0f) return
        val context = activity ?: return
        previewBitmap = null
        signFile = aiFile

        if (aiFile.hasSignTempFile(context)) {
            context.launch(Dispatchers.IO) {
                val bitmap = aiFile.getSignTempPath(context)
                    .let { BitmapProcessor.process(it, context, 1920, 1920, ObjectKey(aiFile.lastEditTime)) }
                // Runs on the main thread. The identity check drops results for any file replaced
                // by a later call.
                post {
                    if (signFile === aiFile) {
                        previewBitmap = bitmap
                        invalidate()
                    }
                }
            }
        }

    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        /**
         * Scales around the pinch focus and keeps currentZoom, the reported relative zoom and
         * displayMatrix in step with every step.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (!isEnabled) return false
            scaling = true

            // Raising the factor to the 1.25 power speeds up the pinch; a step of 1.1 becomes
            // about 1.127.
            var scaleFactor = detector.scaleFactor.toDouble().pow(1.25).toFloat()
            val focusX = detector.focusX
            val focusY = detector.focusY

            val values = FloatArray(9)
            displayMatrix.getValues(values)
            // Reads the current absolute scale from the X scale entry of displayMatrix.
            val currentScale = values[Matrix.MSCALE_X]
            val newScale = currentScale * scaleFactor
            // Below the fit scale, further shrinking is ignored; only zooming in passes.
            if (currentZoom < fitZoom && scaleFactor <= 1f) return true

            // The factor is trimmed so the result lands exactly on a limit. At scale 0.52 with a
            // maximum of 2.6, a factor of 6 becomes 5.
            val actualMinZoom = if (minZoom < fitZoom) minZoom else fitZoom
            if (newScale < actualMinZoom) {
                scaleFactor = actualMinZoom / currentScale
            } else if (newScale > maxZoom) {
                scaleFactor = maxZoom / currentScale
            }

            val finalScale = currentScale * scaleFactor
            if (finalScale <= 0f) return true

            currentZoom = finalScale

            userMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY)

            clampTranslation()

            // After the user zooms past fit, any lower minZoom is raised to fitZoom, so the page
            // can no longer shrink below fit.
            if (minZoom < fitZoom && currentZoom > fitZoom) {
                minZoom = fitZoom
            }

            displayMatrix.set(baseMatrix)
            displayMatrix.postConcat(userMatrix)

            postInvalidateOnAnimation()

            listener?.onZoomChanged(currentZoom / initialZoom)
            return true
        }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            if (!isEnabled) return false
            listener?.onScalingChanged(true)
            scaling = true
            return true
        }

        /**
         * scaling is cleared in onTouchEvent at the next single-pointer up or cancel, so a finger
         * left on the screen does not start a drag.
         */
        override fun onScaleEnd(detector: ScaleGestureDetector) {
        }
    }

    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * The distances are previous minus current, hence the negation. The vertical part is
         * passed on as dy for the gradual clamp branch.
         */
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {

            if (!isEnabled) return false

            if (e2.pointerCount == 1) {
                // 单指拖动
                userMatrix.postTranslate(-distanceX, -distanceY)
                clampTranslation(-distanceY)

                displayMatrix.set(baseMatrix)
                displayMatrix.postConcat(userMatrix)
                postInvalidateOnAnimation()
                return true
            }
            return false
        }

        /**
         * Starts a fling at 60% of the reported velocity.
         */
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

            if (!isEnabled) return false

            startFling((velocityX * 0.6f).toInt(), (velocityY * 0.6f).toInt())

            return true
        }

        /**
         * Stops a running fling so a touch holds the page still. Returning true keeps the detector
         * delivering scroll, fling and double-tap events.
         */
        override fun onDown(e: MotionEvent): Boolean {
            if (!scroller.isFinished) {
                scroller.abortAnimation()
            }
            return true
        }

        /**
         * Toggles zoom: above fit it returns to fit, otherwise it goes to twice fit around the
         * tap. A fit of 0.52 gives a target of 1.04.
         */
        override fun onDoubleTap(e: MotionEvent): Boolean {

            if (!isEnabled) return false

            var targetZoom =
                if (currentZoom > fitZoom)
                    fitZoom
                else fitZoom * 2f

            val targetX = e.x.toInt()
            val targetY = e.y.toInt()

            // A return to fit is centred on the page, while a zoom in keeps the tapped point under
            // the finger. Zooming in accelerates, and zooming out runs linearly.
            val zoomByCenter = targetZoom == fitZoom

            if (currentZoom < targetZoom) {
                val accelerateInterpolator = AccelerateInterpolator(0.8f)
                zoomAnimator.start(currentZoom, targetZoom, targetX, targetY, accelerateInterpolator, zoomByCenter)
            } else {
                // 返回居中动画
                val linearInterpolator = LinearInterpolator()
                zoomAnimator.start(currentZoom, targetZoom, targetX, targetY, linearInterpolator, zoomByCenter)
            }

            postInvalidateOnAnimation()
            return true
        }
    }

}
