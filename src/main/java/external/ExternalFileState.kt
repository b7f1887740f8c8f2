package external

import app.files.adapter.PdfFileImportUtil
import app.listener.ImportCallback
import filecopy.CopyCallback

/**
 * The file another app handed to the reader, as the import keeps it: whether it is still being
 * copied in, where the copy is, and who is told when the copy is done.
 */
object ExternalFileState {
    val isCopying: Boolean
        get() = PdfFileImportUtil.isCopying

    var copiedPath: String
        get() = PdfFileImportUtil.filePath
        set(value) {
            PdfFileImportUtil.filePath = value
        }

    var copyCallback: CopyCallback? = null
        set(value) {
            field = value
            PdfFileImportUtil.callback = value?.let { callback ->
                object : ImportCallback {
                    override fun onImported(filePath: String) = callback.onCopied(filePath)
                }
            }
        }
}
