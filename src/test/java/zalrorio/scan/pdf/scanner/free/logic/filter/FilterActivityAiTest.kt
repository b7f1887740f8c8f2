package zalrorio.scan.pdf.scanner.free.logic.filter

import ai.folder.AiDocument
import ai.folder.AiFile
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.NetworkCapabilities
import android.os.Looper
import android.telephony.TelephonyManager
import app.ai.AiDocumentStore
import app.ai.file.createFilterCacheKey
import app.ai.filter.CropCache
import app.enums.DocumentType
import app.filter.FilterType
import app.iap.IapRepo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The filter screen's server filters (AI, handwriting and watermark removal) on a scanned page: the
 * page is sent to the server and its result saved with the page; when the server cannot be had, the page is shown with the local
 * filter and flagged for a retry.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FilterActivityAiTest {
    private lateinit var server: AiStandInServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = testing.OnlineDevice.withServer(app)
        // A phone in France, where the server filters are offered.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("fr")
        IapRepo.getInstance(app).setFirstVersion(0)
    }

    @After
    fun tearDown() = server.stop()

    // The screen's frames (the pages' rebinding) come as the clock moves on.
    private fun waitFor(what: String, done: () -> Boolean) =
        assertTrue("timed out waiting for $what", testing.MainLooper.runUntil(25, Duration.ofMillis(20), done))

    /** The scan under way: one dull grey page (raw and crop) with a darker band of print. */
    private fun scannedPage(id: Long): AiFile {
        val page = AiFile(id = id, dirPath = "uf/scan", fileName = "p$id")
        val bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(170, 170, 170))
        for (y in 50..60) for (x in 20..140) bitmap.setPixel(x, y, Color.rgb(110, 110, 110))
        for (path in listOf(page.getRawPath(app), page.getCropPath(app))) {
            File(path).apply { parentFile!!.mkdirs() }.let { f -> FileOutputStream(f).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) } }
        }
        AiDocumentStore.getInstance(app).currentDocument = AiDocument(documentId = id).apply { fileList = arrayListOf(page) }
        return page
    }

    /** Opens the filter screen on the page (to adjust it only) and, once it is shown, taps the filter [type] in its list. */
    private fun tapFilter(page: AiFile, type: FilterType = FilterType.AI): FilterActivity {
        val intent = Intent(app, FilterActivity::class.java).putExtra("a", DocumentType.TYPE_CREATE_NEW.name).putExtra("d", page.id).putExtra("only", true)
        val activity = Robolectric.buildActivity(FilterActivity::class.java, intent).setup().get()
        val pages = activity.pageAdapter!!
        waitFor("the page shown") { pages.adapterData.itemHolders.containsKey(page.getFullPath()) && !pages.state.loading }
        val ai = activity.filterListAdapter!!.items.first { it.type == type }
        assertTrue(activity.tryApplyFilter(false, ai, false) {})
        return activity
    }

    @Test
    fun serverFiltersAreMadeByTheServerOrFallBackToTheLocalFilter() {
        for ((id, type) in listOf(41L to FilterType.AI, 43L to FilterType.NO, 44L to FilterType.NO_WATERMARK)) {
            val page = scannedPage(id)
            val activity = tapFilter(page, type)
            waitFor("the server's $type page") { page.hasFilterOutput(activity, type) && activity.pageAdapter!!.state.loading.not() }
        }

        server.stop()
        val offline = scannedPage(42)
        val second = tapFilter(offline)
        val key = offline.createFilterCacheKey(FilterType.AI)
        waitFor("the failure") { CropCache.pending.contains(key) && second.pageAdapter!!.state.loading.not() }
        assertFalse(offline.hasFilterOutput(second, FilterType.AI))
    }

    /** Done with a server filter newly applied by a free user opens the filter plan page; closed unpaid, nothing is written. */
    @Test
    fun serverFilterWaitsForTheSubscriptionPage() {
        val page = scannedPage(45)
        val activity = tapFilter(page)
        activity.findViewById<android.view.View>(zalrorio.scan.pdf.scanner.free.R.id.filter_done).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val sub = shadowOf(activity).nextStartedActivityForResult
        assertEquals("filter_aiid", sub.intent.getStringExtra("ef_ds"))
        assertEquals(3, sub.intent.getIntExtra("st", 0))
        assertFalse(File(page.getFilterPath(app)).exists())

        shadowOf(activity).receiveResult(sub.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        assertFalse(activity.isProcessing)
        assertFalse(File(page.getFilterPath(app)).exists())
    }

    /** A negative purchase-setup count is a free first use: done saves the page with no page opened and counts the use. */
    @Test
    fun freeFirstUsePassesTheGate() {
        IapRepo.getInstance(app).setFirstVersion(-1)
        val page = scannedPage(46)
        val activity = tapFilter(page)
        waitFor("the server's page") { page.hasFilterOutput(activity, FilterType.AI) && !activity.pageAdapter!!.state.loading }
        activity.findViewById<android.view.View>(zalrorio.scan.pdf.scanner.free.R.id.filter_done).performClick()
        waitFor("the page saved") { activity.isFinishing }

        assertTrue(File(page.getFilterPath(app)).exists())
        assertEquals(null, shadowOf(activity).nextStartedActivityForResult)
        assertEquals(0, IapRepo.getInstance(app).getPurchaseSetupCount())
    }
}
