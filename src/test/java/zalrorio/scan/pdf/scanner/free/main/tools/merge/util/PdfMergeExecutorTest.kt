/*
 * Calls mergePdfFiles directly on PDFs that pdfbox writes into a temporary folder, which JUnit
 * creates anew for each test. One test merges two good files and checks the page count and order
 * through the page heights. The other gives a file that is not a PDF and expects the merge to
 * report failure.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.merge.util

import android.app.Application
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PdfMergeExecutorTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Writes a PDF with one blank page for each given size, in argument order. The page heights
     * later show which source a merged page came from.
     */
    private fun pdf(name: String, vararg sizes: PDRectangle): File {
        val file = folder.newFile(name)
        PDDocument().use { doc ->
            sizes.forEach { doc.addPage(PDPage(it)) }
            doc.save(file)
        }
        return file
    }

    @Test
    fun mergesThePdfsInTheChosenOrder() = runBlocking {
        val a4 = pdf("a4.pdf", PDRectangle.A4, PDRectangle.A4)
        val letter = pdf("letter.pdf", PDRectangle.LETTER)
        val out = File(folder.root, "merged.pdf")

        // letter is listed before a4, so the merged file should start with the letter page and
        // then the two A4 pages.
        assertTrue(mergePdfFiles(out.path, listOf(letter.path, a4.path), listOf("", "")))

        Loader.loadPDF(out).use { doc ->
            assertEquals(3, doc.numberOfPages)
            // A4 is about 842 points tall and Letter 792, far more than the tolerance of 1 point
            // apart, so these two checks show the order.
            assertEquals(PDRectangle.LETTER.height, doc.getPage(0).mediaBox.height, 1f)
            assertEquals(PDRectangle.A4.height, doc.getPage(1).mediaBox.height, 1f)
        }
    }

    @Test
    fun aFileThatIsNoPdfFailsTheMerge() = runBlocking {
        val broken = folder.newFile("broken.pdf").apply { writeText("not a pdf") }
        // A text file named .pdf makes the merge return false rather than throw.
        assertFalse(mergePdfFiles(File(folder.root, "out.pdf").path, listOf(broken.path), listOf("")))
    }
}
