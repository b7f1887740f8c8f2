package app.ai.filter

import android.app.Application
import app.crypto.ResponseDecoder
import app.net.ServerAddress
import app.ocr2.HttpClients
import app.removebg.listeners.HttpCallResumer
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import server.AiStandInServer
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import javax.imageio.ImageIO
import kotlin.coroutines.suspendCoroutine

/** One AI filter job (upload URL, upload, start, poll, download) against the local stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AiFilterServerJobTest {
    private lateinit var server: AiStandInServer
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = AiStandInServer(0).start()
        ServerAddress.base = server.base()
    }

    @After
    fun stopServer() = server.stop()

    private fun post(step: String, json: JSONObject): JSONObject {
        val body = FormBody.Builder().add("pkg", "test").add("data", ResponseDecoder.encode(context, json.toString())).build()
        val request = Request.Builder().url("${ServerAddress.base}/api/v2/image/$step").post(body).build()
        HttpClients.client.newCall(request).execute().use { response ->
            assertEquals(200, response.code)
            return JSONObject(ResponseDecoder.decode(context, response.body!!.string()))
        }
    }

    private fun luminanceRange(jpeg: ByteArray): Pair<Int, Int> {
        val img = ImageIO.read(ByteArrayInputStream(jpeg))
        var lo = 255; var hi = 0
        for (y in 0 until img.height) for (x in 0 until img.width) {
            val p = img.getRGB(x, y)
            val l = ((p shr 16 and 255) * 299 + (p shr 8 and 255) * 587 + (p and 255) * 114) / 1000
            lo = minOf(lo, l); hi = maxOf(hi, l)
        }
        return lo to hi
    }

    @Test
    fun aFlatGreyPageComesBackWithItsContrastStretched() = runBlocking {
        // A dull page: grey paper (170) with darker grey print (110).
        val page = BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until 80) for (x in 0 until 120) page.setRGB(x, y, if (y in 30..40 && x in 10..100) 0x6e6e6e else 0xaaaaaa)
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(page, "jpg", it) }.toByteArray()

        val upload = post("get_upload_url_by_unique_name", JSONObject().put("unique_name", "page1.jpg"))
        assertEquals(200, upload.getInt("code"))
        val data = upload.getJSONObject("data")
        val uploadUrl = URLDecoder.decode(data.getString("upload_url"), "UTF-8")

        val put = Request.Builder().url(uploadUrl).put(jpeg.toRequestBody("image/jpeg".toMediaType())).build()
        val uploaded = suspendCoroutine<Boolean> { PrimaryHttpClientHolder.getClient().newCall(put).enqueue(HttpCallResumer(it, 0)) }
        assertTrue(uploaded)

        val job = JSONObject().put("unique_name", "page1.jpg")
        for (key in listOf("buck", "pack", "area", "add", "oth")) job.put(key, data.getString(key))
        assertEquals(200, post("start_process", job).getInt("code"))

        var downloadUrl = ""
        repeat(100) {
            if (downloadUrl.isEmpty()) {
                downloadUrl = URLDecoder.decode(post("get_result", job).getJSONObject("data").getString("download_url"), "UTF-8")
                if (downloadUrl.isEmpty()) Thread.sleep(50)
            }
        }
        assertTrue("no result", downloadUrl.isNotEmpty())
        val result = SecondaryHttpClientHolder.client.newCall(Request.Builder().url(downloadUrl).get().build()).execute().use { it.body!!.bytes() }

        val (lo, hi) = luminanceRange(result)
        assertTrue("print should turn dark, was $lo", lo < 40)
        assertTrue("paper should turn white, was $hi", hi > 215)
    }
}
