package zalrorio.scan.pdf.scanner.free.main.tools.edit

import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img.ToolsPDFSelectActivity
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

/**
 * The tools' Signature entry: the PDF picked here opens in the reader, straight into its editing.
 */
class ToolsEditSignatureActivity : ToolsPDFSelectActivity() {
    override fun getToolKey(): String = "sign"

    override fun launchWithPdf(item: MediaFileModel) {
        PDFReaderActivity.start(this, null, item.filePath, 1211, editOnly = true)
    }
}
