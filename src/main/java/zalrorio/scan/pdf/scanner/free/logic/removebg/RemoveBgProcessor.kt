/*
 * Runs one background-removal job against the removebg server and returns a refined mask bitmap.
 * load writes the source and mask as JPEGs to a temp folder, asks get_2_up_url_by_uni_name for two
 * upload URLs (which also fills requestParams), and PUTs both files. It then calls start_process,
 * polls get_result until it names the result URLs, downloads the first one and refines it through
 * refineMask. Each server API call goes through postJson, which encodes the JSON, wraps it in a
 * form of device fields and enqueues it; listeners such as UploadUrlListener and
 * RemoveBgResultListener resume the suspended caller. requestParams and attemptCount are shared
 * across these steps, so fetchResultUrls must finish before startProcess or fetchResult read
 * requestParams.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import app.net.ServerAddress
import ai.folder.AiFile
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.util.Size
import app.ai.filter.PrimaryHttpClientHolder
import app.ai.filter.SecondaryHttpClientHolder
import app.pack.MonotonicClock
import app.image.BitmapProcessor
import app.logging.Logger2
import app.removebg.listeners.HttpCallResumer as HttpCallback
import app.crypto.ResponseDecoder as ApiCrypto
import app.text.StringUtils
import imaging.refineMaskBlock
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.TimeZone
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class RemoveBgProcessor(
    val appContext: Context,
    val requestId: String,
    internal val aiFile: AiFile
) : ImageLoader.TaskLoader<RemoveBgProcessor.ProcessInput, RemoveBgProcessor.RemoveBgResult>, BgRemoveTask {

    override val id: String get() = requestId

    var state = 0
    internal var attemptCount = 0
    var pollCount = 0
    var maxPolls = 0
    /**
     * Server-side names of the uploaded pair, set in load to the temp file names once both uploads
     * finish.
     */
    private var uniqueNames: Pair<String, String> = Pair("", "")

    /**
     * Working folder for the JPEGs and the result PNG. Files are named by requestId, so jobs with
     * different ids do not overwrite each other's files.
     */
    internal val tempDirPath = appContext.cacheDir.absolutePath + "/removeTemp"
    /**
     * asyncClient serves enqueued calls (API posts and uploads); syncClient is used with a
     * blocking execute() in downloadToFile.
     */
    private val asyncClient = PrimaryHttpClientHolder.client
    private val syncClient = SecondaryHttpClientHolder.client
    private val MODE_TYPE = 1
    /**
     * Filled by UploadUrlListener from the upload-URL reply and echoed back in the start_process
     * and get_result requests.
     */
    internal val requestParams = RequestParams()

    /** The result's download URLs (removed picture, its mask), once get_result named them. */
    var resultUrls: Pair<String, String> = Pair("", "")
    /** Failed runs since the last success, and how many of them timed out polling. */
    var failCount = 0
    var queryTimeoutCount = 0

    override suspend fun load(
        input: ProcessInput
    ): RemoveBgResult = withContext(Dispatchers.IO) {
        val sourceBmp = input.imageBitmap ?: throw IllegalArgumentException("image bitmap is null")
        val maskBmp = input.maskBitmap ?: throw IllegalArgumentException("mask bitmap is null")
        // Without a requested size, the source's own dimensions are sent; for example, a 1080x1440
        // bitmap sends width 1080 and height 1440.
        val size = input.size ?: Size(sourceBmp.width, sourceBmp.height)
        val tempDir = File(tempDirPath)
        tempDir.mkdirs()
        val sourceFile = File(tempDir, "${requestId}_source.jpg")
        val maskFile = File(tempDir, "${requestId}_mask.jpg")
        // Both images are stored as JPEG at quality 90, matching the image/jpeg type that
        // uploadToS3 declares.
        FileOutputStream(sourceFile).use { sourceBmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        FileOutputStream(maskFile).use { maskBmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }

        // This must run first, because the reply supplies the upload URLs and fills requestParams,
        // which startProcess and pollResult send back.
        val uploadUrls = fetchResultUrls(sourceFile, maskFile, requestParams)
        uploadToS3(uploadUrls.first, sourceFile)
        uploadToS3(uploadUrls.second, maskFile)
        // The job is identified by these file names, the same ones sent to
        // get_2_up_url_by_uni_name.
        uniqueNames = Pair(sourceFile.name, maskFile.name)
        startProcess(uniqueNames, size, requestParams)

        // With attemptCount at zero, pollResult queries once immediately, before its first delay.
        resetAttemptCount()
        val result = pollResult(uniqueNames, requestParams)
        val resultFile = File(tempDir, "${requestId}_result.png")
        // result.first is urls[1] of the get_result reply; it is downloaded and decoded as the
        // mask that refineMask receives.
        downloadToFile(result.first, resultFile)
        val resultMask = BitmapFactory.decodeFile(resultFile.absolutePath)
            ?: throw IOException("decode result error")
        val cutedRect = Rect()
        // roundOut widens the rectangle to whole pixels, so the cut area never shrinks; for
        // example, left 1.2 and right 3.7 become 1 and 4.
        result.third.roundOut(cutedRect)
        // maskUrl and sourceUrl carry the two get_result URLs in that order.
        RemoveBgResult(refineMask(resultMask, sourceBmp, cutedRect), result.first, result.second)
    }

    class RemoveBgResult(
        val maskBitmap: Bitmap,
        val maskUrl: String,
        val sourceUrl: String
    ) : BgRemoveTask.Result

    /**
     * Filled by the caller; load rejects it when imageBitmap or maskBitmap is null, while size is
     * optional.
     */
    class ProcessInput {
        var maskBitmap: Bitmap? = null
        var imageBitmap: Bitmap? = null
        var size: Size? = null
        var name: String? = null
        val sourceBitmap: Bitmap get() = imageBitmap ?: throw IllegalArgumentException("image bitmap is null")
    }

    /**
     * Runs a blocking GET on syncClient inside the coroutine, so it occupies the caller's thread
     * (Dispatchers.IO in load). It resumes true only when the written file exists and is
     * non-empty. A failed HTTP status or a missing body throws inside use and reaches the outer
     * catch with its code, while write errors are replaced by a generic IOException.
     */
    internal suspend fun downloadToFile(url: String, file: File): Boolean =
        suspendCancellableCoroutine { cont ->
            try {
                val client = syncClient
                val request = Request.Builder().url(url).get().build()
                val response = client.newCall(request).execute()
                response.use {
                    val bodyStream = it.body
                    if (!it.isSuccessful || bodyStream == null)
                        throw IOException("Unexpected DownloadFromS3 code " + it.code)
                    try {
                        bodyStream.use { body ->
                            FileOutputStream(file).use { fos ->
                                fos.write(body.bytes())
                                fos.flush()
                            }
                        }
                        if (file.exists() && file.length() > 0L) {
                            cont.resume(true)
                        } else {
                            cont.resumeWithException(IOException("download result error null"))
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        cont.resumeWithException(IOException("download result error"))
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                cont.resumeWithException(e)
            }
        }

    /**
     * Runs refineMaskBlock on Dispatchers.IO with the whole-pixel cut rectangle from get_result.
     */
    internal suspend fun refineMask(
        mask: Bitmap,
        sourceBmp: Bitmap,
        cutedRect: Rect
    ): Bitmap = withContext(Dispatchers.IO) {
        return@withContext refineMaskBlock(mask, sourceBmp, cutedRect)
    }

    /**
     * Asks for upload URLs for the two file names. UploadUrlListener stores the returned server
     * fields into params and then resumes with the pair (source URL, mask URL).
     */
    internal suspend fun fetchResultUrls(
        sourceFile: File,
        maskFile: File,
        params: RequestParams
    ): Pair<String, String> =
        suspendCoroutine { cont ->
            val requestBody = JSONObject()
            requestBody.put("unique_source_name", sourceFile.name)
            requestBody.put("unique_mask_name", maskFile.name)
            val jsonStr = requestBody.toString()
            postJson(
                "${ServerAddress.base}/api/v3/removebg/get_2_up_url_by_uni_name",
                jsonStr, UploadUrlListener(params, cont)
            )
        }

    /**
     * PUTs the file to a URL from fetchResultUrls. A missing or zero-length file fails at once
     * without a request, and an error while building the request resumes with that error.
     */
    suspend fun uploadToS3(url: String, file: File): Boolean =
        suspendCoroutine { cont ->
            if (file.exists() && file.length() != 0L) {
                try {
                    val type = "image/jpeg".toMediaTypeOrNull()
                    val body = file.asRequestBody(type)
                    val request = Request.Builder()
                        .url(url)
                        .put(body)
                        .build()
                    asyncClient.newCall(request).enqueue(HttpCallback(cont, 1))
                } catch (e: Throwable) {
                    e.printStackTrace()
                    cont.resumeWithException(e)
                }
            } else {
                cont.resumeWithException(IllegalArgumentException("file not exist"))
            }
        }

    //开始处理
    private suspend fun startProcess(
        names: Pair<String, String>,
        size: Size,
        params: RequestParams
    ): Pair<String, String> =
        suspendCoroutine { cont ->
            val requestBody = JSONObject()
            // Sends the unique names, the image size and the five requestParams fields from the
            // upload-URL reply, so it depends on fetchResultUrls having finished.
            requestBody.put("unique_source_name", names.first)
            requestBody.put("unique_mask_name", names.second)
            requestBody.put("height", size.height)
            requestBody.put("width", size.width)
            requestBody.put("buck", params.bucket)
            requestBody.put("pack", params.packId)
            requestBody.put("area", params.area)
            requestBody.put("add", params.addInfo)
            requestBody.put("oth", params.otherInfo)
            val jsonStr = requestBody.toString()
            // The reply goes to S3ClientProvider, which receives params and the continuation.
            postJson(
                "${ServerAddress.base}/api/v3/removebg/start_process",
                jsonStr,
                S3ClientProvider(params, cont)
            )
        }

    //轮询
    private suspend fun pollResult(
        names: Pair<String, String>,
        params: RequestParams
    ): Triple<String, String, RectF> {
        // Polls get_result until both URLs are non-empty. Polling stops when the elapsed time
        // exceeds adInitTimeout from RemoteConfig or reaches 60000, whichever comes first, and
        // then IOException("queryTimeout") is thrown.
        val startTime = nextTimestamp()
        var result = Triple("", "", RectF())
        // Queries before any wait only when no attempt has been counted yet; load and the overload
        // reset attemptCount just before calling.
        if (attemptCount < 1) {
            result = fetchResult(names, params)
        }
        val timeoutTotal = RemoteConfig.get().adInitTimeout
        while (result.first.isEmpty() || result.second.isEmpty()) {
            val elapse = nextTimestamp() - startTime
            if (elapse > timeoutTotal) {
                break
            }
            // The polling interval grows with the elapsed time
            val delayTime = when {
                elapse < 800L -> 800L //每隔0.8秒
                elapse < 5 * 1000L -> 500L //每隔0.5秒
                elapse < 10 * 1000L -> 800L
                elapse < 15 * 1000L -> 1000L
                elapse < 25 * 1000L -> 2000L
                elapse < 60 * 1000L -> 4000L
                else -> -1L //超时
            }
            if (delayTime < 0) {
                break
            }
            delay(delayTime)
            // attemptCount counts the queries made after a delay.
            attemptCount++
            result = fetchResult(names, params)
        }
        // Control reaches here either after a fetch that filled both URLs or after a timeout; only
        // a timeout leaves a URL empty.
        if (result.first.isEmpty() || result.second.isEmpty()) {
            throw IOException("queryTimeout")
        }
        return result
    }

    private fun nextTimestamp(): Long {
        return MonotonicClock.now()
    }

    /** Starts processing the uploaded pair and waits until its result is ready (a timeout throws). */
    internal suspend fun pollResult(names: Pair<String, String>, size: Size, params: RequestParams): Boolean {
        startProcess(names, size, params)
        resetAttemptCount()
        // With two arguments, this call resolves to the private polling loop above, not to this
        // overload. Its result is discarded, so only a timeout exception reaches the caller.
        pollResult(names, params)
        return true
    }

    /** Both result pictures are downloaded (or failed to); the run goes on to decode them. */
    internal fun onResultDownloaded() {
        Logger2.log("RemoveBgTask onResultDownloaded $requestId")
    }

    /**
     * The server's removed patch (cut to [rect]) with the brightness of its mask as alpha, so that
     * only the masked part covers the page when the patch is drawn back; null for an empty patch.
     */
    internal fun patchAlpha(removed: Bitmap, mask: Bitmap, rect: Rect): Bitmap? {
        val w = removed.width
        val h = removed.height
        if (w <= 0 || h <= 0 || rect.isEmpty) return null
        // The mask is scaled to the patch size so that both pixel arrays line up index for index.
        val scaledMask = BitmapProcessor.scale(mask, w, h)
        val pixels = IntArray(w * h)
        val maskPixels = IntArray(w * h)
        removed.getPixels(pixels, 0, w, 0, 0, w, h)
        scaledMask.getPixels(maskPixels, 0, w, 0, 0, w, h)
        // The scaled mask is recycled only when scale returned a different object, so the caller's
        // mask stays usable.
        if (scaledMask !== mask) scaledMask.recycle()
        for (i in pixels.indices) {
            val m = maskPixels[i]
            // Alpha is the mean of the mask's RGB: (255,255,255) gives 255 (opaque), (90,30,0)
            // gives 40, and black gives 0 (fully transparent).
            val alpha = (Color.red(m) + Color.green(m) + Color.blue(m)) / 3
            // Keeps the patch's RGB and replaces only the top byte with the computed alpha.
            pixels[i] = (pixels[i] and 0xFFFFFF) or (alpha shl 24)
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    fun resetAttemptCount() {
        attemptCount = 0
    }

    /**
     * Makes one get_result query. RemoveBgResultListener resumes with an empty triple while the
     * result is not ready, which pollResult takes as a reason to keep polling, and with an
     * exception when the reply lacks "urls" or "rect".
     */
    internal suspend fun fetchResult(
        names: Pair<String, String>,
        params: RequestParams
    ): Triple<String, String, RectF> =
        suspendCoroutine { cont ->
            val requestBody = JSONObject()
            requestBody.put("unique_source_name", names.first)
            requestBody.put("unique_mask_name", names.second)
            requestBody.put("buck", params.bucket)
            requestBody.put("pack", params.packId)
            requestBody.put("area", params.area)
            requestBody.put("add", params.addInfo)
            requestBody.put("oth", params.otherInfo)
            val jsonStr = requestBody.toString()
            postJson(
                "${ServerAddress.base}/api/v3/removebg/get_result",
                jsonStr,
                RemoveBgResultListener(cont)
            )
        }



    /**
     * Shared sender for the API calls: encodes the JSON with ApiCrypto.encode, posts it as the
     * data field of the buildHeaders form, and enqueues it with RemoveBgHttpCallback. Any
     * exception here, including a null from encode hitting !!, goes to callback.onFailure so that
     * the waiting coroutine is resumed instead of left suspended.
     */
    fun postJson(url: String, json: String, callback: ResultCallback) {
        val ctx = appContext
        try {
            val encryptData = ApiCrypto.encode(ctx, json)!!
            // Build the form body
            val formBody = buildHeaders(ctx, encryptData)
            val request = Request.Builder()
                .url(url)
                .post(formBody)
                .build()
            asyncClient.newCall(request).enqueue(RemoveBgHttpCallback(callback, this))
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onFailure(e)
        }
    }


    private fun buildHeaders(context: Context, data: String): FormBody {
        val builder = FormBody.Builder()
        // Dots become underscores; for example, com.example.app becomes com_example_app.
        builder.add("pkg", context.packageName.replace(".", "_"))
        builder.add("data", data)
        // Stays 0 when the package lookup throws.
        var longVersion = 0L
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists only from Android P; older devices use the int versionCode.
            longVersion =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        builder.add("version", longVersion.toString())
        builder.add("modetype", MODE_TYPE.toString())
        builder.add("model", Build.BRAND + ' ' + Build.MODEL)
        builder.add("os_version", Build.VERSION.RELEASE)
        builder.add(
            "screen_px",
            context.resources.displayMetrics.widthPixels.toString() + "x" + context.resources.displayMetrics.heightPixels
        )
        builder.add(
            "screen_dp",
            context.resources.displayMetrics.widthPixels.toString() + "x" + context.resources.displayMetrics.heightPixels
        )
        // StringUtils.getLocale is used from Android N; older devices read configuration.locale.
        val language = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            StringUtils.getLocale(context) else context.resources.configuration.locale

        // Language and country are joined with a dash, as in en-US, and app_lan and device_lan
        // both use this one locale.
        builder.add(
            "app_lan",
            (language.language + "-" + language.country)
        )
        builder.add(
            "device_lan",
            (language.language + "-" + language.country)
        )
        // The short, non-daylight name of the default time zone.
        builder.add("timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))
        return builder.build()
    }


    /**
     * onSuccess receives the decoded JSON text, and onFailure receives any transport, status or
     * parsing error.
     */
    interface ResultCallback {
        fun onSuccess(result: String)
        fun onFailure(e: Throwable)
    }

    class RequestParams {
        var bucket: String = ""
        var packId: String = ""
        var area: String = ""
        var addInfo: String = ""
        var otherInfo: String = ""
    }

}
