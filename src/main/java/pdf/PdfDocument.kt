package pdf

import android.content.Context
import lib.zj.pdfeditor.ZjPDFCore
import java.io.File

/**
 * A new PDF written page by page into a fresh document of the PDF core, then saved to
 * [outputPath] through a temporary file in [cacheDir]. [pageCount] counts the pages started,
 * [writtenPageCount] those written into the core.
 */
class PdfDocument(val context: Context, val cacheDir: String, val outputPath: String) {

    /** The document being written; the caller destroys it once done. */
    var core: ZjPDFCore? = ZjPDFCore(context)

    @JvmField
    var pageCount = 0

    var writtenPageCount = 0
        private set

    /** Finished pages not yet written into the core. */
    private val pending = ArrayList<PdfPage>()

    /** [writeNow] writes the page into the core at once; otherwise it waits for [save]. */
    fun finishPage(page: PdfPage, writeNow: Boolean) {
        if (writeNow) write(page) else pending.add(page)
    }

    /** Writes the pages still waiting; [saveFile] also saves the file now. */
    fun save(saveFile: Boolean) {
        pending.forEach { write(it) }
        pending.clear()
        if (saveFile) saveToOutput()
    }

    /** Saves what was written to [outputPath] and drops the page records. */
    fun release() {
        pending.clear()
        if (writtenPageCount > 0) saveToOutput()
    }

    private fun write(page: PdfPage) {
        val core = core ?: return
        core.createPage(page.width, page.height).use { handle ->
            if (handle.pagePtr == 0L) return
            page.ops.forEach { it.write(core, handle.pagePtr) }
        }
        writtenPageCount++
    }

    private fun saveToOutput(): Boolean {
        val core = core ?: return false
        val temp = File(cacheDir, File(outputPath).name + ".writing")
        val ok = core.saveTo(temp.path, null) && (temp.renameTo(File(outputPath)) || temp.copyTo(File(outputPath), true).exists())
        temp.delete()
        return ok
    }
}
