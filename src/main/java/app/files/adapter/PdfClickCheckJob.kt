/*
 * Checks file access for one tapped PDF and returns the result to the caller. When access passes,
 * a full rescan is also started.
 */
package app.files.adapter

import app.base2.BaseAppActivity
import files.media.MediaFileModel
import files.scan.FileSelectionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PdfClickCheckJob(private val scope: CoroutineScope,private val holder: BaseAppActivity, private val pdfFile: MediaFileModel) {

    /** Checks the tapped file; true when the check passed, so the caller may open the file. */
    suspend fun run(): Boolean {
        val selectionManager: FileSelectionManager = FileSelectionManager.getInstance()
        val checkFilesAccess: Boolean = selectionManager
            .checkFilesAccess(holder, arrayListOf(pdfFile))
        // The rescan is launched in the caller's scope on IO and not awaited, so run() returns the
        // check result immediately. No rescan starts when the check fails.
        scope.launch(Dispatchers.IO) {
            if (checkFilesAccess) {
                FileSelectionManager.getInstance().fullScan(
                    holder,
                    FileSelectionManager.getInstance().types
                )
            }
        }
        return checkFilesAccess
    }
}
