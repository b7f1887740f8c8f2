/*
 * Re-queries media files for the manager's current types and refills both of the fragment's lists.
 * One list is filtered and the other holds the full result. It then posts an update to the
 * fragment's list view.
 */
package app.files.adapter

import androidx.fragment.app.FragmentActivity
import files.scan.FileSelectionManager
import files.scan.filterByType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment

class IAmShowingRefreshJob(
    private val activity: FragmentActivity,
    private val pdfFilesFragment: PDFFilesFragment
) {

    suspend fun run() {
        val selectionManager: FileSelectionManager = FileSelectionManager.getInstance()
        val fileList = selectionManager.queryMediaFiles(activity, selectionManager.types)

        // Each list is cleared before it is refilled, so repeated refreshes replace the contents
        // rather than append to them.
        pdfFilesFragment.displayItems.clear()
        pdfFilesFragment.displayItems.addAll(fileList.filterByType(activity))

        pdfFilesFragment.pdfFileList.clear()
        pdfFilesFragment.pdfFileList.addAll(fileList)

        // Posting from the main dispatcher queues the router with argument 1, which runs after
        // both lists are filled.
        withContext(Dispatchers.Main) {
            pdfFilesFragment.listRCV.post(UpdateRunnableRouter(pdfFilesFragment, 1))
        }
    }
}
