package app.action

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import files.media.MediaFileModel
import java.io.File

/**
 * Helpers of the compress screens: turns a listed file into its [PdfCompressModel], names its
 * file as a Uri, formats sizes, and opens a folder of the device in the system files app.
 */
object DocumentView {

    /** The compress model of [file]; models of one path are equal, so it matches the selection. */
    fun toCompressModel(file: MediaFileModel): PdfCompressModel = PdfCompressModel(file.filePath)

    /** A fresh model for [file], before its size is read. */
    fun createCompressModel(file: MediaFileModel): PdfCompressModel = toCompressModel(file)

    fun getUri(model: PdfCompressModel): Uri = Uri.fromFile(File(model.originPath))

    fun formatSize(bytes: Long): String = CompressResultHelper.formatSize(bytes)

    /**
     * Opens [encodedPath] (a folder under the shared storage, "/" written as %2f) in the system
     * files app; [requestCode] answers in the activity's onActivityResult.
     */
    fun openDirectory(requestCode: Int, activity: Activity, encodedPath: String) {
        val uri = Uri.parse(
            "content://com.android.externalstorage.documents/document/primary%3A" +
                encodedPath.replace(" ", "%20")
        )
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, DocumentsContract.Document.MIME_TYPE_DIR)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            activity.startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            // No files app answers: fall back to the folder picker opened at the same place.
            val pick = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                .putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)
            runCatching { activity.startActivityForResult(pick, requestCode) }
        }
    }
}
