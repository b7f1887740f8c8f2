/*
 * Runs a server-side watermark removal over HTTP, wrapping each callback-based step in a suspend
 * function. JSON steps go through postJson, which encrypts the payload and posts it as a form with
 * device fields. HttpResponseHandler then decrypts the reply and gives it to a ResultCallback that
 * resumes the waiting coroutine. The upload-URL and start-process replies write the shared params,
 * and startProcess and fetchResult send them back, so requestUploadUrl has to run first or those
 * calls send the initial values. Image bytes travel apart from this: uploadToS3 PUTs the JPEG and
 * downloadFromS3 saves the result file.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import app.net.ServerAddress
import ai.folder.AiFile
import android.graphics.Bitmap
import android.os.Build
import app.crypto.ResponseDecoder as DataCipher
import app.pack.MonotonicClock
import zalrorio.scan.pdf.scanner.free.logic.removebg.ImageLoader.ImageLoadCallback
import app.ai.filter.PrimaryHttpClientHolder
import app.ai.filter.SecondaryHttpClientHolder
import app.removebg.listeners.HttpCallResumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.TimeZone
import org.json.JSONObject
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Acts as an ImageLoader task loader, where load maps a RemoveInput to a RemoveResult or null. One
 * instance keeps retryCount across calls to pollFetchResult.
 */
class WatermarkRemover(
    val context: BaseEraseActivity,
    val requestId: String,
    val aiFile: AiFile
) : ImageLoader.TaskLoader<WatermarkRemover.RemoveInput, WatermarkRemover.RemoveResult> {

    var state: Int = 0

    /** 已重试次数 */
    var retryCount: Int = 0

    var rounds: Int = 0

    var pendingRequest: ImageLoadCallback? = null

    var errorCount: Int = 0

    /** 接口 URL 配置 */
    private val getUrlApi = "${ServerAddress.base}/api/v7/removewatermark/get_upload_url_by_unique_name"

    private val updateParamApi = "${ServerAddress.base}/api/v7/removewatermark/start_process"

    private val getResultApi = "${ServerAddress.base}/api/v7/removewatermark/get_result"

    val cachePath = context.cacheDir.absolutePath + "/removeTemp"

    /** 网络请求 client */
    private val client = PrimaryHttpClientHolder.getClient()
    /**
     * In this class only downloadFromS3 uses this client; uploads and JSON posts go through
     * client.
     */
    private val downClient = SecondaryHttpClientHolder.getClient()

    /**
     * Sent as the modetype form field on every JSON post.
     */
    private val modeType = 1

    /**
     * Holds one job's routing fields, written by the upload-URL and start-process replies and read
     * back by startProcess and fetchResult.
     */
    val params = UploadParams()

    data class RemoveInput(val sourceBitmap: Bitmap, val useMask: Boolean)

    /**
     * withMark and url are read-only aliases for flag and text.
     */
    data class RemoveResult(val bitmap: Bitmap?, val text: String?, val flag: Boolean) {
        /** The server found a watermark on the page. */
        val withMark: Boolean get() = flag

        /** Where the result was saved. */
        val url: String? get() = text
    }

    /** 网络请求上下文参数 */
    class UploadParams {
        /**
         * Property names differ from the wire keys: bucket is buck, addition is add and other is
         * oth, while pack and area match.
         */
        var bucket = ""
        var pack = ""
        var area = ""
        var addition = ""
        var other = ""
    }

    /** HTTP 回调包装 */
    interface ResultCallback {
        fun onSuccess(data: String)
        fun onError(e: Throwable)
    }

    /** 下载结果图 */
    suspend fun downloadFromS3(fileUrl: String, destFile: File) = suspendCancellableCoroutine<Boolean> { continuation ->
        try {
            // execute() blocks the calling thread until the reply arrives. A non-success status or
            // a missing body throws outside the inner try, so the outer catch resumes with that
            // same IOException.
            val response = downClient.newCall(Request.Builder().url(fileUrl).get().build()).execute()
            response.use { rep ->
                val bodyStr = rep.body
                if (!rep.isSuccessful || bodyStr == null) throw IOException("Unexpected DownloadFromS3 code ${rep.code}")
                try {
                    bodyStr.use { body ->
                        FileOutputStream(destFile).use { fout ->
                            fout.write(body.bytes())
                            fout.flush()
                        }
                    }
                    // A zero-length file counts as failure, so an empty body resumes with an
                    // exception rather than true.
                    if (destFile.exists() && destFile.length() > 0) {
                        continuation.resume(true)
                    } else {
                        continuation.resumeWithException(IOException("download result error null"))
                    }
                } catch (e: Throwable) {
                    // Write failures are reported with a generic message, and the original cause
                    // is only printed.
                    e.printStackTrace()
                    continuation.resumeWithException(IOException("download result error"))
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            continuation.resumeWithException(e)
        }
    }

    /** 获取上传参数 */
    suspend fun requestUploadUrl(file: File, params: UploadParams) = suspendCoroutine<String> { continuation ->
        val jsonObj = JSONObject()
        // The file name becomes the job's unique_name. The decoded upload URL is the result, and
        // the reply's routing fields land in params.
        jsonObj.put("unique_name", file.name)
        val jsonStr = jsonObj.toString()
        postJson(getUrlApi, jsonStr, UploadUrlCallback(params, continuation))
    }

    /** 上传参数 */
    suspend fun startProcess(uniqueName: String, params: UploadParams) = suspendCoroutine<Boolean> { continuation ->
        val jsonObj = JSONObject().apply {
            put("unique_name", uniqueName)
            put("buck", params.bucket)
            put("pack", params.pack)
            put("area", params.area)
            put("add", params.addition)
            put("oth", params.other)
        }
        val jsonStr = jsonObj.toString()
        // Resumes with true once the reply's fields replace those in params; there is no false
        // outcome.
        postJson(updateParamApi, jsonStr, ParamsUpdateCallback(params, continuation))
    }

    /** 获取下载url */
    private suspend fun fetchResult(uniqueName: String, params: UploadParams) = suspendCoroutine<Pair<String, Int>> { continuation ->
        val jsonObj = JSONObject().apply {
            put("unique_name", uniqueName)
            put("buck", params.bucket)
            put("pack", params.pack)
            put("area", params.area)
            put("add", params.addition)
            put("oth", params.other)
        }
        val jsonStr = jsonObj.toString()
        // Resumes with ("", n) while the result is not ready and with an exception for any
        // non-success reply.
        postJson(getResultApi, jsonStr, DownloadUrlCallback(continuation))
    }

    /** 轮询结果 */
    suspend fun pollFetchResult(uniqueName: String, params: UploadParams): Pair<String, Int> {
        // strictly increasing clock shared through MonotonicClock
        // Forces startMillis strictly above the last value handed out, so elapsed times stay
        // positive even if the wall clock steps back. For example, a last value of 1000 and a
        // current time of 990 gives 1001.
        val startMillis = MonotonicClock.now()
        var downloadUrlPair = Pair("", 0)
        // Only a poll with retryCount still 0 queries at once. After an earlier poll has counted
        // retries, the loop's first query waits 800 ms.
        if (retryCount < 1) {
            downloadUrlPair = fetchResult(uniqueName, params)
        }
        // The loop stops at whichever limit is hit first, this remote value or the 60 s ceiling
        // below.
        val timeOut = RemoteConfig.getInstance().getAdInitTimeout()
        // Only an empty URL leads to another round. A failed query throws out of the loop at once
        // instead of being retried.
        while (downloadUrlPair.first.isEmpty()) {
            val nowMillis = MonotonicClock.now()
            val refTime = nowMillis - startMillis
            if (refTime > timeOut) {
                break
            }
            if (refTime >= 60000) {
                break
            }
            // The wait depends on time elapsed so far: 3000 ms elapsed gives 500 ms, 12000 gives
            // 1000 and 30000 gives 4000.
            val delayTime = when {
                refTime < 800L -> 800L
                refTime < 5000L -> 500L
                refTime < 10000L -> 800L
                refTime < 15000L -> 1000L
                refTime < 25000L -> 2000L
                else -> 4000L
            }
            delay(delayTime)
            retryCount++
            downloadUrlPair = fetchResult(uniqueName, params)
        }
        if (downloadUrlPair.first.isEmpty()) {
            // Reached when either time limit ran out before the server returned a URL.
            throw IOException("queryTimeout")
        }
        return downloadUrlPair
    }

    /** 异步框架入口 */
    override suspend fun load(param: RemoveInput): RemoveResult? = withContext(Dispatchers.IO) {
        // Runs the network sequence on Dispatchers.IO rather than the caller's dispatcher.
        startRequestNetProcess(param)
    }

    /** The removal under the name ImageLoader runs it by. */
    suspend fun removeWatermark(param: RemoveInput): RemoveResult? = load(param)

    /** 上传图片 */
    suspend fun uploadToS3(url: String, file: File) = suspendCoroutine<Boolean> { continuation ->
        if (file.exists() && file.length() != 0L) {
            runCatching {
                // PUTs the raw file as image/jpeg, and completing the continuation is left to
                // HttpCallResumer.
                client.newCall(
                    Request.Builder().url(url).put(
                        file.asRequestBody("image/jpeg".toMediaTypeOrNull())
                    ).build()
                ).enqueue(HttpCallResumer(continuation, 1))
            }.onFailure {
                // Only errors thrown while building or enqueueing the call arrive here.
                it.printStackTrace()
                continuation.resumeWithException(it)
            }
        } else {
            // A missing or empty file fails before any network call is made.
            continuation.resumeWithException(IllegalArgumentException("file not exist"))
        }
    }

    /** 统一 POST 请求 */
    private fun postJson(url: String, json: String, callback: ResultCallback) {
        runCatching {
            // A null from encrypt throws here. That error, and any build or enqueue error, reaches
            // callback.onError on the caller's thread rather than through OkHttp.
            val input = DataCipher.encrypt(context, json)!!
            val requestBody = buildFormBody(
                context,
                input
            )
            client.newCall(Request.Builder().url(url).post(requestBody).build()).enqueue(
                HttpResponseHandler(
                    callback,
                    this
                )
            )
        }.onFailure {
            it.printStackTrace()
            callback.onError(it)
        }
    }

    /**
     * Builds the form body around the encrypted payload, which goes in the data field, together
     * with package, version and device fields.
     */
    private fun buildFormBody(context: BaseEraseActivity, metaStr: String) = FormBody.Builder().apply {
        val pkgName = context.packageName
        // Dots become underscores, so a package a.b.c is sent as a_b_c.
        val pack = pkgName.replace(".", "_")
        add("pkg", pack)
        add("data", metaStr)
        var version = 0L
        // If the package lookup fails, the version stays 0 and the request still goes out.
        runCatching {
            val packInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists from API 28 onward; older devices use the int versionCode.
            version = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packInfo.longVersionCode
            } else {
                packInfo.versionCode.toLong()
            }
        }.onFailure { it.printStackTrace() }
        add("version", version.toString())
        add("modetype", modeType.toString())
        val model = Build.BRAND + " " + Build.MODEL
        add("model", model)
        val androidVersion = Build.VERSION.RELEASE
        add("os_version", androidVersion)
        val displayMetrics = context.resources.displayMetrics
        // Width and height in pixels joined by x, for example 1080x2400.
        var result = "${displayMetrics.widthPixels}" + "x" + "${displayMetrics.heightPixels}"
        add("screen_px", result)
        result = "${displayMetrics.widthPixels}" + "x" + "${displayMetrics.heightPixels}"
        add("screen_dp", result)
        val config = context.resources.configuration
        // From API 24 the first entry of the locale list is used.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.locales[0]
        } else {
            config.locale
        }
        // Language and country joined by a hyphen, for example en-US.
        result = locale.language + "-" + locale.country
        add("app_lan", result)
        result = locale.language + "-" + locale.country
        add("device_lan", result)
        // The short standard-time name, ignoring daylight saving, in the default locale.
        result = TimeZone.getDefault().getDisplayName(false, 0)
        add("timezone", result)
    }.build()

    /** OkHttp 回调处理 */
    class HttpResponseHandler(private val callback: ResultCallback, private val ctx: WatermarkRemover) : Callback {
        override fun onResponse(call: Call, response: Response) {
            with(ctx.context) {
                runCatching {
                    val bodyStr = response.body
                    val statusCode = response.code
                    // Only HTTP 200 with a body is decrypted. Any other status closes the response
                    // and reports the status and message.
                    if (bodyStr != null && statusCode == 200) {
                        val res = DataCipher.decrypt(ctx.context, bodyStr.string())
                        val obj = JSONObject(res)
                        val code = obj.getInt("code")
                        // The decrypted JSON carries its own code, so HTTP 200 with code 500 still
                        // fails as "Unexpected code 500".
                        if (code == 200) {
                            // The callback receives the decrypted text, not the raw body, and
                            // parses it again.
                            callback.onSuccess(res)
                        } else {
                            callback.onError(IOException("Unexpected code $code"))
                        }
                    } else {
                        response.close()
                        callback.onError(IOException("response error $statusCode ${response.message}"))
                    }
                }.onFailure {
                    it.printStackTrace()
                    // Decryption and JSON parse errors end up here.
                    callback.onError(it)
                }
            }
        }

        // Network failures, such as no connection or a timeout, go straight to onError.
        override fun onFailure(call: Call, e: IOException) = callback.onError(e)
    }

}
