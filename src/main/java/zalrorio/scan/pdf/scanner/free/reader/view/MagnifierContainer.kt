/*
 * Layout that draws a magnifier bubble above the touch point, on top of its children.
 * updateMagnifier stores a bitmap, the touch coordinates, the bubble size, an extra vertical
 * offset and the page zoom, then reports show or hide through onMagnifierShowOrHide. Touch
 * coordinates of -1 mean hidden. dispatchDraw reads the stored values and paints a shadowed
 * rounded frame with a clipped, scaled copy of the bitmap inside it.
 */
package zalrorio.scan.pdf.scanner.free.reader.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import office.layout.LayoutHelper
import zalrorio.scan.pdf.scanner.free.R

class MagnifierContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private val clipPath = Path()
    private val bitmapPaint = Paint()
    private val shadowPaint = Paint()
    private var bitmap: Bitmap? = null
    /**
     * A value of -1 in either coordinate marks the magnifier as hidden, and dispatchDraw then
     * draws nothing.
     */
    private var touchX = -1f
    private var touchY = -1f
    /**
     * Status bar height plus the caller's extra offset; added to every vertical coordinate in
     * dispatchDraw.
     */
    private var offsetY = 0
    private var magnifierWidth = context.resources.getDimensionPixelSize(R.dimen.zoom_x)
    private var magnifierHeight = context.resources.getDimensionPixelSize(R.dimen.zoom_y)
    private val cornerRadius = context.resources.getDimensionPixelSize(R.dimen.zoom_radius)
    private val bottomOffset = context.resources.getDimensionPixelSize(R.dimen.zoom_bottom_offset)
    private var zoomLevel = 1f

    /**
     * First argument is true when the magnifier is shown, second is whether it was hidden before
     * the update.
     */
    var onMagnifierShowOrHide: ((Boolean, Boolean)->Unit)? = null

    private final val drawFilter = PaintFlagsDrawFilter(0, android.graphics.Paint.ANTI_ALIAS_FLAG or android.graphics.Paint.FILTER_BITMAP_FLAG)
    private val outerRect = RectF()
    private val innerRect = RectF()

    // Higher page zoom levels get a weaker extra magnification.
    private fun getScaleValue(): Float {
        // Stepped lookup: zoom 2.0 gives 1.8, 3.1 gives 1.5, and anything from 4 upward gives 1,
        // meaning no extra scaling.
        if (zoomLevel < 2.5f) return 1.8f
        if (zoomLevel < 2.7f) return 1.7f
        if (zoomLevel < 3f) return 1.6f
        if (zoomLevel < 3.2f) return 1.5f
        if (zoomLevel < 3.4f) return 1.4f
        if (zoomLevel < 3.6f) return 1.3f
        if (zoomLevel < 3.8f) return 1.2f
        if (zoomLevel < 4f) return 1.1f
        return 1f
    }

    init {
        bitmapPaint.apply {
            flags = Paint.ANTI_ALIAS_FLAG
            isFilterBitmap = true
            isDither = true
        }
        shadowPaint.apply {
            flags = Paint.ANTI_ALIAS_FLAG
            color = ContextCompat.getColor(context, R.color.shadow)
            // The shadow blur radius is half the corner radius.
            setShadowLayer(
                cornerRadius.toFloat() / 2,
                0f,
                0f,
                ContextCompat.getColor(context, R.color.shadow)
            )
        }
    }

    fun updateMagnifier(
        bitmap: Bitmap?,
        touchX: Float,
        touchY: Float,
        magnifierWidth: Int,
        magnifierHeight: Int,
        statusHeight: Int,
        zoomLevel: Float
    ) {
        // Captured before the fields are overwritten, so the callback can compare the new state
        // with the old one.
        val previouslyHidden = this.touchX == -1f || this.touchY == -1f
        this.bitmap = bitmap
        this.touchX = touchX
        this.touchY = touchY
        offsetY = LayoutHelper.getStatusBarHeight(context) + statusHeight
        this.magnifierWidth = magnifierWidth
        this.magnifierHeight = magnifierHeight
        this.zoomLevel = zoomLevel
        if (touchX == -1f || touchY == -1f)
            onMagnifierShowOrHide?.invoke(false, previouslyHidden)
        else
            onMagnifierShowOrHide?.invoke(true, previouslyHidden)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        if (touchX == -1f || touchY == -1f)
            return

        val bitmap = this.bitmap
        if (bitmap == null || bitmap.isRecycled)
            return

        canvas.drawFilter = drawFilter

        // The frame is the inner rect grown by 2 px on each side. With width 200, height 100,
        // touchX 500, touchY 300, bottomOffset 40 and offsetY 60, it spans x 398..602 and y
        // 218..322.
        val left = touchX - 2 - magnifierWidth / 2
        val top = touchY - 2 - magnifierHeight - bottomOffset + offsetY
        val right = touchX + 2 + magnifierWidth / 2
        val bottom = touchY + 2 - bottomOffset + offsetY
        outerRect.set(left, top, right, bottom)
        canvas.drawRoundRect(outerRect, cornerRadius.toFloat(), cornerRadius.toFloat(), shadowPaint)

        val innerLeft = touchX - magnifierWidth / 2
        val innerTop = touchY - magnifierHeight - bottomOffset + offsetY
        val innerRight = touchX + magnifierWidth / 2
        val innerBottom = touchY - bottomOffset + offsetY
        innerRect.set(innerLeft, innerTop, innerRight, innerBottom)

        // Saving before the clip and scale lets restore undo both, so later drawing is unaffected.
        canvas.save()
        clipPath.reset()
        clipPath.addRoundRect(innerRect, cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CW)
        canvas.clipPath(clipPath)

        val zoomValue = getScaleValue()
        // The pivot is the center of the inner rect, so the content grows outward from the middle
        // of the bubble.
        canvas.scale(zoomValue, zoomValue, touchX, touchY - magnifierHeight / 2 - bottomOffset + offsetY)

        // White fills the clipped bubble first, so transparent areas of the bitmap show white.
        canvas.drawColor(Color.WHITE)
        // Before scaling, the bitmap's top-left sits at the inner rect's top-left. The bubble
        // therefore shows the bitmap's area around (magnifierWidth/2, magnifierHeight/2),
        // enlarged; at scale 1.8 and width 200, that is about 111 px of the bitmap's width.
        canvas.drawBitmap(
            bitmap,
            touchX - magnifierWidth / 2,
            touchY - magnifierHeight - bottomOffset + offsetY,
            bitmapPaint
        )

        canvas.restore()
    }
}
