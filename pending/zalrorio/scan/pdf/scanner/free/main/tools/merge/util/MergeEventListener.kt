package zalrorio.scan.pdf.scanner.free.main.tools.merge.util

import ac.l_2
import app.scan.j_2
import lib.zj.pdfeditor.PDFListener
import zalrorio.scan.pdf.scanner.free.utils.onSuccess

class MergeEventListener(
    private val continuation: j_2<Boolean?>
) : PDFListener {

    /**
     * Only String data is inspected, and eventType and handler are ignored. A string that matches
     * neither check leaves the continuation pending.
     */
    override fun onPdfEvent(eventType: Int, handler: Int, data: Any?) {
        when (data) {
            is String -> {

                if(l_2.T(data, ".pdf", false)){
                    continuation.onSuccess(true)
                }else if(l_2.a0(data, "error", false)){
                    continuation.onSuccess(false)
                }
            }
        }
    }

}
