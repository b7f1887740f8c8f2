/*
 * Prepares a bitmap for server OCR and runs the network steps as suspend functions. initUploadFile
 * clamps the image size and writes a JPEG to the cache. requestPresignedUrl returns an upload URL
 * string in its success result, putUploadFile PUTs the file to a URL, and postOcr asks the server
 * to process it and returns the lines as a JSON array string. Each step reports through OcrResult
 * rather than throwing. onResult hands the final TaskState to taskInfo's listener, and buildParams
 * builds the common form body for every server POST.
 */
package app.ocr2

import app.net.ServerAddress
import app.logging.Logger2
import android.content.Context
import android.graphics.Bitmap
import app.bridge2.ErrorLogger
import app.callback.TaggedHandler
import app.fileutil.FileUtil
import app.image.BitmapProcessor
import app.crypto.ResponseDecoder
import app.text.StringUtils
import app.ocr.OcrOutput
import org.json.JSONArray
import org.json.JSONObject
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException
import java.util.TimeZone
import kotlin.coroutines.resume
import kotlinx.coroutines.coroutineScope
import kotlin.coroutines.suspendCoroutine

/**
 * Carries the inputs of one OCR request; the companion's extension functions read context,
 * aiFilterDir and taskInfo from it.
 */
internal class OcrNetTask(
    val context: Context,
    val requestId: String,
    data: String,
    val bitmap: Bitmap,
    val taskInfo: NamedValue
) {


    private var currentState: TaskState=TaskState.Init

    /** Runs the request (runOcrProcess); its end goes to taskInfo's listener. */
    suspend fun run() = coroutineScope { runOcrProcess(this@OcrNetTask) }

    /**
     * Directory for the temporary upload JPEG; initUploadFile joins it with a slash, requestId and
     * ".jpg" through joinPath.
     */
    private val aiFilterDir = "${context.cacheDir.absolutePath}/AIFilter"

    /**
     * Result of each network step: the success string is the decoded upload URL for
     * requestPresignedUrl, empty for the upload callback, and the OCR JSON array for postOcr.
     */
    sealed class OcrResult {
        data class SuccessOcrResult(val uri: String) : OcrResult() {
            override fun toString(): String {
                return "Success(uri=$uri)"
            }
        }
        data class FailedOcrResult(val error: Throwable) : OcrResult() {
            override fun toString(): String {
                return "Failed(error=$error)"
            }
        }
    }

    companion object {


        internal suspend fun OcrNetTask.initUploadFile(
            requestId: String,
            bitmap: Bitmap
        ): File {
            // deleteOnExit only registers the path for deletion at normal JVM exit; the file stays
            // in the cache while the app runs.
            val file = com.google.android.spw.edit.wp.LogFormatter.joinPath(
                aiFilterDir, "/", requestId, ".jpg", StringBuilder()
            ).also { File(it).deleteOnExit() }
                .let { FileUtil.createFile(it) }
            try {
                var newBitmap = bitmap
                // Scales down so that the longer side is 10000: 20000x5000 gives ratio 0.5 and a
                // 10000x2500 bitmap.
                if (bitmap.width > 10000f || bitmap.height > 10000f) {
                    val ratio = 10000f / kotlin.math.max(bitmap.width, bitmap.height)
                    newBitmap = Bitmap.createScaledBitmap(
                        bitmap, (bitmap.width * ratio).toInt(), (bitmap.height * ratio).toInt(), true
                    )
                }
                // Then scales up so that the shorter side is 50: 25x100 gives ratio 2 and a 50x200
                // bitmap.
                if (newBitmap.width < 50f || newBitmap.height < 50f) {
                    val ratio = 50f / kotlin.math.min(newBitmap.width, newBitmap.height)
                    newBitmap = Bitmap.createScaledBitmap(
                        newBitmap,
                        (newBitmap.width * ratio).toInt(),
                        (newBitmap.height * ratio).toInt(),
                        true
                    )
                }
                Logger2.log("OcrNetTask $requestId initUploadFile bitmap width:${bitmap.width} height:${bitmap.height} newBitmap width:${newBitmap.width} height:${newBitmap.height}")
                BitmapProcessor.compress(newBitmap, file.absolutePath, 75)
            } catch (e: Throwable) {
                ErrorLogger.logError("onterot",e)
                BitmapProcessor.compress(bitmap, file.absolutePath, 75)
            }
            return file
        }

        internal suspend fun OcrNetTask.putUploadFile(
            uploadUrl: String, file: File
        ) = suspendCoroutine<OcrResult> { continuation ->

            if (file.exists() && file.length() != 0L) {
                try {

                    val body = file.asRequestBody("image/jpeg".toMediaType())

                    val request = Request.Builder().apply {
                        url(uploadUrl)
                        put(body)
                        addHeader("x-ms-blob-type", "BlockBlob")
                    }.build()
                    HttpClients.client.newCall(request)
                        .enqueue(S3UploadCallback( uploadUrl, continuation))

                } catch (e: Throwable) {
                    ErrorLogger.logError("putUploadFileToS3", e)
                    continuation.resume(OcrResult.FailedOcrResult(e))
                }
            } else
                continuation.resume(OcrResult.FailedOcrResult(Throwable("file not exist or empty")))
        }


        /**
         * Unlike the other steps, this one runs the call with execute() inside the
         * suspendCoroutine block, so it blocks the calling thread until the response arrives.
         */
        internal suspend fun OcrNetTask.postOcr(
            uploadUrl: String, requestId: String
        ) = suspendCoroutine<OcrResult> {  continuation ->


            val paramsJsonObject = JSONObject()
            // The server gets the blob name as requestId.jpg and the upload URL as pre_url; the
            // JSON is encoded by ResponseDecoder.encode and sent as the data form field.
            paramsJsonObject.put("unique_name", "$requestId.jpg")
            paramsJsonObject.put("pre_url", uploadUrl)
            val params = paramsJsonObject.toString()
            val url = "${ServerAddress.base}/api/v1/ocr/ocr_process"
            try {
                // The !! turns a null encode result into a NullPointerException, which the catch
                // below reports as a failure.
                val formBody = buildParams( context, ResponseDecoder.encode(context, params)!!)
                val request = Request.Builder().apply {
                    url(url)
                    post(formBody)
                }.build()

                 // use closes the response on every path, including the early return below.
                 HttpClients.client.newCall(request).execute().use { response ->
                    val body = response.body
                    val msg = response.message
                    val code = response.code
                    // Needs HTTP 200 and a body; after that, the decoded JSON's own code decides:
                    // 200 gives its data array, 204 gives "[]", and any other value fails.
                    if (body != null && code == 200) {
                        val data = ResponseDecoder.decode(context, body.string())
                        Logger2.log("$url onResponse code:$code $msg data:$data")
                        val dataJson = JSONObject(data).apply {
                            val code = getInt("code")
                            if (code != 200 && code != 204) {
                                val result = OcrResult.FailedOcrResult(IOException("Unexpected code $code"))
                                continuation.resume(result)
                                // Leaves the whole suspendCoroutine block from inside apply, after
                                // resuming with the failure.
                                return@suspendCoroutine
                            }
                        }

                        val responseData = dataJson.run { if (getInt("code") == 200) getJSONArray("data") else JSONArray() }
                            .toString().let {OcrResult.SuccessOcrResult(it)  }

                        continuation.resume(responseData)
                    } else {
                        val result = OcrResult.FailedOcrResult(IOException("response error $code $msg" ))
                        continuation.resume(result)
                    }
                }

            } catch (e: Throwable) {
                ErrorLogger.logError("doPostRequest", e)
                val result = OcrResult.FailedOcrResult(  e)
                continuation.resume(result)

            }
        }


        internal suspend fun OcrNetTask.requestPresignedUrl(requestId: String) =
            suspendCoroutine<OcrResult> { continuation ->

                val params = JSONObject().put("unique_name", "$requestId.jpg").toString()
                val url = "${ServerAddress.base}/api/v1/ocr/ms-pre-signed-url"
                val callback = UploadUrlCallback(continuation)
                // Setup failures go to the same UploadUrlCallback that is handed to TaggedHandler,
                // so the continuation is resumed with an OcrResult either way.
                try {
                    val formBody = buildParams(context, ResponseDecoder.encode(context, params)!!)
                    val request = Request.Builder().apply {
                        url(url)
                        post(formBody)
                    }.build()
                    HttpClients.client.newCall(request)
                        .enqueue(TaggedHandler(7, callback, this@requestPresignedUrl))
                } catch (e: Throwable) {
                    ErrorLogger.logError("doPostRequest", e)
                    callback.onFailure(e)
                }
            }


        /**
         * Failed sends the error message to onStatus, and a null message becomes the text "null".
         * Success wraps the text in an OcrOutput with an empty list. Init and Processing do
         * nothing.
         */
        internal fun OcrNetTask.onResult(result: TaskState) {

            if (result is TaskState.Failed) {
                Logger2.log("LoadOCR:${this.taskInfo.name} TaskEndError:${result.error}")
                this.taskInfo.value.onStatus(result.error.message.toString())
            } else if (result is TaskState.Success) {
                val text = result.result
                Logger2.log("LoadOCR:${this.taskInfo.name} TaskEndSuccess:${text}")
                this.taskInfo.value.onResult(OcrOutput(mutableListOf(), text))
            }


        }

        /**
         * Appends each element's line field followed by a newline; optString gives "" when the
         * field is missing, so [{"line":"a"},{}] yields "a\n\n". An element that is not an object
         * makes getJSONObject throw.
         */
        internal fun parseOcrLines(task: OcrNetTask, text: String): String {
            val result = JSONArray(text)
            val stringLines = mutableListOf<String>()
            val itemsLines = mutableListOf<Any>()
            val builder = StringBuilder()
            for (i in 0 until result.length()) {
                val item = result.getJSONObject(i)
                val line = item.optString("line")
                stringLines.add(line)
                builder.append(line)
                builder.append("\n")
            }

            return builder.toString()
        }


    }

    /**
     * Builds the form body that every server POST here sends, with data holding the encoded
     * payload.
     */
    fun buildParams(context: Context, data: String): FormBody {
        val formBody = FormBody.Builder()
        // Dots become underscores, so a.b.c is sent as a_b_c.
        formBody.add("pkg", context.packageName.replace(".", "_"))
        formBody.add("data", data)
        // API 28 and later read longVersionCode, older releases read the int versionCode, and any
        // lookup failure sends 0.
        val versionCode = try {
            context.packageManager.getPackageInfo(context.packageName, 0).let {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    it.longVersionCode
                } else
                    it.versionCode.toLong()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            0L
        }
        formBody.add("version", "$versionCode")
        formBody.add("modetype", "1")
        formBody.add("model", "${android.os.Build.BRAND} ${android.os.Build.MODEL}")
        formBody.add("os_version", "${android.os.Build.VERSION.RELEASE}")
        formBody.add(
            "screen_px",
            "${context.resources.displayMetrics.widthPixels}x${context.resources.displayMetrics.heightPixels}"
        )
        formBody.add(
            "screen_dp",
            "${context.resources.displayMetrics.widthPixels}x${context.resources.displayMetrics.heightPixels}"
        )
        // API 24 and later use StringUtils.getLocale; older releases read configuration.locale.
        val language = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            StringUtils.getLocale(context)
        } else
            context.resources.configuration.locale
        // Sent as language-country, such as en-US; an empty country leaves a trailing dash, as in
        // en-.
        formBody.add("app_lan", "${language.language}-${language.country}")
        formBody.add("device_lan", "${language.language}-${language.country}")
        // Style 0 is TimeZone.SHORT with daylight saving off, so the standard-time short name is
        // sent.
        val timezone = TimeZone.getDefault().getDisplayName(false, 0)
        formBody.add("timezone", timezone)
        return formBody.build()
    }
}
