package pdfops

import android.graphics.Matrix
import graphics.PathBuilder
import lib.zj.pdfeditor.ZjPDFCore
import pdf.PdfOp
import pdf.PdfPage

/**
 * Clips the rest of the page (until its [RestoreOp]) to [path] under [matrix]. The path is
 * flattened at once, since the layout reuses its path objects.
 */
class ClipPathOp(path: PathBuilder, val matrix: Matrix) : PdfOp() {
    val points: FloatArray = PdfPage.flatten(path)

    override fun write(core: ZjPDFCore, page: Long): Boolean =
        ZjPDFCore.pageClipPathOf(core, page, points, matrixValues(matrix))
}
