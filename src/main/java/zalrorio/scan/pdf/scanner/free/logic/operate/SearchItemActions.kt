/*
 * Turns one search result's dialog callbacks into actions on a single document. The callback names
 * don't match what each one starts: the move screen, the rename dialog, a confirmed delete, or the
 * merge tool. Each action wraps the one document in a single-item list or array.
 */
package zalrorio.scan.pdf.scanner.free.logic.operate

import analytics.AnalyticsTracker
import app.compat.AnalyticsTracker as CompatAnalyticsTracker
import app.dialog.DeleteConfirmDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.dialog3.RenameDialog
import ai.folder.AiDocument
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergeFilesActivity
import app.ai.dialog.RenameAiDocumentDialog
import search.AiDocumentRenameCallback
import search.DeleteDocumentsCoroutine
import app.filedata.FileDataRepo

class SearchItemActions(
    private val activity: SearchActivity,
    private val document: AiDocument
) : RenameDialog.RenameDialogListener {

    override fun onRename() {
        MoveDocActivity.start(activity, arrayListOf(document))
    }

    override fun onConfirmed(isMulti: Boolean) {
        activity.searchTextET.clearFocus()
        // The `!!` throws a NullPointerException if no folder matches the document's dirPath, so
        // the rename dialog only opens for documents whose folder the repository can find.
        val dialog = RenameAiDocumentDialog.Factory.create(
            activity,
            FileDataRepo.getInstance(activity).findAiFolderByPath(document.dirPath)!!,
            document,
            AiDocumentRenameCallback(activity)
        )
        dialog.show()
    }

    override fun onDismissed() {
        DeleteConfirmDialog.Factory.showDefault(
            activity = activity,
            listener = object : DeleteConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    // Deletion starts only after the user confirms, and runs on the main
                    // dispatcher with a one-element list.
                    activity.launch(
                        Dispatchers.Main,
                        block = DeleteDocumentsCoroutine(activity, arrayListOf(document))
                    )
                }
            }).show()
    }

    override fun onCancel() {
        ToolsMergeFilesActivity.MergeSource.SCAN.let { engine ->
            ToolsMergeFilesActivity.start(activity, false, source = engine, longArrayOf(document.documentId))
            // All three analytics events are logged after the merge screen is started.
            AnalyticsTracker.logAction("corefeature_use", "feature_entry_click_merge")
            AnalyticsTracker.logAction("merge", "merge_click_from_searchscan")
            CompatAnalyticsTracker.trackFeature(activity, "merge")
        }
    }
}
