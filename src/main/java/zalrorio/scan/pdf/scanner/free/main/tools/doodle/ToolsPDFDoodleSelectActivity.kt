package zalrorio.scan.pdf.scanner.free.main.tools.doodle

import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img.ToolsPDFSelectActivity
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

/**
 * The tools' Doodle entry: the PDF picked here opens in the reader, straight into its editing.
 */
class ToolsPDFDoodleSelectActivity : ToolsPDFSelectActivity() {
    override fun getToolKey(): String = "doodle"

    override fun launchWithPdf(item: MediaFileModel) {
        PDFReaderActivity.start(this, null, item.filePath, 1211, editOnly = true)
    }
}
