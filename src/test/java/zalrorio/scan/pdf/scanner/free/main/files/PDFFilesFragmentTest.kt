package zalrorio.scan.pdf.scanner.free.main.files

import android.app.Activity
import files.scan.FileSelectionManager
import android.app.AppOpsManager
import android.os.Environment
import android.os.Looper
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.EditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import testing.MainLooper
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.wps.ExcelPreviewActivity
import zalrorio.scan.pdf.scanner.free.wps.PPTPreviewActivity
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity
import testutil.DocStore
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.data.db.MediaFileDatabase
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import java.io.File
import java.time.Duration

/** The files tab: the device's PDF, Word, Excel and PowerPoint files. */
@RunWith(RobolectricTestRunner::class)
class PDFFilesFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun forgetSingletons() = DocStore.close()

    private fun idle() = repeat(4) {
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    private lateinit var docs: File

    /** The user has let the app read all files (Android 11 on); four documents and a photo lie in Download. */
    private fun filesTab(): PDFFilesFragment {
        DocStore.open(app)
        // the user has let the app read all files (Android 11 on)
        ShadowEnvironment.addExternalDir("emulated")
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        docs = File(Environment.getExternalStorageDirectory(), "Download").apply { mkdirs() }
        for (name in listOf("report.pdf", "letter.docx", "budget.xlsx", "slides.pptx", "photo.jpg")) File(docs, name).writeText(name)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.switchTab(2, false)
        idle()
        return main.filesFragment!!
    }

    @Test
    fun listsTheDevicesDocumentsOfEachKind() {
        val files = filesTab()
        assertEquals(setOf("report.pdf", "letter.docx", "budget.xlsx", "slides.pptx"), files.displayItems.map { it.fileName }.toSet())
    }

    private fun row(files: PDFFilesFragment, name: String): View {
        val list = files.listRCV.apply { measure(0, 0); layout(0, 0, 1000, 4000) }
        val index = files.displayItems.indexOfFirst { it.fileName == name }
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    private fun sheet(files: PDFFilesFragment, name: String): android.app.Dialog {
        row(files, name).findViewById<View>(R.id.selectButton).performClick()
        idle()
        return ShadowDialog.getLatestDialog()
    }

    /** The rows a user sees on a sheet, by their labels. */
    private fun rows(sheet: android.app.Dialog): List<TextView> {
        fun all(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        return all(sheet.window!!.decorView).filterIsInstance<TextView>().filter { it.isShown && it.isClickable }
    }

    /** Waits (10 s at most) for the list to show [names] by itself, as after a change, and checks it. */
    private fun assertShows(files: PDFFilesFragment, vararg names: String) {
        val shown = { files.displayItems.map { it.fileName }.toSet() }
        MainLooper.runUntil(10, Duration.ofMillis(200)) { shown() == names.toSet() }
        assertEquals(names.toSet(), shown())
    }

    private fun tap(sheet: android.app.Dialog, label: String) {
        rows(sheet).single { it.text == label }.performClick()
        idle()
    }

    /** A tapped PDF opens in the reader with its pages; Word, Excel and PowerPoint files open in their preview screens. */
    @Test
    fun aTappedFileOpensByItsKind() {
        val files = filesTab()
        PDDocument().use { pdf -> repeat(2) { pdf.addPage(PDPage()) }; pdf.save(File(docs, "report.pdf")) }
        while (shadowOf(app).nextStartedActivity != null) continue
        val opened = listOf("report.pdf", "letter.docx", "budget.xlsx", "slides.pptx").map { name ->
            row(files, name).performClick()
            idle()
            shadowOf(app).nextStartedActivity
        }
        assertEquals(listOf(PDFReaderActivity::class.java, WPSPreviewDrateTroActivity::class.java, ExcelPreviewActivity::class.java, PPTPreviewActivity::class.java).map { it.name },
            opened.map { it.component!!.className })
        assertEquals(listOf("letter.docx", "budget.xlsx", "slides.pptx").map { File(docs, it).path }, opened.drop(1).map { it.getBundleExtra("options")!!.getString("path") })
        val reader = Robolectric.buildActivity(PDFReaderActivity::class.java, opened[0]).setup().get()
        MainLooper.runUntil(10, Duration.ofMillis(100)) { reader.readerView != null }
        assertEquals("2", reader.findViewById<TextView>(R.id.tv_page_count).text.toString())
    }

    /** A row reused for another PDF while the first PDF's thumbnail is on its way keeps the page count of the PDF it shows. */
    @Test
    fun aReusedRowKeepsItsOwnPdfsPageCount() {
        val files = filesTab()
        for ((name, pages) in listOf("report.pdf" to 2, "memo.pdf" to 5)) PDDocument().use { pdf -> repeat(pages) { pdf.addPage(PDPage()) }; pdf.save(File(docs, name)) }
        files.refreshFiles()
        assertShows(files, "report.pdf", "memo.pdf", "letter.docx", "budget.xlsx", "slides.pptx")
        idle()
        val adapter = files.listRCV.adapter as app.files.adapter.FilesAdapter
        row(files, "memo.pdf")
        val kept = HashSet<Any>()
        MainLooper.runUntil(20, Duration.ofMillis(200)) { adapter.thumbnailCache.values.mapNotNullTo(kept) { it.get() }.size == 2 }
        val (report, memo) = listOf("report.pdf", "memo.pdf").map { name -> adapter.items.indexOfFirst { it.fileName == name } }
        val holder = files.listRCV.getChildViewHolder(row(files, "report.pdf")) as app.files.adapter.FilesAdapter.FileViewHolder
        files.listRCV.itemAnimator = null
        // report.pdf's thumbnail is asked for again; before it arrives its row is reused for memo.pdf
        adapter.thumbnailCache.keys.removeAll { it.startsWith(File(docs, "report.pdf").path) }
        adapter.notifyItemChanged(report)
        row(files, "report.pdf")
        Thread.sleep(1000)
        java.util.Collections.swap(adapter.items, report, memo)
        adapter.notifyItemChanged(report)
        assertTrue(row(files, "report.pdf") === holder.itemView)
        idle()
        assertEquals(2, kept.size)
        assertTrue(holder.dateText.text.toString(), holder.dateText.text.startsWith("5 pages"))
    }

    /** Each row of a file's sheet is labelled by what it runs; a rename or delete shows in the list at once. */
    @Test
    fun renamesAndDeletesAFileFromItsSheet() {
        val files = filesTab()
        val pdfSheet = sheet(files, "report.pdf")
        assertEquals(listOf("PDF to Images", "Compress", "PDF to Images", "Rename", "Share", "Delete", "Close"), rows(pdfSheet).map { it.text.toString() })
        tap(pdfSheet, "Rename")
        ShadowDialog.getLatestDialog().run {
            findViewById<EditText>(R.id.et_rename_name).setText("annual report")
            findViewById<View>(R.id.tv_rename_ok).performClick()
        }
        idle()
        assertTrue(File(docs, "annual report.pdf").exists() && !File(docs, "report.pdf").exists())
        assertShows(files, "annual report.pdf", "letter.docx", "budget.xlsx", "slides.pptx")

        val wordSheet = sheet(files, "letter.docx")
        assertEquals(listOf("Word to PDF", "Rename", "Share", "Delete", "Close"), rows(wordSheet).map { it.text.toString() })
        tap(wordSheet, "Delete")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.app_btn_confirm).performClick()
        idle()
        assertTrue(!File(docs, "letter.docx").exists())
        assertShows(files, "annual report.pdf", "budget.xlsx", "slides.pptx")
        val stored = runBlocking(Dispatchers.IO) { MediaFileDatabase.getInstance(app).mediaFileDao().queryByFilter(2, 0, docs.path, listOf(1, 2, 3, 4)) }
        assertEquals(listOf("annual report.pdf", "budget.xlsx", "slides.pptx"), stored.map { it.fileName })
    }

    /** The Word to PDF row of a Word file's sheet writes the PDF in the app's documents and offers it on a sheet, and the file scan after it runs without an error. */
    @Test
    fun wordFileConvertsToPdfFromItsSheet() {
        val files = filesTab()
        XWPFDocument().use { doc ->
            doc.createParagraph().createRun().setText("Dear reader")
            File(docs, "letter.docx").outputStream().use { doc.write(it) }
        }
        val errors = ArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, error -> errors.add(error) }
        try {
            sheet(files, "letter.docx").findViewById<View>(R.id.renameItem).performClick()
            idle()
            // The unpaid user first sees the offer page; closing it goes on to the conversion.
            val main = files.requireActivity()
            shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_CANCELED, null)
            idle()
            testing.MainLooper.runUntil(15) { !FileSelectionManager.getInstance().isScanning }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(emptyList<Throwable>(), errors)
        assertFalse(FileSelectionManager.getInstance().isScanning)
        // the result sheet's rows say what they run: view the PDF in the reader, open the file
        assertEquals(listOf("View", "Open"), rows(ShadowDialog.getLatestDialog()).map { it.text.toString() })
        val pdf = File(Environment.getExternalStorageDirectory(), "Documents/ACE Scanner/letter.pdf")
        Loader.loadPDF(pdf).use { assertTrue(PDFTextStripper().getText(it).contains("Dear reader")) }
    }
}
