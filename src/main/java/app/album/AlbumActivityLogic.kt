/*
 * Reads the document type from the picker's launching intent and answers two questions about it.
 * Construction has a side effect on shared state: unless the type's filter operation is
 * RETAKE_FROM_PROCESSING, it calls clearDocument on the AiDocumentStore.
 */
package app.album

import app.ai.AiDocumentStore
import app.enums.CaptureType
import app.enums.DocumentType
import app.enums.FilterOperation
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureActivity

class AlbumActivityLogic(val activity: PickPictureActivity) {

    var documentType: DocumentType = DocumentType.TYPE_CREATE_NEW

    init {
        // A missing extra reads as 1, and first() throws NoSuchElementException if no DocumentType
        // has that value.
        val typeValue = activity.intent.getIntExtra("gwer", 1)
        documentType = DocumentType.entries.first { it.value == typeValue }
        // the cached document is kept only when retaking from processing
        if (documentType.filterOperation != FilterOperation.RETAKE_FROM_PROCESSING) {
            AiDocumentStore.getInstance(activity).clearDocument(activity)
        }
    }

    fun isSingleOrOcr(): Boolean {
        return documentType.flag == 1
                || documentType.captureType == CaptureType.OCR
    }

    fun isProcessingType(): Boolean {
        val ordinal = documentType.ordinal
        // This matches by position in DocumentType's declaration, so reordering or inserting
        // entries changes which types count.
        return ordinal == 3 || ordinal == 4 || ordinal == 9 || ordinal == 10
    }

}
