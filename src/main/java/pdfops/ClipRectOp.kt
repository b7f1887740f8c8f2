package pdfops

import android.graphics.Matrix
import lib.zj.pdfeditor.ZjPDFCore
import pdf.PdfOp

/** Clips the rest of the page (until its [RestoreOp]) to the rectangle [x], [y], [w] x [h] under [matrix]. */
class ClipRectOp(val x: Float, val y: Float, val w: Float, val h: Float, val matrix: Matrix) : PdfOp() {
    override fun write(core: ZjPDFCore, page: Long): Boolean =
        ZjPDFCore.pageClipRectOf(core, page, x, y, w, h, matrixValues(matrix))
}
