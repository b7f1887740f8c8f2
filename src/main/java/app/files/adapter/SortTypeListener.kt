package app.files.adapter

import androidx.fragment.app.FragmentActivity
import app.ai.AppConfig
import app.ai.dialog.SortDialog
import app.anim.SortRefreshRunnable
import app.base2.BaseAppActivity
import files.scan.FileSelectionManager
import files.scan.filterByType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment

/**
 * Callback triggered when user changes sorting order
 */
class SortTypeListener(
    private val activity: FragmentActivity,
    private val fragment: PDFFilesFragment,
    private val scope: BaseAppActivity
) : SortDialog.SortChangeListener {

    override fun onSortChanged() {
        // Loading and filtering run on IO. Rebuilding the lists, the row refresh and the change
        // notification switch to Main.
        scope.launch(Dispatchers.IO) {
            // 1. Reload files for the current file types
            val sortedFiles = FileSelectionManager.getInstance()
                .queryMediaFiles(scope, FileSelectionManager.getInstance().types)

            val filtered = sortedFiles.filterByType(scope)

            withContext(Dispatchers.Main) {
                // 2. Refresh filtered collections
                fragment.filteredFiles.apply {
                    // Both lists are rebuilt from the same load, so the filtered list and the full
                    // list reflect one snapshot of files.
                    clear()
                    addAll(filtered)
                }
                fragment.fileList.apply {
                    clear()
                    addAll(sortedFiles)
                }

                // 3. Update UI on main thread
                // Posting to the list view runs the refresh on its next message loop pass.
                fragment.listRCV.post(SortRefreshRunnable(fragment, 9))
                AppConfig.getInstance().onFileListChanged()
            }
        }
    }
}
