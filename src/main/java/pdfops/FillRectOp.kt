package pdfops

import android.graphics.Matrix
import lib.zj.pdfeditor.ZjPDFCore
import pdf.PdfOp

/** A rectangle in [color]: [style] 1 strokes it with [lineWidth], 2 fills it, 3 does both. */
class FillRectOp(
    val x: Float, val y: Float, val w: Float, val h: Float,
    val style: Int, val lineWidth: Float, val color: Int, val matrix: Matrix
) : PdfOp() {
    override fun write(core: ZjPDFCore, page: Long): Boolean {
        val fill = if (style and 2 != 0) color else 0
        val stroke = if (style and 1 != 0) color else 0
        return ZjPDFCore.pageWriteRectOf(core, page, x, y, w, h, fill, lineWidth, stroke, matrixValues(matrix))
    }
}
