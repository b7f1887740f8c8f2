package zalrorio.scan.pdf.scanner.free.wps

import android.app.AppOpsManager
import android.content.Intent
import android.os.Looper
import app.wps.preview.BaseWpsActivity
import org.apache.pdfbox.Loader
import org.apache.poi.xslf.usermodel.XMLSlideShow
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import preview.PreviewOptions
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.wps.scroll.WPSViewerScrollHandleInter
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OfficePreviewTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Opens [file] the way the files tab and import screen do: the "options" bundle with its path. */
    private fun <T : BaseWpsActivity> open(type: Class<T>, file: File): T {
        val intent = Intent(app, type).putExtra("options", PreviewOptions(file.path).toBundle())
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        waitUntil { activity.fileReady }
        return activity
    }

    private fun waitUntil(done: () -> Boolean) {
        testing.MainLooper.runUntil(15, null, done)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun shownText(activity: BaseWpsActivity): String {
        val doc = activity.pageController!!.word.document
        return doc.getText(0, doc.length)
    }

    private fun wordFile(lines: Int) = File(app.cacheDir, "letter.docx").also { file ->
        XWPFDocument().use { doc ->
            repeat(lines) { doc.createParagraph().createRun().setText("Line $it of the letter") }
            file.outputStream().use { doc.write(it) }
        }
    }

    /** A Word file opened from the Word-to-PDF tool is parsed, laid out in pages and put on the page area. */
    @Test
    fun wordFileIsShownInPages() {
        val activity = open(WPSPreviewActivity::class.java, wordFile(120))

        val word = activity.pageController!!.word
        assertEquals(2, word.pageCount)
        assertTrue(shownText(activity).startsWith("Line 0 of the letter\nLine 1 of the letter\n"))
        val handle = activity.findViewById<WPSViewerScrollHandleInter>(R.id.scroll_handle_inter)
        assertSame(word.pageListView, handle!!.listView)
        assertEquals(2, activity.pageCount)
    }

    /** The convert button draws the shown pages into a PDF that lands in Documents. */
    @Test
    fun wordPagesExportToPdf() {
        // The user has given the app access to all files.
        ShadowEnvironment.addExternalDir("storage")
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        val activity = open(WPSPreviewActivity::class.java, wordFile(120))

        activity.startConvert()
        waitUntil { !activity.isConverting }

        // The screen shows where the PDF was saved.
        val pdf = File(ShadowToast.getTextOfLatestToast().toString())
        assertTrue(pdf.path, pdf.path.contains("Documents/ACE Scanner/Word/letter"))
        Loader.loadPDF(pdf).use { assertEquals(2, it.numberOfPages) }
    }

    /** Spreadsheets, presentations, text and CSV files open in their preview screens and show their text. */
    @Test
    fun otherOfficeFilesAreShown() {
        val xlsx = File(app.cacheDir, "sheet.xlsx")
        XSSFWorkbook().use { book ->
            book.createSheet("Sales").createRow(0).apply { createCell(0).setCellValue("Apples"); createCell(1).setCellValue(12.0) }
            xlsx.outputStream().use { book.write(it) }
        }
        assertTrue(shownText(open(ExcelPreviewActivity::class.java, xlsx)).startsWith("Apples\t12"))

        val pptx = File(app.cacheDir, "talk.pptx")
        XMLSlideShow().use { show ->
            show.createSlide().createTextBox().setText("Quarterly review")
            pptx.outputStream().use { show.write(it) }
        }
        assertTrue(shownText(open(PPTPreviewActivity::class.java, pptx)).contains("Quarterly review"))

        val csv = File(app.cacheDir, "list.csv").apply { writeText("name,count\npears,3\n") }
        assertTrue(shownText(open(ExcelPreviewActivity::class.java, csv)).contains("pears"))
        val txt = File(app.cacheDir, "note.txt").apply { writeText("A plain note\nsecond line\n") }
        assertTrue(shownText(open(WPSPreviewActivity::class.java, txt)).startsWith("A plain note\nsecond line"))
    }
}
