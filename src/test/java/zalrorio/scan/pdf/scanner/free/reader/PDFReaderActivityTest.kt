/*
 * Tests the PDF reader with PDFs that pdfbox writes into the app's external files folder. It
 * covers page counts, zoom and jumps, a broken file, a password-locked file, files sent from other
 * apps through the splash and main screens, a copy that fails, renaming with save and share, a
 * save that fails, and ink drawn on a page. Most tests open the reader as callers do, calling
 * PDFReaderActivity.start on a plain activity and building the intent it started. Loading does not
 * finish at once, so waitFor runs the main looper until a condition holds and then idles a little
 * longer. FileProvider's static cache is emptied before each test, and DocStore closes singletons
 * after it.
 */
package zalrorio.scan.pdf.scanner.free.reader

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.dialog6.PasswordDialog
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.encryption.AccessPermission
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsDevice
import zalrorio.scan.pdf.scanner.free.splash.FileReaderSplashActivity
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PDFReaderActivityTest {

    /** FileProvider keeps the first test's app folders; each test has its own. */
    @Before
    fun forgetSharedRoots() {
        // sCache is a private static map, so it is reached by reflection; clear() drops every
        // cached authority and its roots.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(androidx.core.content.FileProvider::class.java, "sCache").clear()
    }

    /** The main screen of the import test leaves the app's singletons holding its context. */
    @org.junit.After
    fun forgetSingletons() = testutil.DocStore.close()

    /**
     * Each page is A4 with "Page n" in 24-point Helvetica, where n runs from 1. A given password
     * serves as both owner and user password, with default permissions. Files go into a docs
     * folder under the external files dir, which is created when missing, and a file of the same
     * name is overwritten.
     */
    private fun samplePdf(name: String = "sample.pdf", pages: Int = 3, password: String? = null): File {
        val dir = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "docs").apply { mkdirs() }
        val file = File(dir, name)
        PDDocument().use { doc ->
            repeat(pages) { i ->
                val page = PDPage(PDRectangle.A4)
                doc.addPage(page)
                PDPageContentStream(doc, page).use {
                    it.beginText()
                    it.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 24f)
                    // PDF coordinates start at the bottom left, so y 760 on a page about 842
                    // points tall puts the line near the top.
                    it.newLineAtOffset(50f, 760f)
                    it.showText("Page ${i + 1}")
                    it.endText()
                }
            }
            if (password != null) doc.protect(StandardProtectionPolicy(password, password, AccessPermission()))
            doc.save(file)
        }
        return file
    }

    /**
     * Runs the main looper in 100 ms turns, at most ten of them, and then always idles 300 ms more
     * so that work posted after the condition turned true also runs. The result of runUntil is not
     * checked, so a condition that never holds fails at the test's next assertion, not here.
     */
    private fun waitFor(what: () -> Boolean) {
        testing.MainLooper.runUntil(10, Duration.ofMillis(100), what)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    /** Opens [file] in the reader as the files tab's callers do, through PDFReaderActivity.start. */
    private fun openReader(file: File): PDFReaderActivity {
        // A plain activity is enough as a caller; only the intent it starts is needed.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        PDFReaderActivity.start(caller, null, file.path, 0)
        val intent = shadowOf(caller).nextStartedActivity
        val reader = Robolectric.buildActivity(PDFReaderActivity::class.java, intent).setup().get()
        return reader
    }

    @Test
    fun readsPagesZoomsAndJumpsToAPage() {
        val reader = openReader(samplePdf())
        // The reader view exists only once the document has loaded.
        waitFor { reader.readerView != null }
        val view = reader.readerView!!
        assertEquals("3", reader.findViewById<TextView>(R.id.tv_page_count).text.toString())
        // The page labels are one-based: 3 pages in all, with the first shown.
        assertEquals("1", reader.findViewById<TextView>(R.id.tv_page_num).text.toString())

        val now = SystemClock.uptimeMillis()
        // One ACTION_DOWN event at 100,100 is passed straight to onDoubleTap; a second of idling
        // lets the zoom settle at scale 2 within 0.01.
        view.onDoubleTap(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(2f, view.scale, 0.01f)

        // Index 2 is the third page; the one-based label therefore reads 3.
        view.setDisplayedViewIndex(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, view.displayedViewIndex)
        assertEquals("3", reader.findViewById<TextView>(R.id.tv_page_num).text.toString())
    }

    /** A file that is gone or not a PDF gets the error sheet, and closing it leaves the reader. */
    @Test
    fun aFileThatCannotBeOpenedShowsTheErrorAndCloses() {
        // The broken file sits beside a sample PDF so that its folder exists; its contents are
        // plain text.
        val broken = File(samplePdf().parentFile, "broken.pdf").apply { writeText("not a pdf") }
        val reader = openReader(broken)
        waitFor { ShadowDialog.getLatestDialog() is dialog.FileErrorDialog }
        // A failed open must leave no reader view.
        assertNull(reader.readerView)
        val error = ShadowDialog.getLatestDialog() as AlertDialog
        // The error dialog's positive button is what closes the reader.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(reader.isFinishing)
    }

    @Test
    fun aProtectedPdfOpensOnlyWithItsPassword() {
        val reader = openReader(samplePdf("locked.pdf", password = "s3cret"))
        waitFor { ShadowDialog.getLatestDialog() is PasswordDialog }
        val dialog = ShadowDialog.getLatestDialog() as PasswordDialog
        // The error line starts INVISIBLE, keeping its space, and becomes VISIBLE with the message
        // after a wrong password.
        assertEquals(View.INVISIBLE, dialog.errorView!!.visibility)

        dialog.passwordInput!!.setText("wrong")
        dialog.confirmButton!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, dialog.errorView!!.visibility)
        assertEquals("The password is not correct.", dialog.errorView!!.text.toString())
        // After the wrong password the document is still not loaded.
        assertNull(reader.readerView)

        dialog.passwordInput!!.setText("s3cret")
        // SystemClock.sleep moves Robolectric's clock on by 700 ms before the second confirm.
        SystemClock.sleep(700)
        dialog.confirmButton!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(reader.readerView != null)
        assertEquals("3", reader.findViewById<TextView>(R.id.tv_page_count).text.toString())
        // With the right password the pages load and the dialog closes.
        assertFalse(dialog.isShowing)
    }

    /**
     * Another app opens a PDF with the app (VIEW, a file) or shares one (SEND, a content Uri): the
     * document entry imports it, the main screen hands it to the reader, which shows its pages.
     * Word files, which the reader cannot open, are not offered to the app.
     */
    @Test
    fun aPdfFromAnotherAppOpensInTheReader() {
        val app = RuntimeEnvironment.getApplication()
        ToolsDevice.grantFiles(app)
        // The authority the FileProvider is registered under in this test.
        val authority = app.packageName + ".provider"
        // A FileProvider is registered under that authority with grants allowed, so the SEND case
        // can pass a content Uri that the app can read back.
        Robolectric.buildContentProvider(androidx.core.content.FileProvider::class.java)
            .create(android.content.pm.ProviderInfo().apply { this.authority = authority; grantUriPermissions = true })
        val shared = androidx.core.content.FileProvider.getUriForFile(app, authority, samplePdf("shared.pdf", pages = 4))
        // Each intent is paired with the page count the reader must then show: 2 for the VIEW of a
        // file Uri and 4 for the SEND of a content Uri.
        val intents = listOf(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(samplePdf("letter.pdf", pages = 2)), "application/pdf") to "2",
            Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, shared) to "4")
        // For each Word file, a VIEW intent with the Word MIME type must resolve to no activity of
        // the app; the file name is the assertion message.
        for (name in listOf("letter.docx", "report.docx")) {
            val docx = File(app.filesDir, name).also { f -> XWPFDocument().use { d -> d.createParagraph().createRun().setText(name); f.outputStream().use(d::write) } }
            val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(docx), "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
            assertEquals(name, emptyList<Any>(), app.packageManager.queryIntentActivities(view, 0))
        }
        for ((intent, pages) in intents) {
            // The other app's intent reaches the splash through the manifest's filters.
            val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
            assertEquals(FileReaderSplashActivity::class.java.name, target.name)
            // The resolved splash class is set on the intent, so the splash is built with the
            // intent as the other app sent it, now naming that class.
            Robolectric.buildActivity(FileReaderSplashActivity::class.java, intent.setClassName(app, target.name)).setup()
            val main = next(MainActivity::class.java)
            // The main screen is built from the intent the splash started; it then starts the
            // reader for the imported file.
            Robolectric.buildActivity(MainActivity::class.java, main).setup()
            val reader = Robolectric.buildActivity(PDFReaderActivity::class.java, next(PDFReaderActivity::class.java)).setup().get()
            waitFor { reader.readerView != null }
            assertEquals(pages, reader.findViewById<TextView>(R.id.tv_page_count).text.toString())
        }
    }

    /** Another app's file whose copy fails while the reader waits for it: the file error shows, and no document is added. */
    @Test
    fun aCopyThatFailsWhileTheReaderWaitsShowsTheErrorAndAddsNothing() {
        val app = RuntimeEnvironment.getApplication()
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("emulated")
        val broken = Uri.parse("content://downloads/broken.pdf")
        val opened = java.util.concurrent.CountDownLatch(1)
        // Reading blocks on the latch and then throws an IOException, so the copy fails only after
        // the reader is built and the row count has been taken.
        shadowOf(app.contentResolver).registerInputStreamSupplier(broken) {
            object : java.io.InputStream() {
                override fun read(): Int { opened.await(); throw java.io.IOException("gone") }
            }
        }
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(broken, "application/pdf")
        Robolectric.buildActivity(FileReaderSplashActivity::class.java, view.setClass(app, FileReaderSplashActivity::class.java)).setup()
        Robolectric.buildActivity(MainActivity::class.java, next(MainActivity::class.java)).setup()
        val reader = Robolectric.buildActivity(PDFReaderActivity::class.java, next(PDFReaderActivity::class.java)).setup().get()
        val documents = zalrorio.scan.pdf.scanner.free.data.db.PDFFileDatabase.getInstance(app).openHelper.readableDatabase
        // Counts the rows of pdf_file_tb before the copy is allowed to fail.
        val before = documents.query("SELECT * FROM pdf_file_tb").use { it.count }
        // Releases the blocked read, which then throws.
        opened.countDown()
        waitFor { ShadowDialog.getLatestDialog() is dialog.FileErrorDialog }
        assertTrue(ShadowDialog.getLatestDialog() is dialog.FileErrorDialog)
        // After the failure the reader must no longer report that it is loading.
        assertFalse(reader.isLoading)
        // The row count must be unchanged, meaning the failed copy added no document.
        assertEquals(before, documents.query("SELECT * FROM pdf_file_tb").use { it.count })
    }

    /** The next screen of [screen]'s kind that the app starts, waiting for it as a user does. */
    private fun next(screen: Class<*>): Intent {
        // Each turn takes the next started screen off the queue, so other started screens are
        // consumed and dropped. If the wanted one never comes, the last polled value is returned,
        // and the !! throws when that value is null.
        var started: Intent? = null
        waitFor {
            started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            started?.component?.className == screen.name
        }
        return started!!
    }

    @Test
    fun renamesTheFileOnSaveAndSharesIt() {
        val file = samplePdf("report.pdf")
        val reader = openReader(file)
        waitFor { reader.readerView != null }

        reader.findViewById<View>(R.id.btn_rename_pdf).performClick()
        val rename = ShadowDialog.getLatestDialog() as AlertDialog
        (shadowOf(rename).view as EditText).setText("renamed")
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A pending rename is an unsaved edit, so the Save button shows.
        assertEquals(View.VISIBLE, reader.findViewById<View>(R.id.btn_save_pdf).visibility)

        reader.findViewById<View>(R.id.btn_save_pdf).performClick()
        // The file is expected in the same folder under the new name, with .pdf added.
        val renamed = File(file.parentFile, "renamed.pdf")
        waitFor { !reader.isSaving }
        assertTrue(renamed.isFile)
        // The old file must be gone, so the save moves the file rather than copying it.
        assertFalse(file.exists())

        reader.findViewById<View>(R.id.btn_share_pdf).performClick()
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val share = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The share may come wrapped in a chooser; either way the inner intent must be a SEND.
        val sent = if (share.action == Intent.ACTION_CHOOSER) share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! else share
        assertEquals(Intent.ACTION_SEND, sent.action)
    }

    /** A save that cannot be done (the file's folder was deleted meanwhile) is not shown as done: Save stays. */
    @Test
    fun aSaveThatFailsLeavesTheEditsUnsaved() {
        val file = samplePdf("report.pdf")
        val reader = openReader(file)
        waitFor { reader.readerView != null }
        reader.findViewById<View>(R.id.btn_rename_pdf).performClick()
        val rename = ShadowDialog.getLatestDialog() as AlertDialog
        (shadowOf(rename).view as EditText).setText("renamed")
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Removing the folder, the file with it, before saving makes the save fail.
        file.parentFile!!.deleteRecursively()
        reader.findViewById<View>(R.id.btn_save_pdf).performClick()
        waitFor { !reader.isSaving }
        // Save still showing means the edits are still counted as unsaved.
        assertEquals(View.VISIBLE, reader.findViewById<View>(R.id.btn_save_pdf).visibility)
    }

    @Test
    fun doodlesOnAPageAndSavesTheInkIntoTheFile() {
        val file = samplePdf("notes.pdf", pages = 1)
        val reader = openReader(file)
        waitFor { reader.readerView != null }
        val view = reader.readerView!!
        reader.findViewById<View>(R.id.btn_edit_pdf).performClick()
        // The first PDFPageView among the reader view's children is the single page drawn on.
        val page = (0 until view.childCount).map { view.getChildAt(it) }.first { it is lib.zj.pdfeditor.PDFPageView }
        // Starts the stroke a quarter of the way into the page on each axis, so it lies inside the
        // page.
        val x = page.left + page.width / 4f
        val y = page.top + page.height / 4f
        val t = SystemClock.uptimeMillis()
        // Down, move, then up over 100 ms draw a stroke that ends 80 by 60 pixels from its start.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 40f, y + 30f, 0))
        view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 80f, y + 60f, 0))
        assertTrue(reader.hasUnsavedDrawing())

        // Confirming the edit toolbar turns the stroke into an edit; the test waits until Save
        // shows before pressing it.
        reader.findViewById<View>(R.id.pdf_toolbar_edit_ok).performClick()
        waitFor { reader.findViewById<View>(R.id.btn_save_pdf).visibility == View.VISIBLE }
        reader.findViewById<View>(R.id.btn_save_pdf).performClick()
        waitFor { !reader.isSaving }

        Loader.loadPDF(file).use { doc ->
            assertEquals(1, doc.numberOfPages)
            // The single page must carry exactly one annotation, of subtype Ink.
            assertEquals(listOf("Ink"), doc.getPage(0).annotations.map { it.subtype })
        }
    }
}
