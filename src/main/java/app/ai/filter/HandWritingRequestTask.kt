/*
 * Runs one handwriting-removal job against a remote service and reports each step to a
 * StateListener. run() blocks its thread on a coroutine that asks for an upload URL, writes the
 * source image as a JPEG into the cache, PUTs it to that URL, asks the service to start
 * processing, polls for a result URL, downloads the result into a temp file and renames it to
 * raiFilterData.resultPath. Each step's outcome is a NetRequestResult, and callback-based HTTP
 * calls are bridged into it through continuations. Every state change goes through setState, which
 * also counts failures in retryCount. The timing logs read a clock held in
 * MonotonicClock.lastTimeMillis, which every instance shares.
 */
package app.ai.filter

import app.net.ServerAddress
import app.ai.filter.PrimaryHttpClientHolder
import app.ai.filter.SecondaryHttpClientHolder
import android.content.Context
import android.os.Build
import app.bridge2.ErrorLogger
import app.image.LongHolder
import app.crypto.ResponseDecoder.decode as getDecode
import app.crypto.ResponseDecoder.encode as getEncode
import app.fileutil.FileUtil
import app.image.BitmapProcessor
import app.logging.Logger2
import app.pack.MonotonicClock
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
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
 * A transfer task whose inputs are fixed at construction. pollTimeoutMs bounds how long
 * queryDownloadResult keeps polling, and modeType is sent with every API POST as "modetype".
 */
class HandWritingRequestTask(
    private val context: Context,
    private val requestId: String,
    private val raiFilterData: RaiFilterData,
    private val modeType: String,
    private val pollTimeoutMs: Long,
    private val listener: StateListener
) : TransferTask() {

    /**
     * The three API endpoints are called in order (upload URL, start, result). Each POST goes
     * through doPostRequest, so its body is encrypted and sent as form data.
     */
    private val uploadUrlEndpoint = "${ServerAddress.base}/api/v5/removehandwriting_gcp_all_in_one/get_upload_url_by_unique_name"
    private val startProcessEndpoint = "${ServerAddress.base}/api/v5/removehandwriting_gcp_all_in_one/start_process"
    private val resultEndpoint = "${ServerAddress.base}/api/v5/removehandwriting_gcp_all_in_one/get_result"

    /**
     * s3Client carries the API POSTs and the upload PUT. apiClient is used only for the result GET
     * in downloadFromS3.
     */
    private val s3Client = PrimaryHttpClientHolder.client
    private val apiClient = SecondaryHttpClientHolder.client
    /**
     * Holds both the source JPEG named after requestId and the temporary "_result.jpg" download.
     */
    private val cacheDirPath: String = context.cacheDir.absolutePath + "/AIFilter"

    override var state: TransferState = TransferState.Init
    override val progressDialog: RaiFilterData get() = raiFilterData
    var retryCount: Int = 0
    /**
     * progress reports the failure count, not a percentage.
     */
    override val progress: Int get() = retryCount

    /**
     * Forces a Failed(Canceled) state unless the task already succeeded. Because it goes through
     * setState, the listener is told.
     */
    override fun execute() {
        if (state !is TransferState.Success) {
            Logger2.log("HandWritingTask $requestId cancelRequest")
            setState(TransferState.Failed(TransferError.Canceled.apply { cause = Throwable("cancelRequest") }))
        }
    }

    override fun onProcessing(state: TransferState.Processing) {
        setState(state)
    }

    @JvmName("applyState") // the state property's setter already takes the name setState on the JVM
    private fun setState(newState: TransferState) {
        // The field is written before the listener is called, so a listener that reads state sees
        // the new value.
        state = newState
        // A cancel does not raise retryCount; every other Failed does. The check is an equality
        // test against Failed(TransferError.Canceled), so it relies on how those types define
        // equality.
        if (newState is TransferState.Failed && newState != TransferState.Failed(TransferError.Canceled)) {
            retryCount++
        }
        listener.onStateChanged(newState)
    }

    /**
     * Returns a strictly increasing millisecond value even if the wall clock stalls or steps back.
     * Example: last = 1000 and now = 995 gives 1001, which is stored for the next call.
     */
    private fun monotonicNow(): Long {
        val now = System.currentTimeMillis()
        val last = MonotonicClock.lastTimeMillis
        val next =  if (now > last) now else last + 1
        MonotonicClock.lastTimeMillis = next
        return next
    }

    /**
     * runBlocking ties up the calling thread until the whole pipeline ends. Any throwable that
     * escapes a step becomes UnknownError in the catch below.
     */
    override fun run() = runBlocking<Unit> {
        val data = raiFilterData
        val taskParams = params
        val taskId = requestId

        try {
            Logger2.log("HandWritingTask TaskStart $taskId ---------------------------------------------------------------------")

            val startTime = monotonicNow()

            setState(TransferState.Processing(TransferStage.Requesting))

            val resultUrlResult = getS3UploadUrl(taskId, taskParams)

            // After each network step, isInitial() is checked first; when it is true the method
            // returns without setting any further state.
            if (isInitial()) return@runBlocking
            if (resultUrlResult is NetRequestResult.Failed) {
                // The one-second pause comes only before the upload-URL failure is reported.
                delay(1000)
                setState(TransferState.Failed(TransferError.UploadUrlFailed.apply { cause = resultUrlResult.error }))
                return@runBlocking
            }

            var t = monotonicNow()
            Logger2.log("HandWritingTask TimeCount:${t - startTime} getS3UploadUrl Url:$resultUrlResult $taskId")

            setState(TransferState.Processing(TransferStage.Uploading))
            var stepStart = monotonicNow()
            val bitFile = initBitFile()
            t = monotonicNow()
            Logger2.log("HandWritingTask TimeCount:${t - startTime} initBitFile initCost:${monotonicNow() - stepStart} exists:${bitFile.exists()} ${bitFile.length()} ${bitFile.name} $taskId")

            // A missing or empty JPEG becomes an upload failure without any network call.
            val uploadResult: NetRequestResult = if (!bitFile.exists() || bitFile.length() <= 0) {
                NetRequestResult.Failed(Throwable("initBitFile failed"))
            } else {
                stepStart = monotonicNow()
                // The cast holds because a Failed result returned above.
                val isSuccess = uploadFileToS3((resultUrlResult as NetRequestResult.Success).uri, bitFile)
                t = monotonicNow()
                Logger2.log("HandWritingTask TimeCount:${t - startTime} postUploadFileToS3 isSuccess:$isSuccess upCost:${monotonicNow() - stepStart}  ${taskId}")
                // The local JPEG is deleted right after the PUT attempt, whatever its result.
                // Later steps only use bitFile.name, which still matches the unique_name sent when
                // asking for the upload URL.
                FileUtil.deleteRecursively(bitFile)
                isSuccess
            }

            if (isInitial()) return@runBlocking
            if (uploadResult is NetRequestResult.Failed) {
                setState(TransferState.Failed(TransferError.UploadFailed.apply { cause = uploadResult.error }))
                return@runBlocking
            }

            setState(TransferState.Processing(TransferStage.Processing))

            // The start request and the polling that follows identify the upload by the file name
            // "<requestId>.jpg".
            val processResult = postMakeStart(bitFile, taskParams)
            t = monotonicNow()
            Logger2.log("HandWritingTask TimeCount:${t - startTime} postMakeStartToS3 isSuccess:$processResult $taskId")
            if (isInitial()) return@runBlocking

            if (processResult is NetRequestResult.Failed) {
                setState(TransferState.Failed(TransferError.RequestProcessFailed.apply { cause = processResult.error }))
                return@runBlocking
            }
            stepStart = monotonicNow()
            setState(TransferState.Processing(TransferStage.Querying))
            val resultResult = queryDownloadResult(bitFile, taskParams)
            t = monotonicNow()
            Logger2.log("HandWritingTask TimeCount:${t - startTime} queryDownloadResult Url:$resultResult queryCost:${monotonicNow() - stepStart} $taskId")
            if (isInitial()) return@runBlocking
            if (resultResult is NetRequestResult.Failed) {
                // Any failure from polling, including an error answer from the server, is reported
                // as DownloadTimedOut.
                setState(TransferState.Failed(TransferError.DownloadTimedOut.apply { cause = resultResult.error }))
                return@runBlocking
            }

            stepStart = monotonicNow()
            setState(TransferState.Processing(TransferStage.Downloading))
            // The result goes first to a temp file in the cache, so resultPath is only replaced by
            // a complete download through the rename below.
            val tempPath = "$cacheDirPath/$taskId" + "_result.jpg"
            File(tempPath).deleteOnExit()
            val tempFile = FileUtil.createFile(tempPath)

            // downloadFromS3 reports success with an empty uri; only the Failed check matters
            // here.
            val getState = downloadFromS3((resultResult as NetRequestResult.Success).uri, tempFile)
            t = monotonicNow()
            Logger2.log("HandWritingTask TimeCount:${t - startTime} postDownloadFromS3 downLoadCost:${monotonicNow() - stepStart} $taskId")
            if (isInitial()) {
                tempFile.delete()
                return@runBlocking
            }

            if (getState is NetRequestResult.Failed) {
                tempFile.delete()
                setState(TransferState.Failed(TransferError.DownloadFailed.apply { cause = getState.error }))
                return@runBlocking
            }

            val targetFile = FileUtil.createFile(data.resultPath)

            // If the rename fails, the temp file is removed and the task fails with UnknownError.
            if (!tempFile.renameTo(targetFile)) {
                tempFile.delete()
                setState(TransferState.Failed(TransferError.UnknownError.apply { cause = Throwable("renameTo failed") }))
                return@runBlocking
            }

            t = monotonicNow()
            Logger2.log("HandWritingTask SuccessTimeCount:${t - startTime} ${targetFile.absolutePath} $taskId")
            Logger2.log("HandWritingTask TaskEnd $taskId ---------------------------------------------------------------------")

            // The count is reset before Success is set, so listeners see progress 0 on success.
            retryCount = 0
            setState(TransferState.Success)

        } catch (e: Throwable) {
            ErrorLogger.log("enrtag NetRequestTask taskId:$taskId", e)
            setState(TransferState.Failed(TransferError.UnknownError.apply { cause = e }))
            Logger2.log("HandWritingTask TaskEnd $taskId ---------------------------------------------------------------------")
        }
    }

    /**
     * The call runs synchronously with execute() inside the suspend block, so it blocks the thread
     * that runs run(). It resumes the continuation exactly once on each path, including when the
     * response is not successful.
     */
    private suspend fun downloadFromS3(url: String, file: File): NetRequestResult = suspendCancellableCoroutine { cont ->
        try {
            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            apiClient.newCall(request).execute().use { response: Response ->
                val responseBody = response.body
                // Non-2xx codes and a null body fail without touching the file.
                if (!response.isSuccessful || responseBody == null) {
                    Logger2.log("HandWritingTask onResponse code:${response.code} ${response.message}")
                    cont.resume(NetRequestResult.Failed(Throwable("response error ${response.code} ${response.message}")))
                    return@use
                }

                try {
                    responseBody.use { body ->
                        FileOutputStream(file).use { output ->
                            output.write(body.bytes())
                            output.flush()
                        }
                    }
                    // Success needs a non-empty file on disk after the write.
                    if (file.exists() && file.length() > 0) {
                        cont.resume(NetRequestResult.Success(""))
                    } else {
                        cont.resume(NetRequestResult.Failed(Throwable("down file not exist or empty")))
                    }
                } catch (e: Throwable) {
                    ErrorLogger.log("getDownloadFromS3g1", e)
                    cont.resume(NetRequestResult.Failed(e))
                }
            }
        } catch (e: Throwable) {
            ErrorLogger.log("getDownloadFromS3g2", e)
            cont.resume(NetRequestResult.Failed(e))
        }
    }

    /**
     * Writes the source image to "<cacheDir>/AIFilter/<requestId>.jpg" and returns that file. The
     * caller checks that it exists and is non-empty.
     */
    private suspend fun initBitFile(): File {
        val filePath = "$cacheDirPath/${requestId}.jpg"
        File(filePath).deleteOnExit()
        val targetFile = FileUtil.createFile(filePath)
        val data = raiFilterData
        // crop 文件存在且非空时直接解码并保存，否则交给 IO 线程处理
        if (data.cropData.cropPath.isNotEmpty() && File(data.cropData.cropPath).length() > 0) {
            // The crop is decoded and saved at JPEG quality 75.
            val bitmap = BitmapProcessor.loadBitmap(data.cropData.cropPath, context, null, null, LongHolder(monotonicNow()))
            BitmapProcessor.saveBitmap(bitmap, targetFile.absolutePath, 75)
        } else {
            // Otherwise TempCropFileWorker runs on the IO dispatcher with the data, context and
            // target file.
            withContext(Dispatchers.IO, TempCropFileWorker(data, context, targetFile))
        }
        return targetFile
    }

    /**
     * Suspends until HandWritingUploadUrlCallback, which gets the continuation, resumes it. The
     * unique_name sent is "<name>.jpg", and run passes requestId as name.
     */
    private suspend fun getS3UploadUrl(name: String, params: TaskParams): NetRequestResult = suspendCoroutine { cont ->
        val json = JSONObject().put("unique_name", "${name}.jpg").toString()


        doPostRequest(uploadUrlEndpoint, json, HandWritingUploadUrlCallback(params, cont))
    }

    /**
     * The keys buck, pack, area, add and oth carry TaskParams fields, and queryDownloadResultOnce
     * sends the same set.
     */
    private suspend fun postMakeStart(file: File, params: TaskParams): NetRequestResult = suspendCoroutine { cont ->
        val json = JSONObject().apply {
            put("unique_name", file.name)
            put("buck", params.sourceUrl)
            put("pack", params.mimeType)
            put("area", params.name)
            put("add", params.destination)
            put("oth", params.path)
        }.toString()

        doPostRequest(startProcessEndpoint, json, HandWritingMakeStartCallback(params, cont))
    }

    /**
     * The file is checked again here, so an empty file resumes with Failed at once, before any
     * request is built.
     */
    private suspend fun uploadFileToS3(url: String, file: File): NetRequestResult = suspendCoroutine { cont ->

        if (!file.exists() || file.length() == 0L) {
            cont.resume(NetRequestResult.Failed(Throwable("file not exist or empty")))
            return@suspendCoroutine
        }

        try {
            val request = Request.Builder()
                .url(url)
                .put(file.asRequestBody("image/jpeg".toMediaType()))
                .build()

            // Asynchronous PUT with an image/jpeg body. HandWritingS3ServerCallback gets the URL
            // and the continuation.
            s3Client.newCall(request).enqueue(HandWritingS3ServerCallback(url, cont))
        } catch (e: Throwable) {
            ErrorLogger.log("putUploadFileToS3", e)
            cont.resume(NetRequestResult.Failed(e))
        }
    }

    /**
     * Polls until a non-empty uri arrives, a Failed result comes back, or the time limit passes.
     * The limit is the smaller of pollTimeoutMs and 60000 ms, checked only before each wait, so
     * the last round can run past it by one delay plus one request.
     */
    private suspend fun queryDownloadResult(file: File, params: TaskParams): NetRequestResult {
        val startTime = monotonicNow()

        while (true) {
            val elapsedTime = monotonicNow() - startTime
            if (elapsedTime >= pollTimeoutMs) {
                break
            }

            val waitedTime = monotonicNow() - startTime
            if (waitedTime >= 60000) {
                break
            }

            // Wait schedule by time already spent: 0 ms gives 800, 3000 gives 500, 12000 gives
            // 1000, 20000 gives 2000, and 30000 or more gives 4000.
            delay(when {
                waitedTime < 800 -> 800L
                waitedTime < 5000 -> 500L
                waitedTime < 10000 -> 800L
                waitedTime < 15000 -> 1000L
                waitedTime < 25000 -> 2000L
                else -> 4000L
            })

            val result = queryDownloadResultOnce(file, params)
            // A Success with an empty uri means the result is not ready yet, so the loop goes on.
            // The first Failed ends polling without retrying.
            when (result) {
                is NetRequestResult.Success -> if (result.uri.isNotEmpty()) return result
                is NetRequestResult.Failed -> return result
            }
        }

        Logger2.log("HandWritingTask queryDownloadResult time out use ${monotonicNow() - startTime}")
        return NetRequestResult.Failed(Throwable("queryDownloadResult querytimeout"))
    }

    private suspend fun queryDownloadResultOnce(file: File, params: TaskParams): NetRequestResult = suspendCoroutine { cont ->
        val json = JSONObject().apply {
            put("unique_name", file.name)
            put("buck", params.sourceUrl)
            put("pack", params.mimeType)
            put("area", params.name)
            put("add", params.destination)
            put("oth", params.path)
        }.toString()

        doPostRequest(resultEndpoint, json, HandWritingDownloadUrlCallback(cont))
    }

    /**
     * The bridge between doPostRequest and the per-endpoint callback classes, which take the
     * continuations.
     */
    interface ResultListener {
        fun onSuccess(response: String)
        fun onFailure(error: Throwable)
    }

    /**
     * Encrypts the JSON, posts it as a form and reports the result to resultListener through
     * exactly one callback. Errors before enqueue call onFailure on the calling thread; later ones
     * come on the OkHttp callback thread.
     */
    private fun doPostRequest(url: String, json: String, resultListener: ResultListener) {
        try {
            // 加密 JSON 数据
            val encryptedJson: String = getEncode(context, json)
            val formBody = buildRequestBody(context, encryptedJson)

            val request = Request.Builder()
                .url(url)
                .post(formBody)
                .build()

            s3Client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    ErrorLogger.log("doPostRequest", e)
                    resultListener.onFailure(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    val code = response.code
                    val message = response.message
                    try {
                        val body = response.body
                        // Only an HTTP 200 with a body gets past here; the response is closed
                        // before failing.
                        if (body == null || code != 200) {
                            response.close()
                            resultListener.onFailure(IOException("response error $code $message"))
                        } else {
                            val data = getDecode(context, body.string())
                            Logger2.log("$url onResponse code:$code $message data:${data}")
                            // The decrypted payload must be JSON with an integer "code". A missing
                            // field throws, and the catch below turns that into onFailure.
                            val retCode: Int = JSONObject(data).getInt("code")
                            if (retCode != 200) {
                                resultListener.onFailure(IOException("Unexpected code $retCode"))
                            } else {
                                // onSuccess gets the whole decrypted JSON string, not just a
                                // field.
                                resultListener.onSuccess(data)
                            }
                        }
                    } catch (e: Throwable) {
                        ErrorLogger.log("doPostRequest", e)
                        resultListener.onFailure(e)
                    }
                }
            })
        } catch (e: Throwable) {
            ErrorLogger.log("doPostRequest", e)
            resultListener.onFailure(e)
        }
    }

    /**
     * Builds the form fields sent with each API POST: the encrypted data plus package, version,
     * mode, device and locale details.
     */
    private fun buildRequestBody(context: Context, data: String): FormBody {
        // 构建表单数据
        val formBodyBuilder: FormBody.Builder = FormBody.Builder()

        // 一. app 相关
        // 1. app 包名，将 "." 替换成 "_"
        // 2. app 加密数据
        // 3. app 版本号
        formBodyBuilder.add("pkg", context.packageName.replace(".", "_"))
        // The dots in the package name become underscores, for example com.example.app becomes
        // com_example_app.
        formBodyBuilder.add("data", data)

        // longVersionCode is used on API 28 and up. If the lookup fails, version is sent as "0".
        val versionCode: Long = try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode
            else packageInfo.versionCode.toLong()
        } catch (e: Throwable) {
            e.printStackTrace()
            0L
        }

        formBodyBuilder.add("version", versionCode.toString())

        // 4. 模式参数
        formBodyBuilder.add("modetype", modeType)

        // 二. 手机型号相关
        // 1. 型号
        // 2. 系统版本
        // 3. 屏幕px
        // 4. 屏幕dp
        // 5. 手机系统语言
        // 6. app内切换语言
        // 7. 手机时区

        // 1. 型号
        // Build.BRAND 设备品牌（制造商） api 1
        // Build.MODEL 设备型号 api 1
        val mod = Build.BRAND + " " + Build.MODEL
        formBodyBuilder.add("model", mod)

        // 2. 系统版本
        // Build.VERSION.RELEASE 操作系统版本，如 "4.4.4" 或 "5.0.1" api 1
        val release = Build.VERSION.RELEASE
        formBodyBuilder.add("os_version", release.toString())

        // 3. 屏幕px
        val phoneWidthDpi: Int = context.resources.displayMetrics.widthPixels
        val phoneHeightDpi: Int = context.resources.displayMetrics.heightPixels
        formBodyBuilder.add("screen_px", "${phoneWidthDpi}x${phoneHeightDpi}")

        // 4. 屏幕dp
        val displayMetrics = context.resources.displayMetrics
        formBodyBuilder.add("screen_dp", "${displayMetrics.widthPixels}x${displayMetrics.heightPixels}")

        // 5. 手机系统语言
        // 6. app内切换语言
        val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0]
        } else {
            val configuration = context.resources.configuration
            configuration.locale
        }

        // app_lan and device_lan get the same language-country value, for example "en-US".
        formBodyBuilder.add("app_lan", "${locale.language}-${locale.country}")
        formBodyBuilder.add("device_lan", "${locale.language}-${locale.country}")

        // 7. 手机时区
        val timeZone: TimeZone = TimeZone.getDefault()
        // Short standard-time name of the default zone, ignoring daylight saving, for example
        // "PST" for Los Angeles.
        formBodyBuilder.add("timezone", timeZone.getDisplayName(false, TimeZone.SHORT))

        return formBodyBuilder.build()
    }

    /**
     * Success carries a URL or an empty string, and Failed carries the cause that run attaches to
     * the TransferError it reports.
     */
    abstract class NetRequestResult {
        data class Success(val uri: String) : NetRequestResult()
        data class Failed(val error: Throwable) : NetRequestResult()
    }
}
