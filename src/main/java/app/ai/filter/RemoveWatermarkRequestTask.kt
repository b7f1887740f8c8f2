/*
 * Runs one watermark-removal job against a remote service as a blocking, step-by-step pipeline
 * inside run(). It asks for an upload URL, prepares a JPEG of the cropped image and PUTs it, then
 * asks the service to start processing. It polls for a result URL, downloads the result and
 * renames it to raiFilterData.outputPath. Every JSON call goes through doPostRequest, which
 * encrypts the payload, wraps it in a form with device fields and turns OkHttp's async callback
 * into a resumed coroutine through a ResponseListener. Each step publishes a TransferState through
 * the state setter, and the first failing step sets a Failed state and ends the run.
 */
package app.ai.filter

import app.net.ServerAddress
import android.content.Context
import android.os.Build
import app.bitmap.makeEvenSize
import app.bridge2.ErrorLogger
import app.crypto.ResponseDecoder
import app.fileutil.FileUtil
import app.image.BitmapProcessor
import app.logging.Logger2
import app.pack.MonotonicClock
import app.image.LongHolder
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.TimeZone
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * timeoutMillis bounds only the result-polling loop, and listener receives every state assignment
 * made through the state setter.
 */
class RemoveWatermarkRequestTask(private val context: Context,private val requestId: String,private val raiFilterData: RaiFilterData,private val modeType: String,
    private val timeoutMillis: Long,private val listener: StateListener ) : TransferTask() {

    /**
     * Contract between doPostRequest and the step callbacks: for each request, exactly one of
     * these is called, either from the synchronous catch in doPostRequest or from PostCallback.
     */
    interface ResponseListener {fun onSuccess(message: String);fun onFailure(error: Throwable)}
    /**
     * Success.uri carries a URL for the URL-returning steps; downloadFromS3 resumes with an empty
     * uri, and its caller only checks the result type.
     */
    sealed class NetRequestResult {data class Success(val uri: String) : NetRequestResult();data class Failed(val error: Throwable) : NetRequestResult()}

    private val getUploadUrlUrl = "${ServerAddress.base}/api/v7/removewatermark/get_upload_url_by_unique_name"
    private val startProcessUrl = "${ServerAddress.base}/api/v7/removewatermark/start_process"
    private val getResultUrl = "${ServerAddress.base}/api/v7/removewatermark/get_result"

    /**
     * Counts failures other than a cancel; progress exposes it, and run() resets it to 0 just
     * before reporting Success.
     */
    private var retryCount = 0
    private val uploadClient = PrimaryHttpClientHolder.client
    private val apiClient = SecondaryHttpClientHolder.client
    /**
     * Holds both the temporary upload JPEG and the downloaded result before it is renamed.
     */
    private val cacheDirPath = context.cacheDir.absolutePath.plus("/AIFilter")

    /**
     * The listener is notified on every assignment, even when the same state is set twice. A
     * Failed value that is not equal to Failed(Canceled) raises retryCount before notifying, so
     * the listener already sees the new count.
     */
    override var state: TransferState = TransferState.Init; set(value) { field = value; if (value is TransferState.Failed && value != TransferState.Failed(TransferError.Canceled)) retryCount++; listener.onStateChanged(field) }
    override val progressDialog: RaiFilterData get() = raiFilterData
    override val progress: Int get() = retryCount

    override fun onProcessing(c: TransferState.Processing) { state = c }
    /**
     * A task that has already succeeded is left alone; otherwise it is moved to Failed(Canceled)
     * with a cause attached, which does not raise retryCount.
     */
    override fun execute() { if (state !is TransferState.Success) { Logger2.log("RemoveWatermark $requestId cancelRequest"); state = TransferState.Failed(TransferError.Canceled).also { it.state.cause = Throwable("cancelRequest") } } }

    /**
     * Returns strictly increasing values across all callers that share MonotonicClock.lastMillis,
     * even if the wall clock stalls or steps back. For example, with lastMillis 1000 and a current
     * time of 999, it stores and returns 1001.
     */
    private fun nowMonotonic(): Long { val now = System.currentTimeMillis(); val last = MonotonicClock.lastMillis; return if (now > last) { MonotonicClock.lastMillis = now; now } else { MonotonicClock.lastMillis = last + 1; last + 1 } }

    //region S3 request
    private suspend fun getUploadUrl( requestId: String, params: TaskParams ): NetRequestResult = suspendCoroutine { cn ->
        val callback = S3UploadUrlCallback(params, cn)
        // The service identifies the upload by this name; later, startProcess and
        // queryDownloadResult send uploadFile.name, which is the same "$requestId.jpg".
        val jsonString = JSONObject().put("unique_name", "$requestId.jpg").toString()
        // The coroutine stays suspended until S3UploadUrlCallback resumes cn.
        doPostRequest(getUploadUrlUrl, jsonString, callback)
    }

    private suspend fun prepareUploadFile(): File {
        val uploadPath = "$cacheDirPath/$requestId.jpg"
        // Only registers the path for deletion at JVM exit; run() deletes the file itself right
        // after the upload.
        File(uploadPath).apply { deleteOnExit() }
        val uploadFile = FileUtil.createFile(uploadPath)
        val cropData = raiFilterData.cropData

        // A non-empty crop file is re-encoded directly; otherwise TempCropFileWorker builds the
        // upload file on the IO dispatcher.
        if (cropData.cropPath.isNotEmpty() && File(cropData.cropPath).length() > 0) {
            val nowM = nowMonotonic()

            var resultBmp = BitmapProcessor.decodeBitmap(filePath = cropData.cropPath, context = context, maxSize = null, nowM = LongHolder(nowM))
            // Trims or pads the bitmap to even dimensions before it is saved as a quality-75 JPEG
            // over uploadFile.
            resultBmp = resultBmp.makeEvenSize()
            BitmapProcessor.saveBitmap(bitmap = resultBmp, savePath = uploadFile.absolutePath, quality = 75)
        } else withContext(Dispatchers.IO){ TempCropFileWorker(raiFilterData = raiFilterData, context = context, file = uploadFile)(this) }
        return uploadFile
    }

    private suspend fun queryDownloadResult(uploadFile: File, params: TaskParams): NetRequestResult {
        val nowM = nowMonotonic()

        // Polling ends either at timeoutMillis or, through the else branch below, once 60 seconds
        // have elapsed, whichever comes first.
        while (nowMonotonic() - nowM < timeoutMillis) {
            val elapsed = nowMonotonic() - nowM
            // The wait grows with elapsed time. At 0 ms it waits 800; a check at 1200 ms waits
            // 500; one at 12000 ms waits 1000; one at 30000 ms waits 4000. At 60000 ms or more the
            // loop stops.
            val withTime: Long = when {
                elapsed < 800 -> 800
                elapsed < 5000 -> 500
                elapsed < 10000 -> 800
                elapsed < 15000 -> 1000
                elapsed < 25000 -> 2000
                elapsed < 60000 -> 4000
                else -> break
            }

            kotlinx.coroutines.delay(withTime)
            // Each poll sends the same fields as startProcess, so the service can match the job.
            val result = suspendCoroutine<NetRequestResult> { cn ->
                val jsonObj = JSONObject()
                jsonObj.put("unique_name", uploadFile.name)
                jsonObj.put("buck", params.sourceUrl)
                jsonObj.put("pack", params.mimeType)
                jsonObj.put("area", params.name)
                jsonObj.put("add", params.destination)
                jsonObj.put("oth", params.path)
                val callback = S3DownloadUrlCallback(cn)
                doPostRequest(getResultUrl, jsonObj.toString(), callback)
            }

            // A success with an empty uri means the result is not ready yet, so the loop keeps
            // polling. Any failure ends polling at once without a retry.
            when (result) {
                is NetRequestResult.Success -> if (result.uri.isNotEmpty()) return NetRequestResult.Success(result.uri)
                is NetRequestResult.Failed -> return NetRequestResult.Failed(result.error)
            }

        }

        // Reached on either the timeoutMillis bound or the 60-second break; both report the same
        // timeout error.
        val time = nowMonotonic() - nowM
        Logger2.log("RemoveWatermark queryDownloadResult time out use $time")
        return NetRequestResult.Failed(Throwable("queryDownloadResult querytimeout"))
    }
    private suspend fun downloadFromS3(urlPath: String, outFile: File): NetRequestResult = suspendCancellableCoroutine { cn ->
        try {
            val getRequest = Request.Builder().url(urlPath).get().build()
            // The GET runs synchronously on the calling thread inside the suspension block.
            // Whichever branch is taken resumes cn exactly once.
            apiClient.newCall(getRequest).execute().use { response ->
                val isSuccessful = response.isSuccessful
                val message = response.message
                val code = response.code
                val responseBody = response.body
                if (isSuccessful && responseBody != null) {
                    try {
                        responseBody.use { body ->
                            FileOutputStream(outFile).use { stream ->
                                stream.write(body.bytes())
                                stream.flush()
                            }
                        }
                        // An existing but empty file counts as a failure, so run() deletes it and
                        // reports DownloadFailed.
                        if (outFile.exists() && outFile.length() > 0L) cn.resume(NetRequestResult.Success(""))
                        else cn.resume(NetRequestResult.Failed(Throwable("down file not exist or empty")))
                    } catch (e: Throwable) { ErrorLogger.log("getDownloadFromS3g1", e)
                        cn.resume(NetRequestResult.Failed(e))
                    }
                } else {
                    Logger2.log("RemoveWatermark onResponse code:$code $message")
                    cn.resume(NetRequestResult.Failed(Throwable("response error $code $message")))
                }
            }
        } catch (e: Throwable) { ErrorLogger.log("getDownloadFromS3g2", e)
            cn.resume(NetRequestResult.Failed(e))
        }
    }

    private suspend fun startProcess( uploadFile: File, params: TaskParams): NetRequestResult = suspendCoroutine { cn ->
        val jsonObj = JSONObject()
        jsonObj.put("unique_name", uploadFile.name)
        jsonObj.put("buck", params.sourceUrl)
        jsonObj.put("pack", params.mimeType)
        jsonObj.put("area", params.name)
        jsonObj.put("add", params.destination)
        jsonObj.put("oth", params.path)
        val jsonString = jsonObj.toString()
        // MakeStartCallback receives the continuation and must resume it for run() to continue.
        val callback = MakeStartCallback(params, cn)
        doPostRequest(startProcessUrl, jsonString, callback)
    }

    private suspend fun putUploadFileToS3(urlPath: String,uploadFile: File): NetRequestResult = suspendCoroutine { cn ->
        if (uploadFile.exists() && uploadFile.length() != 0L) {
            try { val mediaType = "image/jpeg".toMediaType()
                val requestBody = uploadFile.asRequestBody(mediaType)
                val putRequest = Request.Builder()
                    .url(urlPath)
                    .put(requestBody)
                    .build()
                // The continuation and URL go to RemoveWatermarkCallback, and the coroutine stays
                // suspended until that callback resumes it.
                uploadClient.newCall(putRequest).enqueue(RemoveWatermarkCallback(urlPath, cn))
            } catch (e: Throwable) { ErrorLogger.log("putUploadFileToS3", e)
                cn.resume(NetRequestResult.Failed(e))
            }
        } else cn.resume(NetRequestResult.Failed(Throwable("file not exist or empty")))
    }

    //endregion

    //region handle http request
    private fun buildCommonParams(context: Context, data: String): FormBody {
        val builder = FormBody.Builder()
        // Dots in the package name become underscores, so "a.b.c" is sent as "a_b_c".
        builder.add("pkg", context.packageName.replace(".", "_"))
        builder.add("data", data)

        // Uses longVersionCode on API 28 and above and the int versionCode below that; any lookup
        // error sends "0".
        val versionCode = try { val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { packageInfo.longVersionCode} else {@Suppress("DEPRECATION")packageInfo.versionCode.toLong()}
        } catch (e: Throwable) { e.printStackTrace(); 0L }
        builder.add("version", versionCode.toString())
        builder.add("modetype", modeType)
        builder.add("model", Build.BRAND + " " + Build.MODEL)
        builder.add("os_version", Build.VERSION.RELEASE.toString())
        builder.add("screen_px", "${context.resources.displayMetrics.widthPixels}x${context.resources.displayMetrics.heightPixels}")
        builder.add("screen_dp", "${context.resources.displayMetrics.widthPixels}x${context.resources.displayMetrics.heightPixels}")

        // Uses the first configured locale on API 24 and above, and the single legacy locale below
        // that.
        val appLanguage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {context.resources.configuration.locales[0]
        }else { @Suppress("DEPRECATION")context.resources.configuration.locale }
        builder.add("app_lan", "${appLanguage.language}-${appLanguage.country}")
        builder.add("device_lan", "${appLanguage.language}-${appLanguage.country}")
        // Sends the short, non-daylight name of the default time zone.
        builder.add("timezone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))
        return builder.build()
    }

    private fun doPostRequest(urlPath: String, data: String, listener: ResponseListener) {
        try {
            // A null result from encrypt throws at the !! operator, and the catch below reports it
            // through listener.onFailure, so the caller still resumes.
            val encryptResult = ResponseDecoder.encrypt(context = context, inputStr = data)!!
            val formBody = buildCommonParams(context = context, data = encryptResult)
            val request = Request.Builder().url(urlPath).post(body = formBody).build()

            // The request is only enqueued here; PostCallback later delivers exactly one onSuccess
            // or onFailure to the listener.
            uploadClient.newCall(request).enqueue(PostCallback(httpListener = listener, task = this, url = urlPath))
        } catch (e: Throwable) { ErrorLogger.log("doPostRequest", e); listener.onFailure(e)}
    }

    private class PostCallback(private val httpListener: ResponseListener,private val task: RemoveWatermarkRequestTask,private val url: String) : Callback {
        override fun onResponse(call: Call, response: Response) {
            try {
                val responseBody = response.body
                val message = response.message
                val code = response.code
                // Success needs both HTTP 200 and a decrypted JSON "code" of 200. The decrypted
                // JSON string is what the listener receives.
                if (responseBody != null && code == 200) {
                    val bodyStr = responseBody.string()
                    val bodyJson = ResponseDecoder.decrypt(context = task.context, inputStr = bodyStr)
                    Logger2.log("$url onResponse code:$code $message data:$bodyJson")
                    // A missing "code" key or a body that is not JSON throws here and becomes
                    // onFailure through the catch.
                    val statusCode = JSONObject(bodyJson).getInt("code")
                    if (statusCode == 200) httpListener.onSuccess(bodyJson) else httpListener.onFailure(IOException("Unexpected code $statusCode"))
                } else { response.close(); httpListener.onFailure(IOException("response error $code $message")) }
            } catch (e: Throwable) { ErrorLogger.log("doPostRequest", e);  httpListener.onFailure(e)}
        }
        /**
         * Network-level failures such as timeouts or connection errors arrive here instead of
         * onResponse.
         */
        override fun onFailure(call: Call, e: IOException) { ErrorLogger.log("doPostRequest", e);  httpListener.onFailure(e) }
    }
    //endregion

    override fun run() { runBlocking {
        // Any exception thrown in the steps below lands in the catch at the end and becomes
        // Failed(UnknownError).
        try {Logger2.log("RemoveWatermark TaskStart $requestId ---------------------------------------------------------------------")
            val nowT = nowMonotonic()
            state = TransferState.Processing(TransferStage.Requesting)

            //check upload url
            val s3Url = getUploadUrl( requestId = requestId, params = params)
            // Returns early, without setting a new state, whenever isInitial() is true; the same
            // check follows each later network step.
            if (isInitial()) return@runBlocking
            // Waits one second before reporting the failure, so the listener hears of it only
            // after that delay.
            if (s3Url is NetRequestResult.Failed) {delay(1000)
                val error = TransferError.UploadUrlFailed.apply { cause = s3Url.error }
                state = TransferState.Failed(error)
                return@runBlocking
            }
            // The cast is safe because the Failed case has already returned.
            val uploadPath = (s3Url as NetRequestResult.Success).uri
            Logger2.log("RemoveWatermark TimeCount:${nowMonotonic() - nowT} getS3UploadUrl Url:$s3Url $requestId")

            //check upload file
            state = TransferState.Processing(TransferStage.Uploading)
            var stepStart = nowMonotonic()
            val uploadFile = prepareUploadFile()
            Logger2.log("RemoveWatermark TimeCount:${nowMonotonic() - nowT} initBitFile initCost:${nowMonotonic() - stepStart} exists:${uploadFile.exists()} ${uploadFile.length()} ${uploadFile.name} $requestId")
            // Only a non-empty prepared file is uploaded, and the local copy is deleted right
            // after the PUT whatever the result; later steps use only its name.
            val isSuccess = if (uploadFile.exists() && uploadFile.length() > 0)
                { stepStart = nowMonotonic() ;val result = putUploadFileToS3(urlPath = uploadPath, uploadFile = uploadFile)
                 Logger2.log("RemoveWatermark TimeCount:${nowMonotonic() - nowT} postUploadFileToS3 isSuccess:$result upCost:${nowMonotonic() - stepStart}  $requestId")
                 FileUtil.deleteRecursively(uploadFile)
                 result
                 }
            else {NetRequestResult.Failed(Throwable("initBitFile failed")) }; if (isInitial()) return@runBlocking
            if (isSuccess is NetRequestResult.Failed) { state = TransferState.Failed(TransferError.UploadFailed.apply { cause = isSuccess.error }); return@runBlocking}

            //check make start
            state = TransferState.Processing(TransferStage.Processing)
            // The file object is passed only for its name, because the local file has already been
            // deleted.
            val makeStartResult = startProcess(uploadFile = uploadFile, params = params)
            Logger2.log("RemoveWatermark TimeCount:${nowMonotonic() - nowT} postMakeStartToS3 isSuccess:$makeStartResult $requestId")
            if (isInitial()) return@runBlocking
            if (makeStartResult is NetRequestResult.Failed) { state = TransferState.Failed(TransferError.RequestProcessFailed.apply { cause = makeStartResult.error });return@runBlocking }

            //check download url
            stepStart = nowMonotonic()
            state = TransferState.Processing(TransferStage.Querying)
            val result = queryDownloadResult(uploadFile = uploadFile, params = params)
            Logger2.log("RemoveWatermark TimeCount:${nowMonotonic() - nowT} queryDownloadResult Url:$result queryCost:${nowMonotonic() - stepStart} $requestId")
            if (isInitial()) return@runBlocking
            // Every polling failure, including a service error, is reported as DownloadTimedOut.
            if (result is NetRequestResult.Failed) { state = TransferState.Failed(TransferError.DownloadTimedOut.apply { cause = result.error }); return@runBlocking }

            //check download File
            stepStart = nowMonotonic()
            state = TransferState.Processing(TransferStage.Downloading)
            val outFilePath = "$cacheDirPath/${requestId}_result.jpg"
            // The result path is registered for deletion at exit, and every failure branch below
            // also deletes it explicitly.
            File(outFilePath).apply { deleteOnExit() }
            val outFile = FileUtil.createFile(outFilePath)
            // The cast holds because a Failed result has already returned.
            val downloadResult = downloadFromS3(urlPath = (result as NetRequestResult.Success).uri, outFile = outFile)
            Logger2.log("RemoveWatermark TimeCount:${nowMonotonic() - nowT} postDownloadFromS3 downLoadCost:${nowMonotonic() - stepStart} $requestId"); if (isInitial()) {outFile.delete(); return@runBlocking}
            if (downloadResult is NetRequestResult.Failed) { outFile.delete(); state = TransferState.Failed(TransferError.DownloadFailed.apply { cause = downloadResult.error }); return@runBlocking }

            // rename File
            val resultFile = FileUtil.createFile(raiFilterData.outputPath)
            // The result must be moved into raiFilterData.outputPath; a failed rename removes the
            // download and fails the task.
            if (!outFile.renameTo(resultFile)) { outFile.delete(); state = TransferState.Failed(TransferError.UnknownError.apply { cause = Throwable("renameTo failed") }); return@runBlocking }
            Logger2.log("RemoveWatermark SuccessTimeCount:${nowMonotonic() - nowT} ${resultFile.absolutePath} $requestId")


            Logger2.log("RemoveWatermark TaskEnd $requestId ---------------------------------------------------------------------")
            // Resets the counter before Success is set, so the listener sees a count of 0 together
            // with success.
            retryCount = 0
            state = TransferState.Success

        } catch (e: Throwable) { ErrorLogger.log("enrtag NetRequestTask taskId:$requestId", e); state = TransferState.Failed(TransferError.UnknownError.apply { cause = e })
            Logger2.log("RemoveWatermark TaskEnd $requestId ---------------------------------------------------------------------")}
    } }

}
