/*
 * Robolectric tests that walk the import flow from the tools screen: the import button starts
 * ImportFilesActivity, its onImportClick starts a GET_CONTENT pick, and the test answers that pick
 * with a file Uri or a FileProvider content Uri. The copy runs on its own, so each test polls the
 * shared PdfFileImportUtil.isCopying and filePath until the import has finished. Only then does it
 * take the viewer intent the screen started, open that viewer and check the pages or text it
 * shows. picker() is called before the first onImportClick, so the pick intent has an activity
 * that resolves it.
 */
package zalrorio.scan.pdf.scanner.free.logic.importfiles

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ProviderInfo
import androidx.core.content.FileProvider
import android.view.View
import app.files.adapter.PdfFileImportUtil
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import app.wps.preview.BaseWpsActivity
import org.apache.poi.xslf.usermodel.XMLSlideShow
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.robolectric.annotation.GraphicsMode
import zalrorio.scan.pdf.scanner.free.wps.ExcelPreviewActivity
import zalrorio.scan.pdf.scanner.free.wps.PPTPreviewActivity
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsDevice
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImportFilesActivityTest {

    /**
     * The Robolectric application, whose package manager, cache dir and package name set up each
     * test's device.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The device's file picker, which answers GET_CONTENT. */
    private fun picker() {
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName("files.picker", "files.picker.Pick"))
        shadowOf(app.packageManager).addIntentFilterForActivity(ComponentName("files.picker", "files.picker.Pick"),
            android.content.IntentFilter(Intent.ACTION_GET_CONTENT).apply { addDataType("*/*"); addCategory(Intent.CATEGORY_DEFAULT) })
    }

    /** A PDF picked in the device's file picker is imported and opens in the PDF reader. */
    @Test
    fun importsThePickedPdfAndOpensItInTheReader() {
        // File access is granted before any screen starts, so the import screen starts with access
        // already granted.
        ToolsDevice.grantFiles(app)
        val picked = ToolsDevice.pdf(File(app.cacheDir, "picked/contract.pdf"), 4)
        picker()

        val tools = Robolectric.buildActivity(ToolsActivity::class.java).setup().get()
        tools.findViewById<View>(R.id.tools_import_files).performClick()
        // Passing the intent that was actually started gives ImportFilesActivity the same
        // component and extras the tools screen sent.
        val importIntent = shadowOf(tools).nextStartedActivity
        assertEquals(ImportFilesActivity::class.java.name, importIntent.component!!.className)
        val screen = Robolectric.buildActivity(ImportFilesActivity::class.java, importIntent).setup().get()
        ToolsDevice.settle(1)
        screen.onImportClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)

        // The file manager answers with the picked file's own Uri.
        val uri = android.net.Uri.fromFile(picked)
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        // filePath is shared static state, so the wait needs both conditions: the copy has ended
        // and a path has been set.
        ToolsDevice.settleUntil(10) { !PdfFileImportUtil.isCopying && PdfFileImportUtil.filePath.isNotEmpty() }

        var reader = shadowOf(screen).nextStartedActivity
        while (reader != null && reader.component?.className != PDFReaderActivity::class.java.name) reader = shadowOf(screen).nextStartedActivity
        assertEquals(PDFReaderActivity::class.java.name, reader!!.component!!.className)
        // A picked file Uri is used in place: the imported path is the picked file's own path, not
        // a copy.
        assertEquals(picked.path, PdfFileImportUtil.filePath)
        Loader.loadPDF(File(PdfFileImportUtil.filePath)).use { assertEquals(4, it.numberOfPages) }
    }

    /** Word, Excel and PowerPoint files picked in the file picker are imported and open in their viewers, showing their text. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun importsOfficeFilesAndOpensThemInTheirViewers() {
        ToolsDevice.grantFiles(app)
        val dir = File(app.cacheDir, "picked").apply { mkdirs() }
        picker()
        // Each office file is written with POI and holds one short text, which the matching viewer
        // must show later.
        val docx = File(dir, "letter.docx").also { f -> XWPFDocument().use { it.createParagraph().createRun().setText("Dear reader"); f.outputStream().use(it::write) } }
        val xlsx = File(dir, "sales.xlsx").also { f -> XSSFWorkbook().use { it.createSheet("S").createRow(0).createCell(0).setCellValue("Apples"); f.outputStream().use(it::write) } }
        val pptx = File(dir, "talk.pptx").also { f -> XMLSlideShow().use { it.createSlide().createTextBox().setText("Quarterly review"); f.outputStream().use(it::write) } }
        val tools = Robolectric.buildActivity(ToolsActivity::class.java).setup().get()
        tools.findViewById<View>(R.id.tools_import_files).performClick()
        val screen = Robolectric.buildActivity(ImportFilesActivity::class.java, shadowOf(tools).nextStartedActivity).setup().get()
        ToolsDevice.settle(1)

        val viewers = listOf(WPSPreviewDrateTroActivity::class.java, ExcelPreviewActivity::class.java, PPTPreviewActivity::class.java)
        for ((i, picked) in listOf(docx to "Dear reader", xlsx to "Apples", pptx to "Quarterly review").withIndex()) {
            val (file, text) = picked
            screen.onImportClick()
            val pick = shadowOf(screen).nextStartedActivityForResult
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(file)))
            // The path must equal this file's path. A plain non-empty check would pass at once on
            // the second and third files, because the previous file's path is still set.
            ToolsDevice.settleUntil(10) { !PdfFileImportUtil.isCopying && PdfFileImportUtil.filePath == file.path }
            val viewerIntent = shadowOf(screen).nextStartedActivityForResult.intent
            assertEquals(viewers[i].name, viewerIntent.component!!.className)
            @Suppress("UNCHECKED_CAST")
            val viewer = Robolectric.buildActivity(Class.forName(viewerIntent.component!!.className) as Class<BaseWpsActivity>, viewerIntent).setup().get()
            ToolsDevice.settleUntil(15) { viewer.fileReady }
            // getText from 0 to the length reads the whole text of the viewer's document model.
            val shown = viewer.pageController!!.word.document.let { it.getText(0, it.length) }
            assertTrue(shown, shown.contains(text))
        }
    }

    /**
     * From the main screen's Import files, the picker answers with content addresses that have no
     * file path (a FileProvider's): a PDF and a Word file are copied whole under their names at the
     * provider, the reader shows the PDF's pages and the Word viewer shows the Word file.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun importsPickedFilesThatHaveNoPath() {
        ToolsDevice.grantFiles(app)
        // A FileProvider under the package's ".provider" authority with grantUriPermissions turns
        // the files into content Uris that carry no file path.
        val authority = app.packageName + ".provider"
        Robolectric.buildContentProvider(FileProvider::class.java).create(ProviderInfo().apply { this.authority = authority; grantUriPermissions = true })
        val dir = File(app.cacheDir, "drive").apply { mkdirs() }
        val pdf = ToolsDevice.pdf(File(dir, "lease.pdf"), 3)
        val docx = File(dir, "memo.docx").also { f -> XWPFDocument().use { it.createParagraph().createRun().setText("Memo text"); f.outputStream().use(it::write) } }
        picker()
        val screen = ToolsDevice.importFiles(0)

        for (file in listOf(pdf, docx)) {
            screen.onImportClick()
            val pick = shadowOf(screen).nextStartedActivityForResult
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(FileProvider.getUriForFile(app, authority, file)))
            // A content Uri is copied, so the new path differs from the source. Only the name at
            // the end, taken from the provider, must match, and that name also tells this
            // iteration apart from the last.
            ToolsDevice.settleUntil(10) { !PdfFileImportUtil.isCopying && PdfFileImportUtil.filePath.endsWith("/" + file.name) }
            assertTrue(PdfFileImportUtil.filePath, PdfFileImportUtil.filePath.endsWith("/" + file.name))
            val viewer = shadowOf(screen).nextStartedActivityForResult.intent
            if (file == pdf) {
                assertEquals(PDFReaderActivity::class.java.name, viewer.component!!.className)
                Loader.loadPDF(File(PdfFileImportUtil.filePath)).use { assertEquals(3, it.numberOfPages) }
                val reader = Robolectric.buildActivity(PDFReaderActivity::class.java, viewer).setup().get()
                // The page count label is read only after readerView exists.
                ToolsDevice.settleUntil(10) { reader.readerView != null }
                assertEquals("3", reader.findViewById<android.widget.TextView>(R.id.tv_page_count).text.toString())
            } else {
                val word = Robolectric.buildActivity(WPSPreviewDrateTroActivity::class.java, viewer).setup().get()
                ToolsDevice.settleUntil(15) { word.fileReady }
                assertTrue(word.pageController!!.word.document.let { it.getText(0, it.length) }.contains("Memo text"))
            }
        }
    }

    /** The search screen drops its loading indicator once the device's files have loaded. */
    @Test
    fun searchHidesItsLoadingIndicatorOnceFilesLoad() {
        ToolsDevice.grantFiles(app)
        val search = Robolectric.buildActivity(ImportSearchFileActivity::class.java).setup().get()
        // Gives the search screen time to load the device's files before its loading view is
        // checked.
        ToolsDevice.settle(2)
        assertEquals(View.GONE, search.findViewById<View>(R.id.view_loading).visibility)
    }
}
