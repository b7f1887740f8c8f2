/*
 * Reports whether the signature database holds no saved signatures, loading every row to check.
 */
package pdfpreview

import androidx.appcompat.app.signature.db.SignatureDatabase
import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewActivity

class SignEmptyCheckJob(val activity: PDFPreviewActivity) {
    suspend fun isAvailableSignEmpty(): Boolean {
        return SignatureDatabase.get(activity).all().isEmpty()
    }
}
