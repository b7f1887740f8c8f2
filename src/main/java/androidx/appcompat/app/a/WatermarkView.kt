package androidx.appcompat.app.a

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import watermark.WatermarkData

/**
 * The watermark layer over a page preview: draws the page's [WatermarkData] across the whole
 * view; with none set it draws nothing.
 */
class WatermarkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var watermarkData: WatermarkData? = null

    fun setWatermarkData(data: WatermarkData?) {
        watermarkData = data
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        watermarkData?.let { WatermarkData.drawWatermark(canvas, context, it) }
    }
}
