package app.item

import android.view.View
import app.search.FileSearchAdapter
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

/** A PDF row of the search list (kind 6): opens the file in the reader. */
class FileClickListener(
    private val kind: Int,
    private val adapter: FileSearchAdapter,
    private val file: MediaFileModel,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        PDFReaderActivity.start(adapter.activity, null, file.filePath, 0)
    }
}
