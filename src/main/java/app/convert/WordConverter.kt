/*
 * Does all the reading and writing on the IO dispatcher, then reports to the listener on the main
 * thread. readParagraphs picks the Word reader by file extension, outputFile picks a free PDF
 * name, and writePdf draws the text. In writePdf, the nested newPage helper shares the open
 * content stream and the y position with the loop. Each paragraph is first passed through
 * printable and then split into lines by wrap.
 */
package app.convert

import android.content.Context
import app.wps.preview.PageEventListener
import files.media.MediaFileModel
import files.scan.DocumentsMediaRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.poi.hwpf.HWPFDocument
import org.apache.poi.hwpf.extractor.WordExtractor
import org.apache.poi.xwpf.usermodel.XWPFDocument
import java.io.File
import java.io.FileInputStream

/**
 * Converts a Word file (.docx or .doc) into a PDF of its text in the app's document folder: Apache
 * POI reads the paragraphs and PDFBox lays them out on A4 pages. The listener hears the page count
 * ([PageEventListener.onPageChanged]), then the PDF's path, or [PageEventListener.onEditStarted]
 * when the file can't be read.
 */
object WordConverter {
    private const val MARGIN = 50f
    private const val FONT_SIZE = 11f
    private const val LEADING = 15f

    suspend fun convertToPdf(context: Context, file: MediaFileModel, listener: PageEventListener) {
        // Any exception from reading, naming or writing turns into a null result, so the listener
        // hears about the failure rather than the coroutine failing.
        val result = withContext(Dispatchers.IO) {
            try {
                val out = outputFile(context, file)
                val pages = writePdf(readParagraphs(file.getFile()), out)
                out.path to pages
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        withContext(Dispatchers.Main) {
            if (result == null) {
                listener.onEditStarted()
            } else {
                // The page count comes first, as onPageChanged(0, pages), and only then the path
                // of the saved file.
                listener.onPageChanged(0, result.second)
                listener.onWordExportSuccess(result.first)
            }
        }
    }

    private fun readParagraphs(source: File): List<String> = FileInputStream(source).use { input ->
        if (source.name.endsWith(".doc", ignoreCase = true)) {
            // Only a name ending in .doc, in any letter case, goes to the old binary reader.
            // Anything else is read as .docx. trimEnd drops the trailing whitespace that this
            // extractor leaves on each paragraph.
            WordExtractor(HWPFDocument(input)).use { it.paragraphText.map { text -> text.trimEnd() } }
        } else {
            XWPFDocument(input).use { doc -> doc.paragraphs.map { it.text } }
        }
    }

    /** A free name beside the other documents: the Word file's name with .pdf, numbered if taken. */
    private fun outputFile(context: Context, file: MediaFileModel): File {
        val dir = DocumentsMediaRepo.getInstance(context).getDocumentDir(context)
        val base = file.fileName.substringBeforeLast('.')
        var out = File(dir, "$base.pdf")
        var n = 1
        // If Report.pdf exists, the next tries are Report(1).pdf, then Report(2).pdf, and so on. A
        // name with no dot keeps its whole name as the base.
        while (out.exists()) out = File(dir, "$base(${n++}).pdf")
        return out
    }

    /** Writes the paragraphs, wrapped to the page width, and returns the number of pages. */
    private fun writePdf(paragraphs: List<String>, out: File): Int {
        val font = PDType1Font(Standard14Fonts.FontName.HELVETICA)
        PDDocument().use { doc ->
            val width = PDRectangle.A4.width - 2 * MARGIN
            var stream: PDPageContentStream? = null
            var y = 0f
            fun newPage() {
                // Ends the text block and closes the previous page's stream before the next page
                // gets its own stream.
                stream?.apply { endText(); close() }
                val page = PDPage(PDRectangle.A4)
                doc.addPage(page)
                stream = PDPageContentStream(doc, page).apply {
                    beginText()
                    setFont(font, FONT_SIZE)
                    // Starts the text cursor at the top-left inside the margin. y mirrors that
                    // baseline, so the loop can tell when the bottom margin is near.
                    newLineAtOffset(MARGIN, PDRectangle.A4.height - MARGIN)
                }
                y = PDRectangle.A4.height - MARGIN
            }
            newPage()
            for (paragraph in paragraphs) {
                for (line in wrap(printable(paragraph, font), font, width)) {
                    // The check comes before each line is drawn. On A4 (height 841.89) y starts at
                    // 791.89, so each page fits 49 lines before the next would fall below the
                    // margin.
                    if (y - LEADING < MARGIN) newPage()
                    stream!!.showText(line)
                    stream!!.newLineAtOffset(0f, -LEADING)
                    y -= LEADING
                }
            }
            // The last page's stream is closed before save, so that page's text is written.
            stream?.apply { endText(); close() }
            doc.save(out)
            // The count is at least 1, since a page is opened before the loop even when there are
            // no paragraphs.
            return doc.numberOfPages
        }
    }

    /** The text with each character the font can't show replaced by '?'. */
    private fun printable(text: String, font: PDType1Font): String = buildString {
        for (c in text) {
            append(
                try {
                    // encode throws for a character that the font's encoding can't map. That
                    // character becomes '?' so that showText won't fail on it.
                    font.encode(c.toString()); c
                } catch (e: Exception) {
                    '?'
                }
            )
        }
    }

    private fun wrap(text: String, font: PDType1Font, width: Float): List<String> {
        // An empty paragraph still takes one blank line, which keeps the gaps between paragraphs.
        if (text.isEmpty()) return listOf("")
        val lines = ArrayList<String>()
        var line = StringBuilder()
        for (word in text.split(' ')) {
            val candidate = if (line.isEmpty()) word else "$line $word"
            // Glyph widths are in thousandths of the font size. A single word wider than the line
            // still gets a line of its own and is never split.
            if (line.isNotEmpty() && font.getStringWidth(candidate) / 1000 * FONT_SIZE > width) {
                lines.add(line.toString())
                line = StringBuilder(word)
            } else {
                line = StringBuilder(candidate)
            }
        }
        // The words gathered so far always end up as the final line.
        lines.add(line.toString())
        return lines
    }
}
