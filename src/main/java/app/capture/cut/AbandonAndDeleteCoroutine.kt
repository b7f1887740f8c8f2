/*
 * Discards the pending added document: it first clears the store's addDocument, then recursively
 * deletes the add-document folder on disk, all on the calling thread.
 */
package app.capture.cut

import app.ai.AiDocumentStore
import app.fileutil.FileUtil
import java.io.File
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCutAddActivity

class AbandonAndDeleteCoroutine(
    private val activity: CaptureCutAddActivity
) {
    fun run() {
        val docStore = AiDocumentStore.getInstance(activity)
        docStore.addDocument = null
        val addPath = AiDocumentStore.addDocPath(activity)
        FileUtil.deleteRecursively(File(addPath))
    }
}
