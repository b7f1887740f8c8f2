/*
 * Each test starts an AiStandInServer and points ServerAddress.base at it. It then saves a small
 * inked page as a crop PNG and starts the request through CropCache, pumping the main looper until
 * the RetryCallback reports. runRequest copies that outcome into data.failed before the filter
 * from Logger2.createFilter is applied. The filter's bitmap is then compared with the file the
 * server wrote, or, when the server is down, with an AutoFilter run on the same page.
 */
package app.filter3

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import app.ai.filter.CropCache
import app.ai.filter.CropData
import app.ai.filter.RaiFilterData
import app.ai.filter.RetryCallback
import app.filter.FilterType
import app.filter2.AutoFilter
import app.log.Logger2
import app.net.ServerAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.AiStandInServer
import java.io.File
import java.io.FileOutputStream

/**
 * The filter screens' server filters (AI, handwriting, watermark) as they run them: the request is
 * started through CropCache and the page's group filter then shows the server's result, or, when
 * the request failed, falls back to the local filter.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AiFilterServerFallbackTest {
    /**
     * Replaced before every test, so no test reuses another's server.
     */
    private lateinit var server: AiStandInServer
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = AiStandInServer(0).start()
        // Points the app's server address at this test's server.
        ServerAddress.base = server.base()
    }

    @After
    fun stopServer() = server.stop()

    /** A light page with a band of blue ink, as a crop file; the request for [type] on it. */
    private fun request(type: FilterType, key: String): Pair<RaiFilterData, Bitmap> {
        val page = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888)
        page.eraseColor(Color.rgb(235, 235, 235))
        // The blue band covers rows 30 to 40 and columns 10 to 100, so the pixel (55, 35) checked
        // later lies inside the ink.
        for (y in 30..40) for (x in 10..100) page.setPixel(x, y, Color.rgb(30, 60, 200))
        // PNG at quality 100 is lossless, so the crop holds exactly the page drawn.
        val crop = File(context.cacheDir, "$key.png").also { f -> FileOutputStream(f).use { page.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // Four x,y pairs given as fractions of the image, (0,0), (1,0), (1,1) and (0,1), which
        // select the whole page.
        val corners = arrayListOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)
        // Deleted first so that a file left from an earlier run can't satisfy the exists check in
        // the fallback test.
        val out = File(context.filesDir, "$key.jpg").apply { delete() }
        return RaiFilterData(key, CropData(crop.path, crop.path, crop.path, corners, 0), type, out.path) to page
    }

    /** Starts the request as the page lists do and waits for its callback; true when it succeeded. */
    private fun runRequest(data: RaiFilterData): Boolean {
        // Stays null until either callback runs.
        var outcome: Boolean? = null
        CropCache.start(context, data, object : RetryCallback(false) {
            override fun onComplete(success: Boolean) { outcome = success }
            override fun onCancel() { outcome = false }
        })
        // The 20-second deadline bounds the wait. Idling the main looper runs callbacks posted
        // there, and the 20 ms sleep lets background work advance.
        val end = System.currentTimeMillis() + 20_000
        while (outcome == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // A failure, a cancel or a timeout (outcome still null) all mark the request as failed.
        data.failed = outcome != true
        return outcome == true
    }

    @Test
    fun eachServerFilterResultIsShownByThePagesFilter() {
        for (type in listOf(FilterType.AI, FilterType.NO, FilterType.NO_WATERMARK)) {
            val (data, page) = request(type, "page_${type.name}")
            assertTrue("$type request", runRequest(data))
            val filter = Logger2.createFilter(context, type)
            // applyBitmap suspends, so it is run to completion here.
            runBlocking { filter.applyBitmap(page, data) }
            val shown = filter.bitmap
            val saved = BitmapFactory.decodeFile(data.destPath)
            assertNotNull(shown)
            assertEquals(saved.width, shown!!.width)
            // The shown bitmap must match the saved result's width and its pixel inside the ink
            // band.
            assertEquals(saved.getPixel(55, 35), shown.getPixel(55, 35))
        }
        // Handwriting removal turned the blue ink into paper.
        val ink = BitmapFactory.decodeFile(File(context.filesDir, "page_NO.jpg").path).getPixel(55, 35)
        // The ink started at red 30, so red above 200 with blue under 245 means it was lightened
        // to paper; the hex in the message shows what was left.
        assertTrue("ink left: ${Integer.toHexString(ink)}", Color.blue(ink) < 245 && Color.red(ink) > 200)
    }

    @Test
    fun aFailedServerFilterFallsBackToTheLocalFilter() {
        // With the server stopped, the request can't succeed.
        server.stop()
        val (data, page) = request(FilterType.AI, "page_offline")
        assertFalse(runRequest(data))
        assertTrue(data.failed)
        assertFalse(File(data.destPath).exists())
        val filter = Logger2.createFilter(context, FilterType.AI)
        val auto = AutoFilter(context)
        // AutoFilter with null data gives the local result used as the reference.
        runBlocking { filter.applyBitmap(page, data); auto.applyBitmap(page, null) }
        val shown = filter.bitmap
        val local = auto.bitmap
        assertNotNull(shown)
        // sameAs compares the two bitmaps pixel by pixel.
        assertTrue("the local auto filter's result is shown", shown!!.sameAs(local))
    }
}
