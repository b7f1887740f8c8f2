// Stand-in for the PDF to Word converter (libconvert) that the app downloads as a dynamic
// feature, because that feature cannot be had here. It converts for real: PDFBox reads the text
// of each page and Apache POI writes it into a .docx, a paragraph per line and a page break
// between pages.
package androidx.appcompat.libconvert

import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.apache.poi.xwpf.usermodel.BreakType
import org.apache.poi.xwpf.usermodel.XWPFDocument
import java.io.File
import java.io.FileOutputStream

/**
 * Converts one PDF at a time into a .docx, reporting progress and the outcome to a [Callback].
 */
class ConvertCore {

    /** What a conversion reports: progress in percent, then either the output path or why it failed. */
    interface Callback {
        fun onProgress(percent: Int)
        fun onSuccess(outputPath: String)
        fun onFailure(message: String)
    }

    @Volatile
    private var converting = false

    @Volatile
    private var cancelled = false

    fun getConverting(): Boolean = converting

    /** Stops a running conversion after the page it is on; it then reports a failure. */
    fun cancelForce() {
        cancelled = true
    }

    /**
     * Converts [pdfPath] into the .docx at [docxPath] on the calling thread. [options] is the
     * converter's option string, which this text conversion has no use for.
     */
    fun convert(pdfPath: String, docxPath: String, options: String, callback: Callback) {
        synchronized(this) {
            if (converting) {
                callback.onFailure("a conversion is already running")
                return
            }
            converting = true
            cancelled = false
        }
        try {
            Loader.loadPDF(File(pdfPath)).use { pdf ->
                XWPFDocument().use { docx ->
                    val pages = pdf.numberOfPages
                    val stripper = PDFTextStripper()
                    for (page in 1..pages) {
                        if (cancelled) {
                            callback.onFailure("conversion cancelled")
                            return
                        }
                        stripper.startPage = page
                        stripper.endPage = page
                        val lines = stripper.getText(pdf).trimEnd().lines()
                        for ((index, line) in lines.withIndex()) {
                            val run = docx.createParagraph().createRun()
                            run.setText(line)
                            if (page < pages && index == lines.lastIndex) {
                                run.addBreak(BreakType.PAGE)
                            }
                        }
                        callback.onProgress(page * 100 / pages)
                    }
                    FileOutputStream(docxPath).use { docx.write(it) }
                }
            }
            callback.onSuccess(docxPath)
        } catch (e: Exception) {
            callback.onFailure(e.message ?: e.javaClass.name)
        } finally {
            converting = false
        }
    }
}
