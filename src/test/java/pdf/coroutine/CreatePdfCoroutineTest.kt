/*
 * Builds a PDF with CreatePdfCoroutine under Robolectric from two generated pictures and one path
 * with no file behind it. It then reads the result back with PDFBox to check the progress reports,
 * the page count and each page's orientation. The pictures live in a JUnit temporary folder that
 * is removed after the test.
 */
package pdf.coroutine

import android.app.Application
import app.pdf.ImageQuality
import callback.ProgressListener
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pdf.FileEntry
import pdf.FilterOption
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CreatePdfCoroutineTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Writes an all-black RGB PNG of the given pixel size and returns its absolute path. Its
     * width-to-height ratio is what the page turning below depends on.
     */
    private fun picture(name: String, width: Int, height: Int): String {
        val file = folder.newFile(name)
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file)
        return file.absolutePath
    }

    /** Scanned pages become one A4 page each, turned as the picture (AUTO); a missing picture is counted but adds no page. */
    @Test
    fun buildsOnePagePerPicture() = runBlocking {
        val tall = picture("tall.png", 60, 90)
        val wide = picture("wide.png", 90, 60)
        // Only the path is formed here; no file is ever written there.
        val missing = File(folder.root, "gone.png").absolutePath
        val out = File(folder.root, "out.pdf")
        val progress = ArrayList<Pair<Int, Int>>()
        val listener = object : ProgressListener {
            override fun onProgress(current: Int, max: Int) {
                progress.add(current to max)
            }
        }
        CreatePdfCoroutine(RuntimeEnvironment.getApplication(), ImageQuality.ORIGINAL, out.absolutePath,
            FileEntry.A4, arrayListOf(tall, missing, wide), listener, arrayListOf(tall),
            FilterOption.AUTO, false).run()

        // There is one report per input path, the missing one included, counted from 1 with the
        // input total as max.
        assertEquals(listOf(1 to 3, 2 to 3, 3 to 3), progress)
        assertTrue(out.isFile)
        Loader.loadPDF(out).use { doc ->
            assertEquals(2, doc.numberOfPages)
            val upright = doc.getPage(0).mediaBox
            // The tall 60x90 picture gives an upright A4 page of about 595 by 842 points, and the
            // 1-point tolerance absorbs rounding.
            assertEquals(595f, upright.width, 1f)
            assertEquals(842f, upright.height, 1f)
            val turned = doc.getPage(1).mediaBox
            // The wide 90x60 picture comes second in the output, because the missing path added no
            // page, and its A4 page has its sides swapped.
            assertEquals(842f, turned.width, 1f)
            assertEquals(595f, turned.height, 1f)
        }
    }
}
