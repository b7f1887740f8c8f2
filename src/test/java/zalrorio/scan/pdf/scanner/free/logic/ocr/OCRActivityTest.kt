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
import org.junit.Assert.assertNull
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
import ai.folder.AiDocument
import android.content.ClipboardManager
import android.hardware.Camera
import app.enums.DocumentType
import app.presenter.SelectedPhotoAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import ocr.OcrProgressDialog
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import paywall.SubscribeBaseActivity
import testutil.DocStore
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity
import zalrorio.scan.pdf.scanner.free.logic.ca.shoot
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity
import zalrorio.scan.pdf.scanner.free.logic.file.ViewFileActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgPagesActivity
import zalrorio.scan.pdf.scanner.free.logic.result.ResultActivity
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsActivity
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsDevice
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsShareTxtActivity
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsShareTxtSelectPhotoActivity
import java.io.ByteArrayOutputStream
import java.time.Duration

/**
 * An invoice on the desk: "HELLO WORLD 42 / INVOICE 7781" drawn on a page, as the camera takes it.
 * The whole page, with desk around it, lies in the part of the picture that the capture keeps on
 * the test's screen (313..967 across, from the top down to 327 at least), so that the page's edges
 * give the crop's corners.
 */
@Implements(Camera::class)
class InvoiceCamera : ShadowCamera() {
    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        val photo = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888)
        photo.eraseColor(Color.DKGRAY)
        Canvas(photo).drawRect(345f, 30f, 935f, 300f, Paint().apply { color = Color.WHITE })
        drawInvoice(Canvas(photo), 400f, 120f, 48f)
        jpeg?.onPictureTaken(ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray(), null)
    }
}

/** The invoice's two lines, from ([x], [y]) in black at [size]. */
fun drawInvoice(canvas: Canvas, x: Float, y: Float, size: Float) {
    val ink = Paint().apply { color = Color.BLACK; textSize = size; isAntiAlias = true }
    canvas.drawText("HELLO WORLD 42", x, y, ink)
    canvas.drawText("INVOICE 7781", x, y + size * 1.6f, ink)
}

/**
 * OCR of a page as a page's details open it (mode 4/5): by the server and on the device, the
 * language choice, and the proofread text saved with the page.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [InvoiceCamera::class])
class OCRActivityTest {
    private lateinit var server: AiStandInServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = testing.OnlineDevice.withServer(app)
    }

    @After
    fun tearDown() {
        server.stop()
        DocStore.close()
    }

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

    /** Lets the app run, its clock moving, until [done] holds. */
    private fun settle(what: String, done: () -> Boolean) =
        assertTrue("timed out waiting for $what", testing.MainLooper.runUntil(30, Duration.ofMillis(250), done))

    /** A document of two pages as the camera leaves them: "Invoice-1" reads the invoice, "Invoice-2" is blank. */
    private fun invoice(): AiDocument {
        ToolsDevice.grantFiles(app)
        val pages = listOf(true, false).mapIndexed { i, text ->
            DocStore.capturedPage(app, "Invoice-${i + 1}", Color.WHITE).also { page ->
                val bitmap = Bitmap.createBitmap(900, 500, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
                if (text) drawInvoice(Canvas(bitmap), 60f, 160f, 70f)
                FileOutputStream(page.getRawPath(app)).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            }
        }
        val repo = FileDataRepo.getInstance(app)
        return runBlocking(Dispatchers.IO) { repo.createAiDocument(app, repo.rootFolder, pages, "Invoice") }
    }

    /** The main screen's tools, all of them: the tools screen. */
    private fun tools(): ToolsActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ToolsDevice.settle(1)
        shadowOf(app).clearNextStartedActivities()
        main.findViewById<View>(R.id.tv_home_tools_more).performClick()
        return Robolectric.buildActivity(ToolsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /** From the main screen: all tools, share as TXT, the only document and Next: its page list. */
    private fun pageList(): ToolsShareTxtSelectPhotoActivity {
        val tools = tools()
        tools.findViewById<View>(R.id.tools_share_txt).performClick()
        val documents = Robolectric.buildActivity(ToolsShareTxtActivity::class.java, shadowOf(tools).nextStartedActivity).setup().get()
        ToolsDevice.settle(1)
        documents.findViewById<RecyclerView>(R.id.id_CoInRvDocumentList).apply { measure(0, 0); layout(0, 0, 1000, 3000) }.getChildAt(0).performClick()
        documents.findViewById<View>(R.id.tv_compress).performClick()
        return Robolectric.buildActivity(ToolsShareTxtSelectPhotoActivity::class.java, shadowOf(documents).nextStartedActivity).setup().get()
    }

    /** Taps page [name] in the page list; the text screen it opens, once it shows the page's text. */
    private fun openPage(list: ToolsShareTxtSelectPhotoActivity, name: String): OCRActivity {
        val pages = list.findViewById<RecyclerView>(R.id.recycler_view).apply { measure(0, 0); layout(0, 0, 1000, 3000) }
        val index = (pages.adapter as SelectedPhotoAdapter).items.indexOfFirst { it.displayName == name }
        pages.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        settle("the text screen") { shadowOf(list).peekNextStartedActivity() != null }
        val text = Robolectric.buildActivity(OCRActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        settle("the page's text") { text.currentAiFile?.ocrResult?.detectText != null }
        return text
    }

    private fun shown(text: OCRActivity) = text.resultTextView!!.text.toString()

    /** Copy puts the page's text on the clipboard and opens no subscription page; Export still sends a free user there. */
    @Test
    fun copyPutsTheTextOnTheClipboardWhileExportStaysForSubscribers() {
        invoice()
        val text = openPage(pageList(), "Invoice-1")
        assertTrue(shown(text), shown(text).contains("INVOICE 7781"))
        shadowOf(app).clearNextStartedActivities()
        text.findViewById<View>(R.id.ocr_copy).performClick()
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(shown(text), app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
        text.findViewById<View>(R.id.ocr_export).performClick()
        assertTrue(SubscribeBaseActivity::class.java.isAssignableFrom(Class.forName(shadowOf(app).nextStartedActivity.component!!.className)))
    }

    /** A Proofread edit is saved with the page when the user leaves by the screen's back arrow. */
    @Test
    fun theBackArrowKeepsAProofreadEdit() {
        invoice()
        val text = openPage(pageList(), "Invoice-1")
        text.proofreadView!!.performClick()
        text.resultTextView!!.setText("HELLO WORLD 42 / INVOICE 7782")
        text.findViewById<View>(R.id.ocr_back).performClick()
        settle("the page saved") { offMain { FileDataRepo.getInstance(app).fileDao.getAll() }.any { it.displayName == "Invoice-1" && it.ocrResult?.manualText == "HELLO WORLD 42 / INVOICE 7782" } }
        assertTrue(text.isFinishing)
    }

    /** The same page tapped again shows the edit saved on it, not a new reading. */
    @Test
    fun aPageOpenedAgainShowsItsSavedText() {
        invoice()
        val list = pageList()
        val first = openPage(list, "Invoice-1")
        first.proofreadView!!.performClick()
        first.resultTextView!!.setText("Invoice 7781, paid")
        first.onBackPressed()
        settle("the page saved") { first.isFinishing }
        assertEquals("Invoice 7781, paid", shown(openPage(list, "Invoice-1")))
    }

    /** "Recognizing text..." closes once a page is read, the blank page too, and tapping a second page leaves none open. */
    @Test
    fun theRecognisingDialogClosesAfterEachPage() {
        invoice()
        val list = pageList()
        fun progress() = ShadowDialog.getShownDialogs().filterIsInstance<OcrProgressDialog>()
        for (name in listOf("Invoice-1", "Invoice-2")) {
            openPage(list, name)
            settle("the dialog closed after $name") { progress().none { it.isShowing } }
        }
    }

    /** Tools -> OCR from the main screen opens the camera in its OCR mode. */
    @Test
    fun theToolsOcrEntryOpensTheCameraInOcrMode() {
        DocStore.open(app)
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        val tools = tools()
        tools.findViewById<View>(R.id.tools_ocr).performClick()
        val camera = Robolectric.buildActivity(CaptureActivity::class.java, shadowOf(tools).nextStartedActivityForResult.intent).setup().get()
        settle("the cover") { camera.panelView.captureState.docType == DocumentType.TYPE_CREATE_NEW_OCR }
        assertEquals(DocumentType.TYPE_CREATE_NEW_OCR, camera.thisLogic.docType)
    }

    /**
     * The camera in OCR mode: the filter screen's tool reads the page and opens it on the text
     * screen as the camera's (mode 1); leaving it makes the OCR document with the page's text and
     * the filter screen closes.
     */
    @Test
    fun theCamerasOcrPageOpensOnTheTextScreenAndBecomesADocument() {
        DocStore.open(app)
        val camera = shoot(DocumentType.TYPE_CREATE_NEW_OCR.value)
        camera.findViewById<View>(R.id.ca_done).performClick()
        settle("the crop screen") { shadowOf(camera).peekNextStartedActivityForResult() != null }
        val crop = Robolectric.buildActivity(CutActivity::class.java, shadowOf(camera).nextStartedActivityForResult.intent).setup().get()
        shadowOf(app).clearNextStartedActivities()
        crop.findViewById<View>(R.id.done).performClick()
        settle("the filter screen") { shadowOf(crop).peekNextStartedActivity() != null }
        val filter = Robolectric.buildActivity(FilterActivity::class.java, shadowOf(crop).nextStartedActivity).setup().get()
        while (shadowOf(filter).nextStartedActivityForResult != null) continue
        filter.findViewById<View>(R.id.filter_tool).performClick()
        settle("the text screen") { shadowOf(filter).peekNextStartedActivityForResult() != null }
        val started = shadowOf(filter).nextStartedActivityForResult
        assertEquals(1, started.intent.getIntExtra("a", 0))
        val text = Robolectric.buildActivity(OCRActivity::class.java, started.intent).setup().get()
        assertTrue(shown(text), shown(text).contains("INVOICE 7781"))
        text.findViewById<View>(R.id.ocr_back).performClick()
        settle("the document") { text.isFinishing }
        assertEquals(311, shadowOf(text).resultCode)
        val pages = offMain { FileDataRepo.getInstance(app).fileDao.getAll() }
        assertTrue(pages.single().ocrResult!!.detectText!!.contains("INVOICE 7781"))
        assertEquals("ocr", offMain { FileDataRepo.getInstance(app).documentDao.getAll() }.single().documentType)
        shadowOf(filter).receiveResult(started.intent, 311, null)
        assertTrue(filter.isFinishing)
    }

    /** The result screen's text recognition opens the page screen ("oft" 11), which opens its page on the text screen; erase (12) opens the erase screen. */
    @Test
    fun theResultScreensOcrAndEraseReachTheirScreens() {
        val doc = invoice()
        fun pageScreen(entry: Int): ViewFileActivity {
            val result = Robolectric.buildActivity(ResultActivity::class.java, Intent(app, ResultActivity::class.java).putExtra("b", doc.documentId)).setup().get()
            result.findViewById<View>(entry).performClick()
            return Robolectric.buildActivity(ViewFileActivity::class.java, shadowOf(result).nextStartedActivityForResult.intent).setup().get()
        }
        val pages = pageScreen(R.id.ll_ocr)
        val text = Robolectric.buildActivity(OCRActivity::class.java, shadowOf(pages).nextStartedActivityForResult.intent).setup().get()
        settle("the page's text") { shown(text).isNotEmpty() }
        assertTrue(shown(text), shown(text).contains("INVOICE 7781"))
        val erase = shadowOf(pageScreen(R.id.ll_erase)).nextStartedActivityForResult.intent
        assertEquals(RemoveBgPagesActivity::class.java.name, erase.component!!.className)
        assertEquals(doc.documentId, erase.getLongExtra("b", -1))
    }
}
