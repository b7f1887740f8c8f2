package pdfops

import lib.zj.pdfeditor.ZjPDFCore
import pdf.PdfOp

/** Ends the newest clip ([ClipRectOp] or [ClipPathOp]) still in force on the page. */
class RestoreOp : PdfOp() {
    override fun write(core: ZjPDFCore, page: Long): Boolean = ZjPDFCore.pagePopClipOf(core, page)
}
