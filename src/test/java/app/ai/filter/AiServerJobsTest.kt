package app.ai.filter

import android.app.Application
import app.filter.FilterType
import app.net.ServerAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.AiStandInServer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The server filter jobs (AI filter, handwriting and watermark removal) run by their request tasks
 * against the local stand-in server: upload URL, upload, start, poll, download, saved at destPath.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AiServerJobsTest {
    private lateinit var server: AiStandInServer
    private val context get() = RuntimeEnvironment.getApplication()
    private val states = mutableListOf<TransferState>()
    private val listener = object : StateListener {
        override fun onStateChanged(state: TransferState) { states.add(state) }
    }

    @Before
    fun startServer() {
        server = AiStandInServer(0).start()
        ServerAddress.base = server.base()
    }

    @After
    fun stopServer() = server.stop()

    /** A 120x80 page of the given paper colour with a band of mark colour, as the crop file. */
    private fun pageJob(paper: Int, mark: Int): RaiFilterData {
        val page = BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until 80) for (x in 0 until 120) page.setRGB(x, y, if (y in 30..40 && x in 10..100) mark else paper)
        val crop = File(context.cacheDir, "crop.png").also { ImageIO.write(page, "png", it) }
        val corners = arrayListOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)
        return RaiFilterData("page1", CropData(crop.path, crop.path, crop.path, corners, 0), FilterType.ENHANCE, File(context.filesDir, "result.jpg").path)
    }

    private fun lum(p: Int) = ((p shr 16 and 255) * 299 + (p shr 8 and 255) * 587 + (p and 255) * 114) / 1000

    /** The brightness at the middle of the band, and the lowest and highest of the whole result. */
    private fun result(data: RaiFilterData): Triple<Int, Int, Int> {
        assertEquals(TransferState.Success, states.last())
        val img = ImageIO.read(File(data.destPath))
        var lo = 255; var hi = 0
        for (y in 0 until img.height) for (x in 0 until img.width) lum(img.getRGB(x, y)).let { lo = minOf(lo, it); hi = maxOf(hi, it) }
        return Triple(lum(img.getRGB(55, 35)), lo, hi)
    }

    @Test
    fun aiFilterStretchesADullPagesContrast() {
        val data = pageJob(paper = 0xaaaaaa, mark = 0x6e6e6e)
        AiFilterRequestTask(context, "ai1", data, "0", 20_000L, listener).run()
        val (_, lo, hi) = result(data)
        assertTrue("print should turn dark, was $lo", lo < 40)
        assertTrue("paper should turn white, was $hi", hi > 215)
    }

    @Test
    fun handwritingRemovalTurnsBlueInkIntoPaper() {
        val data = pageJob(paper = 0xf0f0f0, mark = 0x1e3cc8)
        HandWritingRequestTask(context, "hw1", data, "0", 20_000L, listener).run()
        val (band, _, _) = result(data)
        assertTrue("ink should be gone, was $band", band > 200)
    }

    @Test
    fun watermarkRemovalClearsLightGreyMarksButKeepsPrint() {
        val data = pageJob(paper = 0xf5f5f5, mark = 0xc8c8c8)
        val page = ImageIO.read(File(data.cropData.cropPath))
        for (x in 10..100) page.setRGB(x, 60, 0x202020) // a line of print
        ImageIO.write(page, "png", File(data.cropData.cropPath))
        RemoveWatermarkRequestTask(context, "wm1", data, "0", 20_000L, listener).run()
        val (band, lo, _) = result(data)
        assertTrue("mark should be gone, was $band", band > 230)
        assertTrue("print should stay, was $lo", lo < 80)
    }
}
