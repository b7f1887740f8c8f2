/*
 * Robolectric tests of file search. search() builds the device: 2 GB of free memory, an external
 * storage dir with all-files access allowed, and a two-page PDF with a photo plus a Word letter in
 * Download. It then opens the main screen, visits the files tab and back, and starts
 * SearchActivity from home. found() types a query and waits for the named file's row. tap() opens
 * that row's "..." sheet and clicks a labelled entry. The tests then follow each opened viewer,
 * conversion or dialog to its result on disk or on screen.
 */
package zalrorio.scan.pdf.scanner.free.logic.operate

import android.app.Activity
import android.app.ActivityManager
import android.app.AppOpsManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.dialog5.CompressDialog
import app.dialog5.FileInfoDialog
import app.filedata.FileDataRepo
import app.search.FileSearchAdapter
import files.scan.FileSelectionManager
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.apache.pdfbox.text.PDFTextStripper
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import testing.MainLooper
import testutil.DocStore
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.Random

/** Search from the home tab over the device's files in Download. */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    /**
     * The Robolectric application, used for system services, started activities and the file
     * repository.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set only inside search(), so it must not be read before search() runs.
     */
    private lateinit var docs: File

    /**
     * Closes DocStore after each test, so the next test starts with fresh singletons.
     */
    @After
    fun forgetSingletons() = DocStore.close()

    /**
     * Each of the four rounds sleeps 300 ms of real time, letting background threads progress,
     * then advances the main looper's clock by 2 s: about 1.2 s real and 8 s app time in all.
     */
    private fun idle() = repeat(4) {
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    /**
     * The user has let the app read all files; a two-page PDF with a photo on its first page and a
     * Word letter lie in Download, which the files tab has found. Back on home, the user opens
     * search. The device has 2 GB free.
     */
    private fun search(): SearchActivity {
        DocStore.open(app)
        // 2L shl 30 is 2,147,483,648 bytes.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply { availMem = 2L shl 30 })
        ShadowEnvironment.addExternalDir("emulated")
        // MODE_ALLOWED on MANAGE_EXTERNAL_STORAGE is the all-files access the app checks before
        // listing Download.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        docs = File(Environment.getExternalStorageDirectory(), "Download").apply { mkdirs() }
        PDDocument().use { pdf ->
            repeat(2) { pdf.addPage(PDPage()) }
            val photo = BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB).apply { val r = Random(1); for (x in 0 until 600) for (y in 0 until 800) setRGB(x, y, r.nextInt()) }
            PDPageContentStream(pdf, pdf.getPage(0)).use { it.drawImage(LosslessFactory.createFromImage(pdf, photo), 0f, 0f, 612f, 792f) }
            pdf.save(File(docs, "report.pdf"))
        }
        XWPFDocument().use { doc ->
            doc.createParagraph().createRun().setText("Dear reader")
            File(docs, "letter.docx").outputStream().use { doc.write(it) }
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Tab 2 is visited first so the files tab can find the Download files; then the test
        // returns to home at tab 0.
        main.switchTab(2, false)
        idle()
        main.switchTab(0, false)
        idle()
        main.homeFragment!!.requireView().findViewById<View>(R.id.iv_home_search).performClick()
        val search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idle()
        // Drains any queued activity starts, so later nextStartedActivity calls see only what the
        // test's own taps start.
        while (shadowOf(app).nextStartedActivity != null) continue
        return search
    }

    /** Types [text] and returns the row of the found file [name]. */
    private fun found(search: SearchActivity, text: String, name: String): View {
        search.searchTextET.setText(text)
        val adapter = search.listRCV.adapter as FileSearchAdapter
        MainLooper.runUntil(10, Duration.ofMillis(200)) { adapter.items.any { it?.pdfFile?.fileName == name } }
        // Measuring and laying the list out at 1000 by 4000 makes the RecyclerView bind view
        // holders for its rows; without a layout there are none to find.
        val list = search.listRCV.apply { measure(0, 0); layout(0, 0, 1000, 4000) }
        return list.findViewHolderForAdapterPosition(adapter.items.indexOfFirst { it?.pdfFile?.fileName == name })!!.itemView
    }

    /** Taps the row labelled [label] on the "..." sheet of the found file [name]. */
    private fun tap(search: SearchActivity, text: String, name: String, label: String) {
        found(search, text, name).findViewById<View>(R.id.imgMenu).performClick()
        idle()
        // all() flattens a view tree depth first, the view itself followed by every descendant.
        fun all(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        // Clicks the first shown TextView whose text equals label exactly, and throws if the sheet
        // has none.
        all(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<TextView>().first { it.isShown && it.text == label }.performClick()
        idle()
    }

    /** A found PDF opens in the reader with its pages, a found Word file in its preview; a search with no match says so. */
    @Test
    fun aFoundFileOpensByItsKind() {
        val search = search()
        // "LETTER" finds letter.docx, so the test expects matching to ignore case.
        val opened = listOf("report" to "report.pdf", "LETTER" to "letter.docx").map { (text, name) ->
            found(search, text, name).performClick()
            idle()
            shadowOf(app).nextStartedActivity
        }
        assertEquals(listOf(PDFReaderActivity::class.java.name, WPSPreviewDrateTroActivity::class.java.name), opened.map { it.component!!.className })
        // The Word preview gets the file's path as "path" inside the "options" bundle.
        assertEquals(File(docs, "letter.docx").path, opened[1].getBundleExtra("options")!!.getString("path"))
        val reader = Robolectric.buildActivity(PDFReaderActivity::class.java, opened[0]).setup().get()
        MainLooper.runUntil(10, Duration.ofMillis(100)) { reader.readerView != null }
        assertEquals("2", reader.findViewById<TextView>(R.id.tv_page_count).text.toString())

        // No file in Download matches "invoice", so the not-found layout must show.
        search.searchTextET.setText("invoice")
        idle()
        assertEquals(View.VISIBLE, search.notFoundLayout.visibility)
    }

    /** The conversion rows of a found file's sheet run the files tab's conversions, behind the same offer page for the unpaid user. */
    @Test
    fun aFoundFilesSheetRunsTheFilesTabsConversions() {
        val search = search()
        tap(search, "letter", "letter.docx", "Word to PDF")
        // The offer page is answered with RESULT_CANCELED, as an unpaid user leaving it, and the
        // conversion is still expected to go ahead.
        shadowOf(search).receiveResult(shadowOf(app).nextStartedActivity, Activity.RESULT_CANCELED, null)
        idle()
        MainLooper.runUntil(15) { !FileSelectionManager.getInstance().isScanning }
        // The converted PDF keeps the letter's name under Documents/ACE Scanner.
        val pdf = File(Environment.getExternalStorageDirectory(), "Documents/ACE Scanner/letter.pdf")
        Loader.loadPDF(pdf).use { assertTrue(PDFTextStripper().getText(it).contains("Dear reader")) }

        tap(search, "report", "report.pdf", "Compress")
        shadowOf(search).receiveResult(shadowOf(app).nextStartedActivity, Activity.RESULT_CANCELED, null)
        idle()
        assertTrue(ShadowDialog.getLatestDialog() is CompressDialog && ShadowDialog.getLatestDialog().isShowing)
        // compressing the PDF's photo ends with the sizes and the copy's Open and Share, the app running and the copy on disk
        val errors = ArrayList<Throwable>()
        // Any exception thrown on any thread during the compression is collected instead of lost.
        // The old handler is put back in finally, so later tests run as before.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, error -> errors.add(error) }
        val said = try {
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_compress).performClick()
            // said is true only if a FileInfoDialog appeared in time. The second wait's result,
            // for the rescan to end, is ignored.
            MainLooper.runUntil(20, Duration.ofMillis(200)) { ShadowDialog.getLatestDialog() is FileInfoDialog }
                .also { MainLooper.runUntil(15) { !FileSelectionManager.getInstance().isScanning } }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(emptyList<Throwable>(), errors)
        val result = ShadowDialog.getLatestDialog()
        assertTrue(said && result.isShowing && !search.isFinishing)
        // The dialog's btn_complete and btn_compress views are checked for the labels Open and
        // Share.
        assertEquals(listOf("Open", "Share"), listOf(R.id.btn_complete, R.id.btn_compress).map { result.findViewById<TextView>(it).text.toString() })
        val sizes = result.findViewById<TextView>(R.id.tv_compress_info).text.toString()
        // Accepts text such as "2.1 MB -> 0.4 MB 1.7 MB smaller": the old size, the new size, then
        // the saving after one whitespace.
        assertTrue(sizes, Regex("[\\d.]+ \\w+ -> [\\d.]+ \\w+\\s[\\d.]+ \\w+ smaller").matches(sizes))
        // single() fails unless exactly one copy in the Compress folder starts with "report".
        val copy = File(Environment.getExternalStorageDirectory(), "Documents/ACE Scanner/Compress").listFiles()!!.single { it.name.startsWith("report") }
        result.findViewById<View>(R.id.btn_complete).performClick()
        idle()
        // The copy must open by its own path, given as "pdf_path".
        assertEquals(copy.path, shadowOf(app).nextStartedActivity.getStringExtra("pdf_path"))

        // the PDF's pages become a scanned document
        tap(search, "report", "report.pdf", "PDF to Images")
        val repo = FileDataRepo.getInstance(app)
        MainLooper.runUntil(20, Duration.ofMillis(200)) { repo.aiDocuments.any { it.displayName == "report.pdf" } }
        // listOf(2) means there is exactly one document named report.pdf, and it holds the PDF's
        // two pages.
        assertEquals(listOf(2), repo.aiDocuments.filter { it.displayName == "report.pdf" }.map { it.fileList.size })
    }
}
