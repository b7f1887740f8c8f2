package logic.cache

import ai.folder.AiDocument
import app.base2.BaseAppActivity
import app.enums.DocumentType
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity

/**
 * Runs once the screen that made [document] from [source] ([CacheCreationTask]) is resumed: the
 * new document opens and [onComplete] lets the screen finish its flow.
 */
class FileCounts(
    private val activity: BaseAppActivity,
    private val document: AiDocument,
    private val isScanMode: Boolean,
    private val type: DocumentType,
    private val source: AiDocument,
    private val deleteSource: Boolean,
    private val isEditMode: Boolean,
    private val tag: String,
    private val onComplete: Runnable
) : Runnable {
    override fun run() {
        ViewDocActivity.open(activity, document.documentId)
        onComplete.run()
    }
}
