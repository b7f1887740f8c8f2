package cache

import android.content.Context
import app.filedata.FileDataRepo

/** An existing document whose pages were edited: it gets a new edit time and is written. */
class PackEditTask(private val context: Context, private val documentId: Long) {
    fun run() {
        val repo = FileDataRepo.getInstance(context)
        repo.findAiDocumentById(documentId)?.let { repo.updateAiDocument(it) }
    }
}
