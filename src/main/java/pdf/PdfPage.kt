package pdf

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import graphics.PathBuilder
import lib.zj.pdfeditor.ZjPDFCore
import pdfops.ClipPathOp
import pdfops.ClipRectOp
import pdfops.FillRectOp
import java.util.LinkedList

/**
 * One page being recorded for [document]: the drawing calls made on it, in order, as [ops], in
 * canvas units of a [width] x [height] page. Every matrix handed in is copied, since the canvas
 * reuses its own.
 */
class PdfPage(val document: PdfDocument, @JvmField val width: Float, @JvmField val height: Float, @JvmField val index: Int) {

    @JvmField
    val ops = ArrayList<PdfOp>()

    /** Saves as op count + 1, restores as -(op count + 1); the canvas walks it on restore. */
    @JvmField
    val saveStack = LinkedList<Int>()

    fun clipRect(matrix: Matrix, left: Float, top: Float, right: Float, bottom: Float) {
        ops.add(ClipRectOp(left, top, right - left, bottom - top, Matrix(matrix)))
    }

    fun clipRect(matrix: Matrix, left: Int, top: Int, right: Int, bottom: Int) {
        clipRect(matrix, left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
    }

    fun clipPath(path: PathBuilder, matrix: Matrix) {
        ops.add(ClipPathOp(path, Matrix(matrix)))
    }

    /** Style 1 strokes, 2 fills, 3 does both, as [Paint.Style] says. */
    fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint, matrix: Matrix) {
        ops.add(FillRectOp(left, top, right - left, bottom - top, styleOf(paint), paint.strokeWidth, paint.color, Matrix(matrix)))
    }

    fun drawPath(path: PathBuilder, paint: Paint, matrix: Matrix) {
        ops.add(PathOp(flatten(path), styleOf(paint), paint.strokeWidth, paint.color, Matrix(matrix)))
    }

    /** The writer has no text call, so the glyphs go in as their filled outlines. */
    fun drawText(text: String, x: Float, y: Float, paint: Paint, matrix: Matrix) {
        val outline = Path()
        paint.getTextPath(text, 0, text.length, x, y, outline)
        ops.add(PathOp(flatten(outline), 2, 0f, paint.color, Matrix(matrix)))
    }

    fun drawBitmap(bitmap: Bitmap, bounds: RectF, paint: Paint?, matrix: Matrix) {
        ops.add(BitmapOp(bitmap, RectF(bounds), paint?.alpha ?: 255, paint?.isFilterBitmap ?: true, Matrix(matrix)))
    }

    /** A path's outline: x, y pairs, each contour ended by a NaN pair. */
    class PathOp(val points: FloatArray, val style: Int, val lineWidth: Float, val color: Int, val matrix: Matrix) : PdfOp() {
        override fun write(core: ZjPDFCore, page: Long): Boolean {
            val fill = if (style and 2 != 0) color else 0
            val stroke = if (style and 1 != 0) color else 0
            return ZjPDFCore.pageWritePathOf(core, page, points, fill, lineWidth, stroke, matrixValues(matrix))
        }
    }

    class BitmapOp(val bitmap: Bitmap, val bounds: RectF, val alpha: Int, val interpolate: Boolean, val matrix: Matrix) : PdfOp() {
        override fun write(core: ZjPDFCore, page: Long): Boolean =
            ZjPDFCore.pageWriteBmpOf(core, page, bitmap, bounds.left, bounds.top, bounds.width(), bounds.height(), alpha, matrixValues(matrix), interpolate)
    }

    companion object {
        @JvmStatic
        fun styleOf(paint: Paint): Int = when (paint.style) {
            Paint.Style.STROKE -> 1
            Paint.Style.FILL_AND_STROKE -> 3
            else -> 2
        }

        /** Lines approximating [path] within half a unit, in the form [PathOp] writes. */
        @JvmStatic
        fun flatten(path: Path): FloatArray {
            val steps = path.approximate(0.5f)
            val out = ArrayList<Float>()
            var i = 0
            while (i + 2 < steps.size) {
                // Two points at the same length along the path mean a jump to a new contour.
                if (i > 0 && steps[i] == steps[i - 3]) {
                    out.add(Float.NaN)
                    out.add(Float.NaN)
                }
                out.add(steps[i + 1])
                out.add(steps[i + 2])
                i += 3
            }
            if (out.isNotEmpty()) {
                out.add(Float.NaN)
                out.add(Float.NaN)
            }
            return out.toFloatArray()
        }
    }
}
