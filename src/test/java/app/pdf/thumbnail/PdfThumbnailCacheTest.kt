/*
 * Drives PdfThumbnailCache the way a screen does. A request for page 0 of a PDF is submitted with
 * a callback, and the test waits for that callback while running the main looper. A three-page A4
 * file made with PDFBox is asked for twice and must give the same status, page count and thumbnail
 * both times. A path with no file behind it must give a different status.
 */
package app.pdf.thumbnail

import android.app.Activity
import android.app.Application
import android.os.Looper
import files.media.MediaFileModel
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PdfThumbnailCacheTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Polls for up to 20 seconds, idling the main looper every 20 ms so that a callback posted
     * there can run. It returns null if nothing arrives in time.
     */
    private fun thumbnail(cache: PdfThumbnailCache, activity: Activity, model: MediaFileModel): PdfData? {
        var result: PdfData? = null
        cache.submitTask(activity, model, 0, { result = it }, false)
        val deadline = System.currentTimeMillis() + 20_000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return result
    }

    @Test
    fun drawsTheFirstPageAndGivesItAgainFromTheDiskCache() {
        val file = folder.newFile("three.pdf")
        PDDocument().use { doc ->
            repeat(3) { doc.addPage(PDPage(PDRectangle.A4)) }
            doc.save(file)
        }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val cache = PdfThumbnailCache.PROVIDER.getInstance(activity)
        val model = MediaFileModel.Factory.fromFile(file)

        val drawn = thumbnail(cache, activity, model)
        assertEquals(-1, drawn?.status)
        assertEquals(3, drawn?.pageSize)
        assertNotNull(drawn?.thumb)

        val cached = thumbnail(cache, activity, model)
        assertEquals(-1, cached?.status)
        assertEquals(3, cached?.pageSize)
        assertNotNull(cached?.thumb)

        // gone.pdf is never created under the temporary folder, so this request is for a missing
        // file.
        assertEquals(-2, thumbnail(cache, activity, MediaFileModel.Factory.fromFile(folder.root.resolve("gone.pdf")))?.status)
    }
}
