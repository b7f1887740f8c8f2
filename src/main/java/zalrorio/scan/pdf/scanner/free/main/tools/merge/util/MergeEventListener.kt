/*
 * Resumes a coroutine from PDF events. String data ending in ".pdf" (case-sensitive) resumes true,
 * and otherwise data containing "error" resumes false. Other data is ignored, as are eventType and
 * handler.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.merge.util

import kotlinx.coroutines.CancellableContinuation
import lib.zj.pdfeditor.PDFListener
import zalrorio.scan.pdf.scanner.free.utils.resumeSafely

class MergeEventListener(
    private val continuation: CancellableContinuation<Boolean>
) : PDFListener {

    override fun onPdfEvent(eventType: Int, handler: Int, data: Any?) {
        when (data) {
            is String -> {

                // The .pdf check comes first, so a path that also contains "error" still resumes
                // true.
                if(data.endsWith(".pdf", false)){
                    continuation.resumeSafely(true)
                }else if(data.contains("error", false)){
                    continuation.resumeSafely(false)
                }
            }
        }
    }

}
