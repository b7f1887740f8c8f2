/*
 * Removes handwriting from a bitmap through a remote service: load saves it as a JPEG, gets an
 * upload URL, uploads the file, starts processing, polls for a download URL, then downloads and
 * decodes the result. Each JSON step goes through post. post encrypts the body, adds device fields
 * and decrypts the reply, then hands it to a TaskCallback that resumes the waiting coroutine. The
 * one params object is shared state: the upload-URL and start-process replies overwrite it and
 * later requests send it back, so the steps must run in that order on one instance.
 */
package zalrorio.scan.pdf.scanner.free.logic.removebg

import app.net.ServerAddress
import ai.folder.AiFile
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import app.ai.filter.PrimaryHttpClientHolder
import app.ai.filter.SecondaryHttpClientHolder
import app.pack.MonotonicClock
import app.removebg.listeners.HttpCallResumer
import app.ui.MessageFormatter
import app.crypto.ResponseDecoder as CryptoUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.TimeZone
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import org.json.JSONObject
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig

/**
 * requestId names both temp files and, through the input file name, the unique_name sent to the
 * server, so two tasks with the same id would write the same files.
 */
class HandWritingTask(
    private val context: BaseEraseActivity,
    internal val requestId: String,
    internal val aiFile: AiFile,
    isAllInOne: Boolean
) : ImageLoader.TaskLoader<HandWritingTask.ImageInput, HandWritingTask.ImageResult> {

    /** The request id the waiting screen is registered under. */
    val key: String get() = requestId

    companion object {
        /**
         * With the value 1, the immediate query in queryDownloadResult runs only while retryCount
         * is 0, which holds until the first poll increments it.
         */
        const val QUERY_RETRY_COUNT = 1

        /**
         * Subfolder joined to the activity's cache directory; it holds the input and result JPEGs.
         */
        const val REMOVE_TEMP = "/removeTemp"
    }

    /**
     * Values the server returns with the upload-URL and start-process replies. They start empty
     * and are sent back as buck, pack, area, add and oth in the start and query requests.
     */
    class UploadParams {
        var bucket: String = ""
        var packId: String = ""
        var area: String = ""
        var addition: String = ""
        var other: String = ""
    }

    /**
     * Receives the decrypted reply from post on success, or a transport, HTTP, server-code or
     * parsing error on failure; each implementation here resumes one suspended coroutine.
     */
    interface TaskCallback {
        fun onSuccess(data: String)
        fun onFailure(throwable: Throwable)
    }

    public class ImageInput(public val bitmap: Bitmap)

    /**
     * load fills text with the absolute path of the downloaded result JPEG.
     */
    public class ImageResult(public val bitmap: Bitmap, public val text: String)

    internal val baseUrl: String
    private val uploadUrlEndpoint: String
    private val startProcessUrl: String
    private val resultUrl: String
    internal val removeTempDir: String
    private val client: OkHttpClient
    private val downloadClient: OkHttpClient
    private val modeType: Int
    internal val params: UploadParams

    init {
        // Picks one of two API roots by isAllInOne; each endpoint URL is the root plus a fixed
        // path, so the root has to end in a slash.
        if (isAllInOne) {
            baseUrl = "${ServerAddress.base}/api/v5/removehandwriting_gcp_all_in_one/"
        }
        else {
            baseUrl = "${ServerAddress.base}/api/v5/removehandwriting_gcp/"
        }
        uploadUrlEndpoint = baseUrl + "get_upload_url_by_unique_name"
        startProcessUrl = baseUrl + "start_process"
        resultUrl = baseUrl + "get_result"
        removeTempDir = MessageFormatter.concatPath(context.cacheDir.absolutePath, REMOVE_TEMP)
        // Uploads and JSON calls use the primary client; only downloadFile uses the secondary one.
        client = PrimaryHttpClientHolder.getClient()
        downloadClient = SecondaryHttpClientHolder.getClient()
        modeType = 1
        params = UploadParams()
    }

    /**
     * Runs the whole pipeline on the IO dispatcher; an exception from any step propagates out of
     * load, which deletes neither temp file.
     */
    override suspend fun load(input: ImageInput): ImageResult = withContext(Dispatchers.IO) {
        val tempDir = File(removeTempDir)
        if (!tempDir.exists()) {
            tempDir.mkdirs()
        }
        // For requestId abc this is abc.jpg, and that name is the unique_name in every server call
        // of this request.
        val inputFile = File(tempDir, "$requestId.jpg")
        // The stream is closed before uploadImage reads the file, so the upload sees the complete
        // JPEG.
        FileOutputStream(inputFile).use { outputStream ->
            input.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.flush()
        }
        val uploadUrl = requestUploadUrl(inputFile, params)
        uploadImage(uploadUrl, inputFile)
        startProcess(inputFile.name, params)
        val downloadUrl = queryDownloadResult(inputFile.name, params)
        val resultFile = File(tempDir, "${requestId}_result.jpg")
        downloadFile(downloadUrl, resultFile)
        // decodeFile returns null for an unreadable file, which becomes an IOException here.
        val bitmap = BitmapFactory.decodeFile(resultFile.absolutePath)
            ?: throw IOException("decode result error")
        ImageResult(bitmap, resultFile.absolutePath)
    }

    /**
     * Uses the blocking execute, so the calling thread (the IO dispatcher inside load) waits until
     * the body is read; resumes with true only when the saved file is non-empty.
     */
    internal suspend fun downloadFile(url: String, file: File): Boolean {
        return suspendCancellableCoroutine { cancellableContinuation ->
            try {
                val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()
                downloadClient.newCall(request).execute().use { response ->
                    val body = response.body
                    // A non-success status or missing body throws here and reaches the outer
                    // catch, which resumes with that same exception.
                    if (!response.isSuccessful || body == null) {
                        throw IOException("Unexpected DownloadFromS3 code ${response.code}")
                    }
                    try {
                        body.use {
                            FileOutputStream(file).use { outputStream ->
                                outputStream.write(it.bytes())
                                outputStream.flush()
                            }
                        }
                        // An empty body leaves a zero-length file, which fails here instead of
                        // reaching the decoder.
                        if (file.exists() && file.length() > 0L) {
                            cancellableContinuation.resume(true)
                        } else {
                            cancellableContinuation.resumeWithException(IOException("download result error null"))
                        }
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                        cancellableContinuation.resumeWithException(IOException("download result error"))
                    }
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                cancellableContinuation.resumeWithException(throwable)
            }
        }
    }

    /**
     * Sends only the file name; UploadParamsCallback fills params from the reply and resumes with
     * the decoded upload URL.
     */
    internal suspend fun requestUploadUrl(file: File, params: UploadParams): String {
        return suspendCoroutine { continuation ->
            val jsonObject = JSONObject()
            jsonObject.put("unique_name", file.name)
            val jsonData = jsonObject.toString()
            post(uploadUrlEndpoint, jsonData, UploadParamsCallback(params, continuation))
        }
    }

    /**
     * Sends the params received with the upload URL; StartProcessCallback replaces them with the
     * reply's values, which the result queries then send.
     */
    internal suspend fun startProcess(uniqueName: String, params: UploadParams): Boolean {
        return suspendCoroutine { continuation ->
            val jsonObject = JSONObject()
            jsonObject.put("unique_name", uniqueName)
            jsonObject.put("buck", params.bucket)
            jsonObject.put("pack", params.packId)
            jsonObject.put("area", params.area)
            jsonObject.put("add", params.addition)
            jsonObject.put("oth", params.other)
            val jsonData = jsonObject.toString()
            post(startProcessUrl, jsonData, StartProcessCallback(params, continuation))
        }
    }

    internal var pollCount: Int = 0

    /**
     * Counts completed poll delays across all queryDownloadResult calls on this task and gates the
     * immediate first query.
     */
    internal var retryCount = 0

    // Strictly increasing timestamp, shared through MonotonicClock.
    private fun nextTimestamp(): Long {
        return MonotonicClock.now()
    }

    /**
     * Polls get_result until it yields a non-empty URL, the remote-config limit is exceeded or the
     * delay table runs out. Only an empty download_url means not ready: a reply without
     * download_url, or an HTTP or server error, throws straight out of the loop without another
     * try.
     */
    internal suspend fun queryDownloadResult(uniqueName: String, params: UploadParams): String {
        val queryStartTime = nextTimestamp()
        var queryResult = ""
        if (retryCount < QUERY_RETRY_COUNT) {
            queryResult = queryResult(uniqueName, params)
        }
        // Read once per call; polling stops once the elapsed time exceeds it, even if the delay
        // table would continue.
        val nextTimeout = RemoteConfig.getInstance().getAdInitTimeout()
        while (true) {
            if (queryResult.isNotEmpty()) {
                break
            }
            val elapsedTime = nextTimestamp() - queryStartTime
            if (elapsedTime > nextTimeout) {
                break
            }
            // Polling interval depends on how long the query has been running
            val nextDelay = when {
                elapsedTime < 800L -> 0.8 * 1000L
                elapsedTime < 5 * 1000L -> 0.5 * 1000L
                elapsedTime < 10 * 1000L -> 0.8 * 1000L
                elapsedTime < 15 * 1000L -> 1 * 1000L
                elapsedTime < 25 * 1000L -> 2 * 1000L
                elapsedTime < 60 * 1000L -> 4 * 1000L
                else -> null
            }
            nextDelay ?: break
            delay(nextDelay.toLong())
            retryCount++
            queryResult = queryResult(uniqueName, params)
        }
        // Reached after a timeout or the end of the delay table with no URL.
        if (queryResult.isEmpty()) {
            throw IOException("queryTimeout")
        }
        return queryResult
    }

    /**
     * Sends the params from the start-process reply; UrlCallback resumes with the decoded URL, or
     * an empty string when the server has none yet.
     */
    private suspend fun queryResult(uniqueName: String, params: UploadParams): String {
        return suspendCoroutine { continuation ->
            val jsonObject = JSONObject()
            jsonObject.put("unique_name", uniqueName)
            jsonObject.put("buck", params.bucket)
            jsonObject.put("pack", params.packId)
            jsonObject.put("area", params.area)
            jsonObject.put("add", params.addition)
            jsonObject.put("oth", params.other)
            val jsonData = jsonObject.toString()
            post(resultUrl, jsonData, UrlCallback(continuation))
        }
    }

    /**
     * Posts the raw JPEG to the URL from requestUploadUrl with no encryption or form fields;
     * resuming the coroutine is left to HttpCallResumer.
     */
    internal suspend fun uploadImage(url: String, inputFile: File): Boolean {
        return suspendCoroutine { continuation ->
            if (!inputFile.exists() || inputFile.length() == 0L) {
                continuation.resumeWithException(IllegalArgumentException("file not exist"))
                return@suspendCoroutine
            }
            try {
                val mediaType = "image/jpeg".toMediaType()
                val body = inputFile.asRequestBody(mediaType)
                val request = Request.Builder()
                    .url(url)
                    .post(body)
                    .build()
                val call = client.newCall(request)
                call.enqueue(HttpCallResumer(continuation, 0))
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                continuation.resumeWithException(throwable)
            }
        }
    }

    /**
     * Returns at once after enqueueing; the outcome arrives later through callback, from OkHttp's
     * callback thread for network results.
     */
    private fun post(url: String, jsonData: String, callback: TaskCallback) {
        try {
            // A null from encrypt raises a NullPointerException, which the outer catch reports
            // through callback.onFailure.
            val encodedData = CryptoUtil.encrypt(context, jsonData)!!
            val formBody = buildFormBody(context, encodedData)
            val request = Request.Builder()
                .url(url)
                .post(formBody)
                .build()
            val call = client.newCall(request)
            call.enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    try {
                        val body = response.body
                        val code = response.code
                        // Success needs both HTTP 200 and a decrypted JSON code of 200. For
                        // example, HTTP 200 with code 500 fails as Unexpected code 500. The full
                        // decrypted text, not only its data object, goes to onSuccess.
                        if (body != null && code == 200) {
                            val data = CryptoUtil.decrypt(context, body.string())
                            val resultCode = JSONObject(data).getInt("code")
                            if (resultCode != 200) {
                                callback.onFailure(IOException("Unexpected code $resultCode"))
                                return
                            }
                            callback.onSuccess(data)
                            return
                        }
                        // body.string() above reads and closes the body, so only this failure path
                        // closes the response explicitly.
                        response.close()
                        callback.onFailure(IOException("response error $code ${response.message}"))
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                        callback.onFailure(throwable)
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                    callback.onFailure(e)
                }
            })
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            callback.onFailure(throwable)
        }
    }

    /**
     * Wraps the encrypted payload with a fixed set of device fields for every JSON request.
     */
    private fun buildFormBody(context: BaseEraseActivity, jsonData: String): FormBody {
        val builder = FormBody.Builder()
        // Dots become underscores, e.g. a.b.c is sent as a_b_c.
        builder.add("pkg", context.packageName.replace(".", "_"))
        builder.add("data", jsonData)
        // Uses longVersionCode from Android P on, else the deprecated int versionCode; any lookup
        // failure sends 0.
        val versionCode = try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            0L
        }
        builder.add("version", versionCode.toString())
        // modetype always carries modeType, which init sets once.
        builder.add("modetype", modeType.toString())
        builder.add("model", "${Build.BRAND} ${Build.MODEL}")
        builder.add("os_version", Build.VERSION.RELEASE)

        builder.add(
            "screen_px",
            "${context.resources.displayMetrics.widthPixels}x${context.resources.displayMetrics.heightPixels}"
        )
        builder.add(
            "screen_dp",
            "${context.resources.displayMetrics.widthPixels}x${context.resources.displayMetrics.heightPixels}"
        )

        // Takes the first configured locale from Android N on, else the deprecated single locale;
        // both language fields send it as language-country, such as en-US.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            context.resources.configuration.locale
        }
        builder.add("app_lan", "${locale.language}-${locale.country}")
        builder.add("device_lan", "${locale.language}-${locale.country}")

        // Short name of the default zone, with daylight time ignored.
        val timezoneName =
            TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
        builder.add("timezone", timezoneName)

        return builder.build()
    }

}
