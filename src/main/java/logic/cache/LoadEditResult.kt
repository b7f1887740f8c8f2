package logic.cache

import app.filedata.FileDataRepo
import zalrorio.scan.pdf.scanner.free.logic.ocr.OCRActivity

/**
 * Keeps the OCR screen's edited page (its proofread text sits on the page's OCR result) and
 * touches the document with id [documentId] that holds it, so both carry the new edit time.
 * With no current page nothing is saved; an unknown document id only skips the document.
 */
fun loadEditResult(activity: OCRActivity, documentId: Long) {
    val repo = FileDataRepo.getInstance(activity)
    val file = activity.currentAiFile ?: return
    repo.updateAiFile(file)
    repo.findAiDocumentById(documentId)?.let { repo.updateAiDocument(it) }
}
