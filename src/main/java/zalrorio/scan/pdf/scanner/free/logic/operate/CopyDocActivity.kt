/*
 * Reads the ids from its intent into selectedDocs, lets the inherited folder picker choose the
 * destination and copies when confirmed. copySelectedDocs uses the top of folderStack as the
 * destination and shows a progress dialog. It copies on the IO dispatcher, then refreshes
 * DataProvider, shows a toast, answers RESULT_OK and closes.
 */
package zalrorio.scan.pdf.scanner.free.logic.operate

import ai.folder.AiDocument
import android.app.Activity
import app.filedata.copyAiDocumentsToFolder
import app.ui.dispatch.ClickDispatcher
import app.ui.dispatch.ClickDispatcher2
import data.DataProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import signature.ActionClickListener
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.showToast

/**
 * Copies the documents whose ids are in extra "b" (an ArrayList of Long) into the folder picked
 * here and returns RESULT_OK to the caller.
 */
class CopyDocActivity : FolderPickActivity() {

    val selectedDocs = ArrayList<AiDocument>()

    /** The same as [folderStack]. */
    val pathStack get() = folderStack

    override fun setupScreen() {
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val ids = intent.getSerializableExtra("b") as? ArrayList<Long> ?: arrayListOf()
        // Ids with no document are dropped rather than failing the screen.
        ids.mapNotNullTo(selectedDocs) { fileDataRepo.findAiDocumentById(it) }
        confirmView.setText(R.string.common_copy)
        backView.setOnClickListener(ActionClickListener(this, 1))
        newFolderView.setOnClickListener(ClickDispatcher2(this, 25))
        confirmView.setOnClickListener(ClickDispatcher(this, 21))
    }

    fun refreshList() = refreshFolders()

    suspend fun copySelectedDocs() {
        // With nothing to copy or no destination it returns without a dialog or result, and the
        // screen stays open.
        if (folderStack.isEmpty() || selectedDocs.isEmpty()) return
        val destination = folderStack.peek()
        // The dialog is made on the first copy and kept in progressDialog for later calls.
        val dialog = progressDialog ?: app.dialog.TransparentDialog.show(this).also { progressDialog = it }
        dialog.show()
        withContext(Dispatchers.IO) {
            copyAiDocumentsToFolder(selectedDocs, false, this@CopyDocActivity, fileDataRepo, destination)
        }
        dialog.dismiss()
        DataProvider.getInstance().refresh()
        showToast(this, getString(R.string.copy_success))
        setResult(Activity.RESULT_OK)
        finish()
    }
}
