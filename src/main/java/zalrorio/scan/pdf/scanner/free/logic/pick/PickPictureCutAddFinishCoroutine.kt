/*
 * Turns the repository's current selection into entries of the store's add document and saves
 * them, then finishes the activity either way. An empty selection finishes at once with no result.
 * RESULT_OK is set only when the save returns true.
 */
package zalrorio.scan.pdf.scanner.free.logic.pick

import android.app.Activity
import app.ai.AiDocumentStore as DocumentStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PickPictureCutAddActivity.finishSelectAndReturnResult() {
    val selectedItems = PickPictureRepository.getInstance().getSelectedItems()
    if (selectedItems.isEmpty()) {
        this.finish()
        return
    }
    val paths = ArrayList<String>()
    for (item in selectedItems) {
        paths.add(item.path)
    }
    // Adds one new entry per path in selection order. The store's add document is created first
    // if it has none.
    for (path in paths) {
        if (DocumentStore.getInstance(this).addDocument == null) {
            DocumentStore.getInstance(this).createAddDocument(this)
        }
        DocumentStore.newAddDocEntry(DocumentStore.getInstance(this)).processingPicPath = path
    }
    val store = DocumentStore.getInstance(this)
    // The entries are added on the calling dispatcher; only the JSON save runs on IO.
    val result = withContext(Dispatchers.IO) {
        store.saveCutAddListIntoJson(this@finishSelectAndReturnResult)
    }
    if (result) {
        this.setResult(Activity.RESULT_OK)
    }
    this.finish()
}
