package pdf

import android.graphics.Matrix
import lib.zj.pdfeditor.ZjPDFCore

/**
 * One drawing call recorded on a [PdfPage]. When the page is finished, each op writes itself into
 * the page the document's core has open, in recording order.
 */
abstract class PdfOp {

    /** Writes this op into [page], the core's open page; false when the writer refused it. */
    abstract fun write(core: ZjPDFCore, page: Long): Boolean

    companion object {
        /** [m] as the nine numbers of [Matrix.getValues], the form the page writer takes. */
        @JvmStatic
        fun matrixValues(m: Matrix): FloatArray = FloatArray(9).also { m.getValues(it) }
    }
}
