package external

import app.files.adapter.PdfFileImportUtil
import app.listener.ImportCallback
import app.media2.ImportResultCallback
import app.media2.MediaImportManager
import filecopy.CopyCallback

/**
 * The file another app handed to the reader, as the import keeps it: whether it is still being
 * copied in, where the copy is, and who is told when the copy is done. Two imports feed the
 * reader: the one the splash starts for another app's file (MediaImportManager, which the main
 * screen's ImportState also reads) and the one the import screen and the main screen's file import
 * run (PdfFileImportUtil); the splash's path is taken first, and taking the path clears both.
 * Both report a failed copy with an empty path, which reaches the callback as onCopyFailed.
 */
object ExternalFileState {
    val isCopying: Boolean
        get() = MediaImportManager.importing || PdfFileImportUtil.isCopying

    var copiedPath: String
        get() = MediaImportManager.resultPath.ifEmpty { PdfFileImportUtil.filePath }
        set(value) {
            MediaImportManager.resultPath = value
            PdfFileImportUtil.filePath = value
        }

    var copyCallback: CopyCallback? = null
        set(value) {
            field = value
            MediaImportManager.callback = value?.let { callback ->
                object : ImportResultCallback {
                    override fun onFileReady(filePath: String) =
                        if (filePath.isEmpty()) callback.onCopyFailed() else callback.onCopied(filePath)
                }
            }
            PdfFileImportUtil.callback = value?.let { callback ->
                object : ImportCallback {
                    override fun onImported(filePath: String) =
                        if (filePath.isEmpty()) callback.onCopyFailed() else callback.onCopied(filePath)
                }
            }
        }
}
