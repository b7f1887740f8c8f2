/*
 * Draws the text-edit loupe, a rounded rectangle floating above the touch point and edged by a
 * soft shadow, which shows the base container's bitmap scaled about the loupe's centre. update
 * stores the base values, shifts the vertical offset by the status-bar height, and reports show
 * and hide transitions through onMagnifierShowCallback. drawMagnifier then reads the same
 * position, offset and scale to lay out the loupe. The two rectangles and the base path are reused
 * on every draw, so drawing allocates no new rectangles.
 */
package zalrorio.scan.pdf.scanner.free.wps.edit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.google.android.spw.viewer.widget.MagnifierContainer
import office.layout.LayoutHelper
import zalrorio.scan.pdf.scanner.free.R

class WPSMagnifierContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : MagnifierContainer(context, attrs) {

    /**
     * Loupe size and shape in pixels, read once from dimension resources; pointerHeight is the gap
     * left between the loupe's bottom edge and the touch point.
     */
    private val magnifierWidth: Int = context.resources.getDimensionPixelSize(R.dimen.d64)
    private val magnifierHeight: Int = context.resources.getDimensionPixelSize(R.dimen.d50)
    private val cornerRadius: Int = context.resources.getDimensionPixelSize(R.dimen.r12)
    private val pointerHeight: Int = context.resources.getDimensionPixelSize(R.dimen.r6)

    /**
     * Set on the canvas while drawing so every paint gets anti-aliasing and bitmap filtering,
     * which smooths the scaled bitmap and the rounded clip.
     */
    private val drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    private val shadowRect = RectF()
    private val magnifierRect = RectF()

    /**
     * Last visibility reported to onMagnifierShowCallback; it starts false, so the first visible
     * update fires true.
     */
    private var magnifierShown: Boolean = false
    var onMagnifierShowCallback: ((Boolean) -> Unit)? = null

    init {
        getMPaint().apply {
            flags = Paint.ANTI_ALIAS_FLAG
            isFilterBitmap = true
            isDither = true
        }
        // Blur radius is half the corner radius with zero offset, so the glow spreads evenly
        // around all four edges.
        getMPaintShadow().apply {
            flags = Paint.ANTI_ALIAS_FLAG
            style = Paint.Style.FILL
            color = ContextCompat.getColor(context, R.color.c_e3e5ea)
            setShadowLayer(cornerRadius / 2f, 0f, 0f, ContextCompat.getColor(context, R.color.c_e3e5ea))
        }
    }

    override fun drawMagnifier(canvas: Canvas) {
        // A value of -1 for either coordinate means there is no touch position; a missing or
        // recycled bitmap also skips drawing.
        if (!isMagnifierVisible()) return

        val bitmap = getBitmap() ?: return

        canvas.setDrawFilter(drawFilter)

        // Worked example with moveX 200, moveY 500, width 128, height 100, pointerHeight 12 and
        // offsetY 60: the loupe spans 136..264 across and 448..548 down, and the shadow rectangle
        // is 2 px larger on each side.
        shadowRect.set(
            getMoveX() - 2.toFloat() - magnifierWidth / 2,
            getMoveY() - 2.toFloat() - magnifierHeight - pointerHeight + getOffsetY().toFloat(),
            getMoveX() + 2.toFloat() + magnifierWidth / 2,
            getMoveY() + 2.toFloat() - pointerHeight + getOffsetY().toFloat()
        )

        magnifierRect.set(
            getMoveX() - magnifierWidth / 2,
            getMoveY() - magnifierHeight - pointerHeight + getOffsetY().toFloat(),
            getMoveX() + magnifierWidth / 2,
            getMoveY() - pointerHeight + getOffsetY().toFloat()
        )

        // The shadow is drawn before clipping, so it stays visible outside the loupe's rounded
        // edge.
        canvas.drawRoundRect(shadowRect, cornerRadius.toFloat(), cornerRadius.toFloat(), getMPaintShadow())

        // Clip and scale are undone in finally, so later drawing on this canvas is not left
        // clipped or scaled even if a draw call throws.
        val save = canvas.save()
        try {
            getMPath().reset()
            getMPath().addRoundRect(magnifierRect, cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CW)
            canvas.clipPath(getMPath())

            val scale = getScaleValue()
            // The pivot is the loupe's centre, the same point the bitmap is centred on below, so
            // scaling enlarges the content in place instead of shifting it.
            canvas.scale(scale, scale, getMoveX(), getMoveY() - magnifierHeight / 2 - pointerHeight + getOffsetY())

            // Fills the clipped area first so transparent parts of the bitmap show as white.
            canvas.drawColor(Color.WHITE)

            canvas.drawBitmap(
                bitmap,
                getMoveX() - bitmap.width / 2f,
                getMoveY() - magnifierHeight / 2f - pointerHeight + getOffsetY() - bitmap.height / 2f,
                getMPaint()
            )
        } finally {
            canvas.restoreToCount(save)
        }
    }

    override fun update(
        bitmap: Bitmap?,
        src: Float,
        dst: Float,
        offsetY: Int,
        scaleValue: Float
    ) {
        super.update(bitmap, src, dst, offsetY, scaleValue)
        // Runs after super.update and replaces the offset with the status-bar height plus the
        // passed offsetY, which drawMagnifier adds to every vertical coordinate.
        setOffsetY(LayoutHelper.getStatusBarHeight(getContext()) + offsetY)

        // The callback fires only on transitions, not on every update.
        val isVisible = isMagnifierVisible()
        if (isVisible != magnifierShown) {
            magnifierShown = isVisible
            onMagnifierShowCallback?.invoke(isVisible)
        }
    }

    private fun isMagnifierVisible(): Boolean =
        getMoveX() != -1f && getMoveY() != -1f && getBitmap() != null && !getBitmap()!!.isRecycled()

}
