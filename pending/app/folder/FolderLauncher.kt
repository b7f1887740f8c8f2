package app.folder

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract

/** Opens a folder under the shared Documents folder in the system's file manager. */
object FolderLauncher {

    /**
     * Shows Documents/[relativePath] ([relativePath] with "/" written as "%2f"); where no file
     * manager shows a folder, the system folder picker opens there instead, its answer coming back
     * under [requestCode].
     */
    fun open(requestCode: Int, activity: Activity, relativePath: String) {
        val uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADocuments%2f$relativePath")
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, DocumentsContract.Document.MIME_TYPE_DIR))
        } catch (e: ActivityNotFoundException) {
            val pick = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)
            try {
                activity.startActivityForResult(pick, requestCode)
            } catch (e2: ActivityNotFoundException) {
                // No file manager at all: nothing to show.
            }
        }
    }
}
