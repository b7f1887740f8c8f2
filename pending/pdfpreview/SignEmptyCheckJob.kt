package pdfpreview

import androidx.appcompat.app.signature.db.a_2
import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewActivity

class SignEmptyCheckJob(val activity: PDFPreviewActivity) {
    suspend fun isAvailableSignEmpty(): Boolean {
        // Suspends, so call it from a coroutine. Returns true when the returned list has no
        // entries.
        return a_2.b.a(activity).a().isEmpty()
    }
}
