/*
 * Runs one remote image-filter job from start to finish: it gets an upload URL, builds a JPEG from
 * the crop data, PUTs it to that URL, asks the server to start processing, polls for a result URL,
 * downloads the result and moves it to `raiFilterData.destPath`. The POST and PUT steps enqueue
 * OkHttp calls and suspend with `suspendCoroutine` until a callback object resumes them; the
 * download uses a blocking call. Every POST goes through `doPostRequest`, which encodes the JSON,
 * wraps it in form fields with device data, and has `PostCallback` decode the reply and check its
 * server code. `run()` drives the stages in a fixed order on the calling thread. Each change of
 * `state` passes through its setter, which counts failures (shown as `progress`) and notifies
 * `listener`.
 */
package app.ai.filter

import app.net.ServerAddress
import app.ai.filter.PrimaryHttpClientHolder
import app.ai.filter.SecondaryHttpClientHolder
import app.crypto.ResponseDecoder
import app.logging.Logger2
import android.content.Context
import android.os.Build
import app.bridge2.ErrorLogger
import app.fileutil.FileUtil
import app.image.LongHolder
import app.image.BitmapProcessor
import app.pack.MonotonicClock
import app.text.StringUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs
import kotlin.math.floor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

/**
 * One task per `requestId`; the same id names the local upload file, the `unique_name` sent to the
 * server and the downloaded result file, so ids must not repeat within the cache folder.
 */
class AiFilterRequestTask (
    val context: Context,
    val requestId: String,
    val raiFilterData: RaiFilterData,
    private val modeType: String,
    private val maxWaitMs: Long,
    val listener: StateListener,
) : TransferTask() {

    override val progressDialog: RaiFilterData
        get() = raiFilterData

    /**
     * The endpoint URLs are built from `ServerAddress.base` once, when the task is constructed.
     */
    private val uploadUrlApiUrl =
        "${ServerAddress.base}/api/v2/image/get_upload_url_by_unique_name"
    private val startProcessApiUrl =
        "${ServerAddress.base}/api/v2/image/start_process"
    private val getResultApiUrl =
        "${ServerAddress.base}/api/v2/image/get_result"

    /**
     * `asyncClient` serves the enqueued POSTs and the S3 PUT; `syncClient` serves the blocking
     * result download.
     */
    private val asyncClient = PrimaryHttpClientHolder.getClient()
    private val syncClient = SecondaryHttpClientHolder.getClient()

    /**
     * Both the prepared upload image and the downloaded result are written under this subfolder of
     * the app cache.
     */
    private val cacheDir = context.cacheDir.absolutePath + "/AIFilter"

    /**
     * Marks the task as canceled unless it has already succeeded. The setter compares the new
     * state against a freshly built `Failed(Canceled)`, so whether this counts toward `failCount`
     * depends on how `TransferState.Failed` defines equality.
     */
    override fun execute() {
        // A late call does not overwrite a finished success.
        if (state is TransferState.Success)return
        Logger2.log("testDelete cancelRequest ${raiFilterData.aiFileId}")
        Logger2.log("NetRequestLog $requestId cancelRequest")
        state = TransferState.Failed(TransferError.Canceled).apply {
            state.cause = Throwable("cancelRequest")
        }
    }

    /**
     * Each POST gets one of these; `PostCallback` calls exactly one of its methods per request,
     * and `onSuccess` receives the decoded response text.
     */
    interface ResultCallback {
        fun onSuccess(result: String)
        fun onError(error: Throwable)
    }

    /**
     * Forwards through the `state` setter so the listener sees the stage change.
     */
    override fun onProcessing(status: TransferState.Processing) {
        state = status
    }
    /**
     * Incremented on each non-cancel failure and reset to 0 only just before `Success` is set in
     * `run`.
     */
    private var failCount = 0


    /**
     * The setter stores the value and then notifies the listener on every assignment, including
     * repeats of the same state, on whichever thread assigns it.
     */
    override var state: TransferState = TransferState.Init
        set(value) {
            field = value
            when {
                value is TransferState.Failed && value != TransferState.Failed(TransferError.Canceled) -> {
                    failCount += 1
                }
            }
            listener.onStateChanged(value)
        }

    /**
     * Reports the failure count, not a percentage.
     */
    override val progress: Int get() = failCount

    // Strictly increasing timestamp shared by all tasks.
    private fun nowMonotonic(): Long {
        return MonotonicClock.now()
    }

    /**
     * Blocking GET that reads the whole body into memory and writes it to `outputFile`. It returns
     * `Success("")` (the caller ignores the uri) only when the file ends up present and non-empty;
     * every error is caught and returned as `Failed`, never thrown.
     */
    private fun downloadFile(url: String, outputFile: File): Result {
        return try {
            val request = Request.Builder().url(url).get().build()
            val response = syncClient.newCall(request).execute()
            // `use` closes the response on every path, including the early returns inside the
            // block.
            response.use { r ->
                val body = r.body
                if (!r.isSuccessful || body == null) {
                    Logger2.log("NetRequestLog onResponse code:${r.code} ${r.message}")

                    return Result.Failed(Throwable("response error ${r.code} ${r.message}"))
                }
                try {
                    FileOutputStream(outputFile).use { out ->
                        out.write(body.bytes())
                        out.flush()
                    }
                } catch (err: Throwable) {
                    ErrorLogger.log("getDownloadFromS3g1", err)
                    return Result.Failed(err)
                }
                // Guards against a 200 response with an empty body, which would otherwise count as
                // success.
                if (outputFile.exists() && outputFile.length() > 0) {
                    Result.Success("")
                } else {
                    Result.Failed(Throwable("down file not exist or empty"))
                }
            }
        } catch (e: Throwable) {
            ErrorLogger.log("getDownloadFromS3g2", e)
            Result.Failed(e)
        }
    }

    /**
     * Produces `cacheDir/<requestId>.jpg`. If the crop file holds data, it is decoded and re-saved
     * at quality 75; otherwise `CreateTempCropFileCoroutine` builds the file on the IO dispatcher.
     */
    private suspend fun prepareImageFile(): File {
        val outputPath = "$cacheDir/$requestId.jpg"
        // Registers the path for deletion on exit, then uses the `File` that `FileUtil.createFile`
        // returns for the same path.
        val outputFile = File(outputPath).apply { deleteOnExit() }.let { FileUtil.createFile(outputPath) }

        // `length()` is 0 for a missing file, so this one test covers both a missing and an empty
        // crop file.
        if(raiFilterData.cropData.cropPath.isNotEmpty() && File(raiFilterData.cropData.cropPath).length() > 0L){
            val originBitmap = BitmapProcessor.loadBitmap(
                raiFilterData.cropData.cropPath,
                context,
                lock = LongHolder(nowMonotonic())
            )
            BitmapProcessor.saveBitmap(
                originBitmap,
                outputFile.absolutePath,
                75
            )
        } else withContext(Dispatchers.IO) {
            CreateTempCropFileCoroutine(
                raiFilterData,
                context,
                outputFile,
            )()
        }

        return outputFile
    }

    /**
     * Asks for an upload URL for `<uniqueName>.jpg`. `run` passes `requestId`, so this name
     * matches the one `prepareImageFile` gives the local file. The call stays suspended until
     * `AiUploadUrlCallback` resumes `cont`.
     */
    private suspend fun requestUploadUrl(
        uniqueName: String,
        params: TaskParams
    ): Result = suspendCoroutine { cont ->
        val filename = "$uniqueName.jpg"
        val json = JSONObject()
            .put("unique_name", filename)
            .toString()
        doPostRequest(
            uploadUrlApiUrl,
            json,
            AiUploadUrlCallback(params, cont)
        )
    }

    /**
     * Resumes with `Failed` at once for a missing or empty file. Otherwise it enqueues a PUT with
     * content type image/jpeg and waits for `AiS3ServerCallback` to resume it.
     */
    private suspend fun uploadFileToS3(fileUrl: String, file: File): Result = suspendCoroutine { cont ->
        if (!file.exists() || file.length() == 0L) {
            return@suspendCoroutine cont.resume(Result.Failed(Throwable("file not exist or empty")))
        }
        try {
            val mediaType = "image/jpeg".toMediaType()
            val requestBody = file.asRequestBody(mediaType)
            val request = Request.Builder()
                .url(fileUrl)
                .put(requestBody)
                .build()
            asyncClient.newCall(request).enqueue(AiS3ServerCallback(fileUrl, cont))
        } catch (e: Throwable) {
            ErrorLogger.log("putUploadFileToS3", e)
            cont.resume(Result.Failed(e))
        }
    }


    /**
     * Only `file.name` is read, so this works even though `run` has already deleted the local
     * file. The area ratio is sent as a string and is -1 when no partial crop applies.
     */
    private suspend fun requestStartProcess(file: File, params: TaskParams): Result =
        suspendCoroutine { cont ->

            val json = JSONObject().apply {
                put("unique_name", file.name)
                put("buck", params.sourceUrl)
                put("pack", params.mimeType)
                put("area", params.name)
                put("add", params.destination)
                put("oth", params.path)
                put("card_mode", if (raiFilterData.cardMode) "1" else "0")
                put("client_area_ratio", clientAreaRatio().toString())
            }.toString()

            Logger2.log("NetRequestLog postMakeStartToS3 data:$json")
            doPostRequest(
                startProcessApiUrl,
                json,
                AiMakeStartCallback(
                    params,
                    cont,
                )
            )
        }

    /**
     * Returns the share of the image covered by the crop quadrilateral as a whole percent from 0
     * to 99, or -1 in these cases: fewer or more than 8 values, the crop equals the full image,
     * the area is zero, or the share floors to 100. `p` holds four x,y pairs in image-relative
     * units. Example: corners (0,0),(0.5,0),(0,0.5),(0.5,0.5) give a hull area of 0.25, so the
     * result is 25.
     */
    private fun clientAreaRatio(): Int {
        val p = raiFilterData.cropData.cropPointList
        if (p.size != 8) return -1

        // The full-image test expects the corners in the order (0,0),(1,0),(0,1),(1,1), each
        // within 0.0001.
        val isFullImage =
            p[0] <= 0.0001f && p[1] <= 0.0001f &&
                abs(p[2] - 1f) <= 0.0001f && p[3] <= 0.0001f &&
                p[4] <= 0.0001f && abs(p[5] - 1f) <= 0.0001f &&
                abs(p[6] - 1f) <= 0.0001f && abs(p[7] - 1f) <= 0.0001f
        if (isFullImage) return -1

        // Each coordinate passes through `Geometry.clamp01` before the hull and area are computed.
        var poly = listOf(
            Geometry.PointD(
                Geometry.clamp01(p[0]),
                Geometry.clamp01(p[1])
            ),
            Geometry.PointD(
                Geometry.clamp01(p[2]),
                Geometry.clamp01(p[3])
            ),
            Geometry.PointD(
                Geometry.clamp01(p[4]),
                Geometry.clamp01(p[5])
            ),
            Geometry.PointD(
                Geometry.clamp01(p[6]),
                Geometry.clamp01(p[7])
            )
        )

        if (poly.size > 1) {
            // Exact duplicate points are removed by their string key, so the hull never sees
            // coincident points.
            val unique = HashSet<String>()
            val dedup = ArrayList<Geometry.PointD>()
            for (pt in poly) {
                val key = "${pt.x},${pt.y}"
                if (unique.add(key)) Unit.also { dedup.add(pt) }
            }

            // The monotone-chain hull below needs the points sorted by x and then by y.
            val sorted = dedup.sortedWith(
                compareBy<Geometry.PointD>(
                    { it.x },
                    { it.y }
                )
            )
            // With two or fewer distinct points there is no area; the area step below turns that
            // into -1.
            poly = if (sorted.size <= 2) sorted else{

                // The z component of (a−o)×(b−o); it is positive when o→a→b turns
                // counter-clockwise.
                fun cross(o: Geometry.PointD, a: Geometry.PointD, b: Geometry.PointD): Double =
                    (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x)


                val lower = ArrayList<Geometry.PointD>()
                for (pt in sorted) {
                    // Drops the last point while the turn is not strictly left, so collinear
                    // points are removed as well.
                    while (lower.size >= 2 && cross(
                            lower[lower.size - 2],
                            lower[lower.size - 1],
                            pt
                        ) <= 0
                    ) {
                        lower.removeAt(lower.size - 1)
                    }
                    lower.add(pt)
                }

                val upper = ArrayList<Geometry.PointD>()
                // The upper chain uses the same rule, walking from the largest x back to the
                // smallest.
                for (i in sorted.size - 1 downTo 0) {
                    val pt = sorted[i]
                    while (upper.size >= 2 && cross(
                            upper[upper.size - 2],
                            upper[upper.size - 1],
                            pt
                        ) <= 0
                    ) {
                        upper.removeAt(upper.size - 1)
                    }
                    upper.add(pt)
                }

                // The last point of each chain is the first point of the other, so it is removed
                // to avoid listing it twice in the combined hull.
                lower.removeAt(lower.size - 1)
                upper.removeAt(upper.size - 1)
                upper + lower
            }
        }

        // Shoelace formula. Taking `abs` makes the result independent of orientation; for example,
        // the triangle (0,0),(1,0),(0,1) gives 0.5.
        val area =
            if (poly.size < 3) 0.0 else {
                var sum = 0.0
                for (i in poly.indices) {
                    val j = (i + 1) % poly.size
                    sum += poly[i].x * poly[j].y - poly[j].x * poly[i].y
                }
                abs(sum) / 2.0
            }
        if (area <= 0.0) return -1
        // Example: an area of 0.999 floors to 99 and is returned; an area of 1.0 gives 100, which
        // maps to -1 like the full image.
        val ratio = floor(area * 100.0).toInt().coerceIn(0, 100)
        return ratio.takeIf { it < 100 } ?: -1
    }

    /**
     * Sends one get_result POST with the same identifiers as start_process, leaving out card_mode
     * and the ratio, and waits for `AiDownloadUrlCallback`.
     */
    private suspend fun queryOnce(file: File, params: TaskParams): Result = suspendCoroutine { cont ->
        val json = JSONObject().apply {
            put("unique_name", file.name)
            put("buck", params.sourceUrl)
            put("pack", params.mimeType)
            put("area", params.name)
            put("add", params.destination)
            put("oth", params.path)
        }.toString()
        doPostRequest(
            url = getResultApiUrl,
            jsonData = json,
            callback = AiDownloadUrlCallback(cont)
        )
    }

    /**
     * Polls until a non-empty uri arrives, waiting before each query. The wait is 800 ms at first,
     * then 500 ms until 5 s have elapsed, 800 ms until 10 s, 1 s until 15 s, 2 s until 25 s and 4
     * s until 60 s. At 60 s it stops even if `maxWaitMs` is larger. Example: at 12 000 ms elapsed
     * the next wait is 1000 ms.
     */
    private suspend fun queryDownloadResult(file: File, params: TaskParams): Result {
        val startTime = nowMonotonic()
        val spinIntervals = listOf(800L, 500L, 800L, 1000L, 2000L, 4000L)
        // The limit is checked before the delay, so the last query can finish after `maxWaitMs` by
        // up to one wait plus the request time.
        while (nowMonotonic() - startTime < maxWaitMs) {
            val elapsed = nowMonotonic() - startTime
            val waitMs = when {
                elapsed < 800L -> spinIntervals[0]
                elapsed < 5_000L -> spinIntervals[1]
                elapsed < 10_000L -> spinIntervals[2]
                elapsed < 15_000L -> spinIntervals[3]
                elapsed < 25_000L -> spinIntervals[4]
                elapsed < 60_000L -> spinIntervals[5]
                else -> break
            }
            delay(waitMs)
            // A `Success` with an empty uri means the result is not ready yet and polling
            // continues; any `Failed` ends polling at once.
            when (val res = queryOnce(file, params)) {
                is Result.Success -> if (res.uri.isNotEmpty()) return res
                is Result.Failed -> return res
            }
        }
        Logger2.log("NetRequestLog queryDownloadResult time out use ${nowMonotonic() - startTime}")
        return Result.Failed(Throwable("queryDownloadResult querytimeout"))
    }

    /**
     * Form fields sent with every POST; the encoded payload goes in `data`. Dots in the package
     * name become underscores, so a.b.c is sent as a_b_c.
     */
    private fun buildCommonParams(ctx: Context, jsonStr: String): okhttp3.FormBody {
        val builder = okhttp3.FormBody.Builder()
        builder.add("pkg", ctx.packageName.replace(".", "_"))
        builder.add("data", jsonStr)

        // Uses `longVersionCode` on API 28 and above and the deprecated int field below that; any
        // failure sends 0.
        val versionCode = try {
            val info = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                info.versionCode.toLong()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            0L
        }
        builder.add("version", versionCode.toString())
        builder.add("modetype", modeType)
        builder.add("model", Build.BRAND + " " + Build.MODEL)
        builder.add("os_version", Build.VERSION.RELEASE.toString())
        val dm = ctx.resources.displayMetrics
        builder.add("screen_px", dm.widthPixels.toString() + "x" + dm.heightPixels)
        builder.add("screen_dp", dm.widthPixels.toString() + "x" + dm.heightPixels)

        // `app_lan` and `device_lan` carry the same language-country pair from one locale.
        val locale: Locale = if (Build.VERSION.SDK_INT >= 24)
            StringUtils.getLocale(ctx)
        else
            ctx.resources.configuration.locale
        builder.add("app_lan", locale.language + "-" + locale.country)
        builder.add("device_lan", locale.language + "-" + locale.country)
        // The short standard-time name of the default zone; `false` excludes the daylight-saving
        // form.
        val tzId = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
        builder.add("timezone", tzId)
        return builder.build()
    }

    /**
     * Encodes the JSON, builds the form and enqueues the POST. If encoding returns null, the `!!`
     * throws, and that error, like any other before the enqueue, goes to `callback.onError` on the
     * calling thread, so the waiting caller is still told.
     */
    private fun doPostRequest(url: String, jsonData: String, callback: ResultCallback) {
        try {
            val encrypted = ResponseDecoder.encode(context, jsonData)!!
            val body = buildCommonParams(context, encrypted)
            val request = Request.Builder().url(url).post(body).build()
            asyncClient.newCall(request).enqueue(PostCallback(callback, this, url))
        } catch (e: Throwable) {
            ErrorLogger.log("doPostRequest", e)
            callback.onError(e)
        }
    }

    /**
     * Runs on OkHttp's callback thread. A reply passes only if it has an HTTP 200 with a body and
     * the decoded JSON's `code` is also 200. `requestTag` is the URL and only prefixes the log
     * line.
     */
    class PostCallback(
        private val callback: ResultCallback,
        private val task: AiFilterRequestTask,
        private val requestTag: String,
    ) : okhttp3.Callback {
        override fun onFailure(call: okhttp3.Call, e: IOException) {
            ErrorLogger.log("doPostRequest", e)
            callback.onError(e)
        }
        override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
            val body = response.body
            val message = response.message
            val code = response.code
            try {
                // The response is closed here on rejection; on the success path `body.string()`
                // reads the body and closes it.
                if (body == null || code != 200) {
                    response.close()
                    callback.onError(IOException("response error $code $message"))
                    return
                }
                val responseData = ResponseDecoder.decode(task.context, body.string())
                Logger2.log("$requestTag onResponse code:$code $message data:$responseData")
                // `getInt` throws if the decoded text is not JSON or has no `code`; the catch
                // below turns that into `onError`.
                val serverCode = JSONObject(responseData).getInt("code")
                if (serverCode != 200) {
                    callback.onError(IOException("Unexpected code $serverCode"))
                    return
                }
                callback.onSuccess(responseData)
            } catch (e: Throwable) {
                ErrorLogger.log("doPostRequest", e)
                callback.onError(e)
            }
        }
    }

    /**
     * Blocks the calling thread until the whole job ends. After each awaited step, if
     * `task.isInitial()` returns true, the method returns without writing any new state.
     */
    override fun run() {
        runBlocking {
            var isSuccess: Result = Result.Success("")
            val task = this@AiFilterRequestTask
            val requestTag = requestId
            try {
                val startTime = nowMonotonic()
                task.state = TransferState.Processing(TransferStage.Requesting)
                // 请求S3上传链接
                isSuccess = task.requestUploadUrl(requestTag, task.params)
                if (task.isInitial()) return@runBlocking
                if (isSuccess is Result.Failed) {
                    // Waits one second before reporting a failed upload-URL request.
                    delay(1000L)
                    task.state = TransferState.Failed(TransferError.UploadUrlFailed).apply { state.cause = isSuccess.error }
                    return@runBlocking
                }

                var timeCount = nowMonotonic() - startTime
                Logger2.log("NetRequestLog $requestTag getS3UploadUrl Url:$isSuccess TimeCount:$timeCount ")
                // The cast below is sound because a `Failed` result returned just above.
                task.state = TransferState.Processing(TransferStage.Uploading)
                // 读图片

                val s3UploadUrl = (isSuccess as Result.Success).uri

                // 上传到S3
                val initStart = nowMonotonic()
                val fileToUpload = task.prepareImageFile()
                Logger2.log("NetRequestLog $requestTag initBitFile initCost:${nowMonotonic() - initStart} exists:${fileToUpload.exists()} ${fileToUpload.length()} ${fileToUpload.name}")
                // A missing or empty image is reported as an upload failure without attempting the
                // PUT.
                if (!fileToUpload.exists() || fileToUpload.length() <= 0L) {
                    isSuccess = Result.Failed(Throwable("initBitFile failed"))
                    if (task.isInitial()) return@runBlocking
                    task.state = TransferState.Failed(TransferError.UploadFailed).apply { state.cause = isSuccess.error }
                    return@runBlocking
                }

                val uploadStart = nowMonotonic()
                isSuccess = task.uploadFileToS3(s3UploadUrl, fileToUpload)
                val upCost = nowMonotonic() - uploadStart
                timeCount = nowMonotonic() - startTime
                Logger2.log("NetRequestLog $requestTag postUploadFileToS3 isSuccess:$isSuccess upCost:$upCost TimeCount:$timeCount $requestTag")
                // The local upload file is deleted whatever the upload outcome; the later steps
                // only need its name.
                FileUtil.deleteRecursively(fileToUpload)

                if (task.isInitial()) return@runBlocking
                if (isSuccess is Result.Failed) {
                    task.state = TransferState.Failed(TransferError.UploadFailed).apply { state.cause = isSuccess.error }
                    return@runBlocking
                }
                // The start request reuses the same file name and params, so the server can link
                // it to the object just uploaded.
                task.state = TransferState.Processing(TransferStage.Processing)
                // S3处理图片
                isSuccess = task.requestStartProcess(fileToUpload, task.params)
                timeCount = nowMonotonic() - startTime
                Logger2.log("NetRequestLog $requestTag postMakeStartToS3 isSuccess:$isSuccess TimeCount:$timeCount")
                if (task.isInitial()) return@runBlocking
                if (isSuccess is Result.Failed) {
                    task.state = TransferState.Failed(TransferError.RequestProcessFailed).apply { state.cause = isSuccess.error }
                    return@runBlocking
                }
                // 从服务器获取处理结果路径
                val queryStart = nowMonotonic()
                task.state = TransferState.Processing(TransferStage.Querying)
                val s3DownloadUrl = task.queryDownloadResult(fileToUpload, task.params)
                val queryCost = nowMonotonic() - queryStart
                timeCount = nowMonotonic() - startTime

                Logger2.log("NetRequestLog $requestTag queryDownloadResult Url:$s3DownloadUrl queryCost:$queryCost TimeCount:$timeCount")
                if (task.isInitial()) return@runBlocking

                // Every query failure, including server errors as well as timeouts, is reported as
                // `DownloadTimedOut`.
                if (s3DownloadUrl is Result.Failed) {
                    task.state = TransferState.Failed(TransferError.DownloadTimedOut).apply { state.cause = s3DownloadUrl.error }
                    return@runBlocking
                }

                val downloadStart = nowMonotonic()
                task.state = TransferState.Processing(TransferStage.Downloading)
                // 从S3下载处理结果图片
                val downLoadPath = "${task.cacheDir}/${requestTag}_result.jpg"
                // Registers the result path for deletion on exit; `FileUtil.createFile` then
                // supplies the `File` that is written.
                File(downLoadPath).apply { deleteOnExit() }

                val downLoadFile: File = FileUtil.createFile(downLoadPath)
                isSuccess = task.downloadFile((s3DownloadUrl as Result.Success).uri, downLoadFile)
                val downLoadCost = nowMonotonic() - downloadStart
                timeCount = nowMonotonic() - startTime

                Logger2.log("NetRequestLog $requestTag postDownloadFromS3 downLoadCost:$downLoadCost TimeCount:$timeCount")
                // A partly or fully downloaded file is removed when the task is abandoned or the
                // download fails.
                if (task.isInitial()) {
                    downLoadFile.delete()
                    return@runBlocking
                }
                if (isSuccess is Result.Failed) {
                    downLoadFile.delete()
                    task.state = TransferState.Failed(TransferError.DownloadFailed).apply { state.cause = isSuccess.error }
                    return@runBlocking
                }
                // `renameTo` moves the result into `destPath`; `failCount` is reset before
                // `Success` so `progress` then reads 0. When the rename fails, the temp file is
                // deleted and `UnknownError` is reported.
                File(task.raiFilterData.destPath).let {
                    val dest = FileUtil.createFile(task.raiFilterData.destPath)
                    if (downLoadFile.renameTo(dest)) {
                        timeCount = nowMonotonic() - startTime
                        Logger2.log("NetRequestLog $requestTag SuccessTimeCount:$timeCount ${dest.absolutePath}")
                        task.failCount = 0
                        task.state = TransferState.Success
                    } else {
                        downLoadFile.delete()
                        task.state = TransferState.Failed(TransferError.UnknownError).apply { state.cause = Throwable("renameTo failed") }
                    }
                }
            } catch (e: Throwable) {
                // Any throwable from a stage, including cancellation thrown inside `runBlocking`,
                // ends as `UnknownError` with the throwable as its cause.
                ErrorLogger.log("enrtag NetRequestTask taskId:$requestTag", e)
                task.state = TransferState.Failed(TransferError.UnknownError).apply { state.cause = e }
            }
        }
    }
}
