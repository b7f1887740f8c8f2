/*
 * Places a signature image as a stamp on a PDF page. This happens only if the wrapped view is a
 * SignatureImageViewGroup and the activity has a core. It builds a rotated rectangle from the
 * image's centre, bitmap size and scale, shrinks it by the touch's share of the page width, and
 * adds it with addStamp2. Any exception is logged and the stamp is dropped.
 */
package app.reader.tasks

import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.view.View
import androidx.appcompat.app.signature.SignatureImageViewGroup
import app.bridge2.ErrorLogger
import lib.zj.pdfeditor.ZjPDFCore
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

class StampPlacer(
    private val view: View,
    private val activity: PDFReaderActivity,
    private val entry: Map.Entry<*, *>
) : Function2<PointF, View, Unit> {
    override fun invoke(pos: PointF, pagePosn: View) {
        try {
            // origin is the touch x as a fraction of the page view's width: x 540 on a 1080-wide
            // page gives 0.5.
            val origin = pos.x / pagePosn.width
            if (view is SignatureImageViewGroup) {
                val realPoint = view.getTransformedApplyCenter(view)
                val image = view.centerXYRotationScale
                val width: Float = image.bitmap!!.width * view.scaleX
                val height: Float = image.bitmap!!.height * view.scaleX
                val bounds = RectF(0f, 0f, width, height)
                val inputRect = ZjPDFCore.buildRectF(realPoint.x, realPoint.y, bounds.width(),
                    bounds.height(), view.rotation)
                val tempCore = activity.core
                if (tempCore != null) {
                    // A key that isn't a Number throws here and is caught below.
                    val pageIndex = (entry.key as Number).toInt()
                    val scaleFactor = 1 / origin
                    val newRect = RectF()
                    // Dividing by scaleFactor is the same as multiplying by origin: with origin
                    // 0.5, scaleFactor is 2 and a left edge of 200 becomes 100.
                    newRect.left = inputRect.left / scaleFactor
                    newRect.top = inputRect.top / scaleFactor
                    newRect.right = inputRect.right / scaleFactor
                    newRect.bottom = inputRect.bottom / scaleFactor
                    val angle = view.rotation
                    val overlayColor = Color.BLACK
                    tempCore.addStamp2(pageIndex, newRect, "", angle.toInt(), overlayColor, image.bitmap!!)
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logError("sfjhvhg",e)
        }
    }
}
