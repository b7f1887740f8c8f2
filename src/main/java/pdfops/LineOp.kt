package pdfops

import android.graphics.Matrix
import lib.zj.pdfeditor.ZjPDFCore
import pdf.PdfOp

/** A line from ([x0], [y0]) to ([x1], [y1]), [width] wide in [color]; the matrix given is copied. */
class LineOp(
    val x0: Float, val y0: Float, val x1: Float, val y1: Float,
    val width: Float, val color: Int, matrix: Matrix
) : PdfOp() {
    val matrix = Matrix(matrix)

    override fun write(core: ZjPDFCore, page: Long): Boolean =
        ZjPDFCore.pageWriteLineOf(core, page, x0, y0, x1, y1, width, color, matrixValues(matrix))
}
