/*
 * Triggers a full scan through the shared selection manager for its currently configured file
 * types, with the activity as context.
 */
package app.files.adapter

import androidx.fragment.app.FragmentActivity
import files.scan.FileSelectionManager

class IAmShowingLoadJob(private val activity: FragmentActivity) {

    suspend fun run() {
        val selectionManager: FileSelectionManager = FileSelectionManager.getInstance()
        selectionManager.fullScan(activity, selectionManager.types)
    }
}
