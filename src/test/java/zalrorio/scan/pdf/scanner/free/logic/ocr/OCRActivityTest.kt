package zalrorio.scan.pdf.scanner.free.logic.ocr

import ai.folder.AiFile
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.filedata.AppSettings
import app.filedata.FileDataRepo
import app.imagecrop.OcrResult
import app.ocr.OcrLanguage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.AiStandInServer
import zalrorio.scan.pdf.scanner.free.R
import java.io.File
import java.io.FileOutputStream

/**
 * OCR of a page as a page's details open it (mode 4/5): by the server and on the device, the
 * language choice, and the proofread text saved with the page.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OCRActivityTest {
    private lateinit var server: AiStandInServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = testing.OnlineDevice.withServer(app)
    }

    @After
    fun tearDown() = server.stop()

    private fun waitFor(what: String, done: () -> Boolean) =
        assertTrue("timed out waiting for $what", testing.MainLooper.runUntil(15, null, done))

    /** Room refuses the main thread; the test's own reads and writes run on another. */
    private fun <T> offMain(block: () -> T): T {
        var result: Result<T>? = null
        Thread { result = runCatching(block) }.apply { start(); join() }
        return result!!.getOrThrow()
    }

    /** A stored page (raw.jpg) reading "HELLO 42", optionally with a recognised text already. */
    private fun storedPage(id: Long, text: String? = null): AiFile {
        val page = AiFile(id = id, dirPath = "uf/ocrdoc", fileName = "p$id", ocrResult = text?.let { OcrResult(detectText = it) })
        val bitmap = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        Canvas(bitmap).drawText("HELLO 42", 40f, 130f, Paint().apply { color = Color.BLACK; textSize = 90f; isAntiAlias = true })
        File(page.getRawPath(app)).apply { parentFile!!.mkdirs() }.let { f -> FileOutputStream(f).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) } }
        val repo = FileDataRepo.getInstance(app)
        offMain { repo.fileDao.insert(page) }
        repo.aiFiles.add(page)
        return page
    }

    private fun open(mode: Int, page: AiFile) = Robolectric.buildActivity(
        OCRActivity::class.java, Intent(app, OCRActivity::class.java).putExtra("a", mode).putExtra("d", page.id)
    ).setup().get()

    @Test
    fun aPageIsRecognisedByTheServerAndOnTheDevice() {
        for ((id, onDevice) in listOf(11L to false, 12L to true)) {
            if (onDevice) AppSettings.getInstance(app).setStateSupportLocalOcr(true)
            val activity = open(4, storedPage(id))
            // Both stand-ins hand the page to tesseract (README, .ci/run install it).
            waitFor("the text") { activity.resultTextView?.text?.isNotEmpty() == true }
            assertTrue(activity.resultTextView!!.text.toString().uppercase().contains("HELLO"))
            assertTrue(activity.currentAiFile!!.ocrResult!!.detectText!!.uppercase().contains("HELLO"))
        }
    }

    @Test
    fun chosenLanguagesAreSavedAndReturned() {
        val activity = Robolectric.buildActivity(SelectOCRLanActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(0, 0); list.layout(0, 0, 480, 4000)
        val picked = list.findViewHolderForAdapterPosition(1)!!.itemView
        picked.performClick()
        activity.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(578, shadowOf(activity).resultCode)
        val expected = OcrLanguage.values()[1]
        assertTrue(shadowOf(activity).resultIntent.getStringArrayListExtra("b")!!.contains(expected.name.lowercase()))
        assertTrue(AppSettings.getInstance(app).getOcrLanguageList().contains(expected))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aProofreadTextIsSavedWithThePage() {
        val page = storedPage(21, "HELL0 4Z")
        val activity = open(5, page)
        assertEquals("HELL0 4Z", activity.resultTextView!!.text.toString())
        activity.proofreadView!!.performClick()
        activity.resultTextView!!.setText("HELLO 42")
        activity.onBackPressed()
        waitFor("the page saved") { activity.isFinishing }
        waitFor("the row") { offMain { FileDataRepo.getInstance(app).fileDao.getAll() }.any { it.id == 21L && it.ocrResult?.manualText == "HELLO 42" } }
        // Export is for subscribers: a free user is sent to the subscription screen.
        activity.findViewById<View>(R.id.ocr_export).performClick()
        assertTrue(shadowOf(app).nextStartedActivity.component!!.className.contains("Subscribe"))
    }
}
