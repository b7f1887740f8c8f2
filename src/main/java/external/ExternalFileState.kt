package external

import app.media2.ImportResultCallback
import app.media2.MediaImportManager
import filecopy.CopyCallback

/**
 * The file another app handed to the reader, as the import keeps it: whether it is still being
 * copied in, where the copy is, and who is told when the copy is done. It reads the same import
 * as the main screen's ImportState (MediaImportManager, which the splash starts).
 */
object ExternalFileState {
    val isCopying: Boolean
        get() = MediaImportManager.importing

    var copiedPath: String
        get() = MediaImportManager.resultPath
        set(value) {
            MediaImportManager.resultPath = value
        }

    var copyCallback: CopyCallback? = null
        set(value) {
            field = value
            MediaImportManager.callback = value?.let { callback ->
                object : ImportResultCallback {
                    override fun onFileReady(filePath: String) = callback.onCopied(filePath)
                }
            }
        }
}
