package androidx.appcompat.libconvert

import android.app.Application
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConvertCoreTest {

    private class Result : ConvertCore.Callback {
        val progress = ArrayList<Int>()
        var path: String? = null
        var failure: String? = null
        override fun onProgress(percent: Int) { progress.add(percent) }
        override fun onSuccess(outputPath: String) { path = outputPath }
        override fun onFailure(message: String) { failure = message }
    }

    @Test
    fun convertsAPdfIntoADocxWithItsText() {
        val context = RuntimeEnvironment.getApplication()
        val pdf = File(context.cacheDir, "two-pages.pdf")
        PDDocument().use { doc ->
            for (text in listOf("First page line", "Second page line")) {
                val page = PDPage()
                doc.addPage(page)
                PDPageContentStream(doc, page).use { content ->
                    content.beginText()
                    content.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 12f)
                    content.newLineAtOffset(72f, 700f)
                    content.showText(text)
                    content.endText()
                }
            }
            doc.save(pdf)
        }
        val docx = File(context.cacheDir, "two-pages.docx")
        val result = Result()

        c_2.c(context).convert(pdf.absolutePath, docx.absolutePath, "", result)

        assertNull(result.failure)
        assertEquals(docx.absolutePath, result.path)
        assertEquals(listOf(50, 100), result.progress)
        assertFalse(c_2.c(context).getConverting())
        val texts = XWPFDocument(docx.inputStream()).use { d -> d.paragraphs.map { it.text.trim() } }
        assertEquals(listOf("First page line", "Second page line"), texts)
    }

    @Test
    fun reportsAFailureForAFileThatIsNoPdf() {
        val context = RuntimeEnvironment.getApplication()
        val notPdf = File(context.cacheDir, "note.pdf").apply { writeText("plain text") }
        val result = Result()

        c_2.c(context).convert(notPdf.absolutePath, File(context.cacheDir, "x.docx").absolutePath, "", result)

        assertNull(result.path)
        assertTrue(result.failure != null)
        assertFalse(c_2.c(context).getConverting())
    }
}
