package zalrorio.scan.pdf.scanner.free.splash

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.net.Uri
import android.view.View
import app.media2.MediaImportManager
import fileimport.ImportState
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import app.filedata.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.splash.tools.ToolsGuideActivity
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Opens [intent]'s screen and waits as a user does. */
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().get().also { idle(15) }

    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle(1)
    }

    private fun launcher(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    private fun nextScreen(): Intent = shadowOf(app).nextStartedActivity!!

    /** A first run: the launcher, the language selection (OK), the three guide pages, the tools pick, the main screen. */
    @Test
    fun firstRunLeadsThroughLanguageAndGuideToMain() {
        // A fresh install: the settings singleton outlives Robolectric's reset between tests.
        AppSettings.getInstance(app).setShowGuide(true)
        assertEquals(SplashActivity::class.java.name, launcher().component!!.className)
        open(launcher())
        val language = open(nextScreen())
        assertEquals(LanSelectActivity::class.java, language.javaClass)
        tap(language, R.id.btn_language_ok)
        val guide = open(nextScreen())
        assertEquals(GuideActivity::class.java, guide.javaClass)
        repeat(3) { tap(guide, R.id.guide_next) }
        val tools = open(nextScreen())
        assertEquals(ToolsGuideActivity::class.java, tools.javaClass)
        tap(tools, R.id.tv_tools_next)
        val main = nextScreen()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(2, main.getIntExtra("ri_st", 0))
        assertFalse(open(main).isFinishing)
    }

    /** Once the guide is done, the next start goes from the launcher to the main screen. */
    @Test
    fun laterRunLeadsToMain() {
        val tools = open(Intent(app, ToolsGuideActivity::class.java))
        tap(tools, R.id.tv_tools_next)
        assertEquals(MainActivity::class.java.name, nextScreen().component!!.className)

        open(launcher())
        val main = nextScreen()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(0, main.getIntExtra("ri_st", 1))
        assertFalse(main.getBooleanExtra("rb_isfi", true))
    }

    /**
     * Another app opens a PDF with the app: the VIEW intent reaches the document entry that the
     * manifest matches to PDFs, which imports the file and hands over to the main screen as a file import.
     */
    @Test
    fun documentFromAnotherAppIsImportedAndHandedToMain() {
        ShadowEnvironment.addExternalDir("emulated") // a device's primary storage, which Robolectric leaves out
        val pdf = File(app.filesDir, "letter.pdf")
        PDDocument().use { it.addPage(PDPage()); it.addPage(PDPage()); it.save(pdf) }
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf")
        val entries = app.packageManager.queryIntentActivities(view, 0).map { it.activityInfo.name }
        assertTrue(entries.toString(), FileReaderSplashActivity::class.java.name in entries)

        open(Intent(view).setClass(app, FileReaderSplashActivity::class.java))
        val main = nextScreen()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("rb_isfi", false))
        runBlocking { MediaImportManager.importJob?.join() }
        assertEquals(2, Loader.loadPDF(File(ImportState.filePath)).use { it.numberOfPages })
    }

    /** A second PDF opened while the first is still coming in: the first copy stops, and the second is handed on. */
    @Test
    fun secondDocumentOpenedDuringACopyIsTheOneHandedOn() {
        ShadowEnvironment.addExternalDir("emulated")
        val slow = Uri.parse("content://downloads/slow.pdf")
        val arrived = java.util.concurrent.CountDownLatch(1)
        shadowOf(app.contentResolver).registerInputStreamSupplier(slow) {
            object : java.io.ByteArrayInputStream(ByteArray(8192)) {
                override fun read(b: ByteArray, off: Int, len: Int): Int { arrived.await(); return super.read(b, off, len) }
            }
        }
        open(Intent(Intent.ACTION_VIEW).setDataAndType(slow, "application/pdf").setClass(app, FileReaderSplashActivity::class.java))
        val first = MediaImportManager.importJob!!
        val pdf = File(app.filesDir, "letter.pdf")
        PDDocument().use { it.addPage(PDPage()); it.addPage(PDPage()); it.save(pdf) }
        open(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf").setClass(app, FileReaderSplashActivity::class.java))
        val second = MediaImportManager.importJob!!
        testing.MainLooper.runUntil(10) { second.isCompleted }
        arrived.countDown()
        testing.MainLooper.runUntil(10) { first.isCompleted }
        assertFalse(ImportState.isContentUri)
        assertEquals(2, Loader.loadPDF(File(ImportState.filePath)).use { it.numberOfPages })
    }
}
