/*
 * Sends a feedback report with its cached scan logs in two network phases. submitFeedback first
 * loads the log data and picks up to five items whose raw image is still in the cache. It then
 * posts a form with device, locale and log details to obtain one upload URL per item. Next it zips
 * each item into a per-report temporary folder and uploads the zips in parallel with PUT requests,
 * each item using the URL at its own index. Both phases share one OkHttp client; failed uploads
 * are only logged, and the temporary folder is removed at the end.
 */
package app.ui.dispatch

import android.content.Context
import android.os.Build
import app.bridge2.ErrorLogger
import app.cache.log.CreateLogRepo
import app.cache.log.LogFile.LogFileItem
import app.logging.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

object FeedbackLogUpload {

    /**
     * One client with 60-second connect, read and write timeouts serves both the URL request and
     * every zip upload.
     */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Deletes files directly and directories depth-first, children before the folder itself, since
     * a non-empty directory cannot be deleted. If listing returns null, only the folder delete is
     * attempted.
     */
    fun deleteRecursively(file: File) {
        if (!file.exists()) {
            return
        }
        if (file.isFile) {
            file.delete()
            return
        }
        file.listFiles()?.forEach { child ->
            deleteRecursively(file = child)
        }
        file.delete()
    }

    /**
     * Requests one upload URL per collected log item, uploads a zip for each item
     * and removes the temporary upload folder afterwards.
     */
    suspend fun submitFeedback(
        context: Context,
        issueType: String,
        text: String
    ) {
        // initData runs on the IO dispatcher; if it leaves logFile null, the method returns
        // without sending anything.
        val logRepo = CreateLogRepo.getInstance()
        val callerExtra: JSONObject? = null
        withContext(Dispatchers.IO) {
            logRepo.initData(context)
        }
        val logFile = logRepo.logFile ?: return

        // Collect at most 5 items whose raw picture still exists in the cache
        val items = ArrayList<UploadItem>()
        for (item in logFile.items) {
            val rawPicPath = item.rawPicPath
            if (rawPicPath.isEmpty()) {
                continue
            }
            val rawFile = File(context.cacheDir, rawPicPath)
            if (!rawFile.exists() || rawFile.length() <= 0L) {
                continue
            }
            val filterPicPath = item.filterPicPath
            var filterFile: File? = null
            // A missing or empty filtered image does not drop the item; the item is then zipped
            // without filter.jpg.
            if (!filterPicPath.isNullOrEmpty()) {
                val candidate = File(context.cacheDir, filterPicPath)
                if (candidate.exists() && candidate.length() > 0L) {
                    filterFile = candidate
                }
            }
            items.add(UploadItem(item, rawFile, filterFile))
            // With seven qualifying items, the loop stops after the fifth, so the form's nums
            // field later reports 5.
            if (items.size >= 5) {
                break
            }
        }
        if (items.isEmpty()) {
            return
        }

        // The same UUID tags the form, every meta.json and the temporary folder name, tying the
        // uploaded zips to one report.
        val uuid = UUID.randomUUID().toString()

        val loc = Locale.getDefault()
        val jo = JSONObject().apply {
            put("uuid", uuid)
            put("issue_type", issueType)
            put("text", text)
            put("country", loc.country)
            put("language", loc.language)

            put("brand", Build.BRAND ?: "")
            put("manufacturer", Build.MANUFACTURER ?: "")
            put("model", Build.MODEL ?: "")
            put("sdk", Build.VERSION.SDK_INT)
            put("release", Build.VERSION.RELEASE ?: "")
        }
        // logModel describes the whole log file, so rawPicCount counts all items, including the
        // ones skipped above.
        val logModel = JSONObject().apply {
            put("currentStep", logFile.mode)
            put("addNewAiDocumentId", logFile.parentId)
            put("isFromCamera", logFile.enabled)
            put("cacheAiDocumentType", logFile.type.name)
            put("rawPicCount", logFile.items.size)
            put("cacheTimestamp", logFile.createdAt)
        }
        jo.put("logModel", logModel)
        if (callerExtra != null) {
            jo.put("caller_extra", callerExtra)
        }
        Logger2.log("FeedbackLogUpload buildExtraInfoJson=" + jo)
        val extraInfoJson = jo.toString()

        // Bridges the callback-based OkHttp call into this suspend function. FeedbackHandler
        // receives the parser as first and the context as second, which its onResponse and
        // onFailure rely on; nums tells the server how many URLs to return.
        val urls: List<String> = suspendCoroutine { continuation ->
            val form = FormBody.Builder()
                .add("pkg", context.packageName)
                .add("modetype", 1.toString())
                .add("version", "1.4.8.126")
                .add("version_code", "126")
                .add("issue_type", issueType)
                .add("text", text)
                .add("extra_info", extraInfoJson)
                .add("nums", items.size.toString())
                .build()
            val parser = UploadUrlParser(continuation, UploadUrlRequest())
            try {
                val request = Request.Builder()
                    .url("https://feedback-api.example/api/v11/feedback/get_url")
                    .post(form)
                    .build()
                httpClient.newCall(request).enqueue(FeedbackHandler(parser, context))
            } catch (e: Throwable) {
                ErrorLogger.report("fb_doPostRequest", e)
                parser.continuation.resumeWith(Result.failure(e))
            }
        }
        Logger2.log("FeedbackLogUpload upload urls=" + urls)
        // Fewer URLs than items is an error, since item i is uploaded to urls[i]. With 3 items and
        // 2 URLs this throws before any zip is made; extra URLs are ignored.
        if (urls.size < items.size) {
            throw IllegalStateException("upload_urls not enough, need=" + items.size + ", actual=" + urls.size)
        }

        val tmpDir = File(context.cacheDir, "fb_upload_tmp/" + uuid)
        if (!tmpDir.exists()) {
            tmpDir.mkdirs()
        }
        // coroutineScope waits for every upload. Each item runs in its own async block and turns
        // any exception into false, so one failed zip or upload does not cancel the others. With
        // results [true, false, true], allSuccess is false but the method still returns normally.
        val uploadResults: List<Boolean> = coroutineScope {
            items.mapIndexed { index, item ->
                async(Dispatchers.IO) {
                    runCatching {
                        val zipFile = buildZipForItem(tmpDir, uuid, index, item)
                        uploadZipFile(urls[index], zipFile)
                    }.getOrDefault(false)
                }
            }.awaitAll()
        }
        val allSuccess = uploadResults.all { it }
        Logger2.log("FeedbackLogUpload uuid=" + uuid + " uploadResults=" + uploadResults + " allSuccess=" + allSuccess)
        // Cleanup runs after all uploads have finished and ignores its own errors; it is skipped
        // when an earlier step throws.
        runCatching {
            deleteRecursively(tmpDir)
        }
    }

    /**
     * Builds the folder index_aiFileName under the given directory, writes meta.json there, copies
     * the raw and optional filtered image, then zips the folder. For index 0 and aiFileName doc,
     * it writes 0_doc.zip beside the folder, holding 0_doc/meta.json, 0_doc/raw.jpg and, when
     * present, 0_doc/filter.jpg. The index prefix keeps folders apart when two items share a file
     * name.
     */
    internal fun buildZipForItem(
        cacheDir: File,
        uuid: String,
        itemIndex: Int,
        item: UploadItem
    ): File {
        val folderName = "${itemIndex}_${item.item.aiFileName}"
        val folder = File(cacheDir, folderName)
        if (!folder.exists()) folder.mkdirs()

        val metaJson = JSONObject().apply {
            put("uuid", uuid)
            put("index", itemIndex)
            put("aiFileName", item.item.aiFileName)
            put("aiFileRelativePath", item.item.aiFileRelativePath)
            put("rawPicPath", item.item.rawPicPath)
            put("filterPicPath", item.item.filterPicPath)
            put("isCameraTake", item.item.isCameraTake)
            put("filterName", item.item.filterName)
            put("rawWidth", item.item.rawWidth)
            put("rawHeight", item.item.rawHeight)
            // A null crop list is written as JSON null, so the key is always present; otherwise
            // each point is stored as a double.
            item.item.cropPointList?.let { list ->
                val arr = JSONArray()
                list.forEach { arr.put(it.toDouble()) }
                put("cropPointList", arr)
            } ?: put("cropPointList", JSONObject.NULL)
        }

        val metaFile = File(folder, "meta.json")
        val metaStr = metaJson.toString()
        Logger2.log("FeedbackLogUpload createZipForItem metaJson=" + metaStr)
        FileOutputStream(metaFile).use { it.write(metaStr.toByteArray(Charsets.UTF_8)) }

        val rawDest = File(folder, "raw.jpg")
        copyFile(item.rawFile, rawDest)

        val filterDest = item.filterFile?.let { file ->
            val dest = File(folder, "filter.jpg")
            copyFile(file, dest)
            dest
        }

        val zipFile = File(cacheDir, "$folderName.zip")
        ZipOutputStream(FileOutputStream(zipFile)).use { out ->
            addFileToZip(out, metaFile, "$folderName/meta.json")
            addFileToZip(out, rawDest, "$folderName/raw.jpg")
            filterDest?.takeIf { it.exists() }?.let { addFileToZip(out, it, "$folderName/filter.jpg") }
        }
        return zipFile
    }

    /**
     * Creates the destination's parent folder if needed and copies the whole stream, replacing any
     * existing content of dest.
     */
    fun copyFile(source: File, dest: File) {
        dest.parentFile?.takeIf { !it.exists() }?.mkdirs()
        source.inputStream().use { input -> dest.outputStream().use { output -> input.copyTo(output) } }
    }

    /**
     * Each call writes one complete entry: it opens the entry, copies the file in 8 KB chunks
     * until read reports no more bytes, then closes the entry so the next call can start a new
     * one.
     */
    fun addFileToZip(out: ZipOutputStream, file: File, entryName: String) {
        val entry = ZipEntry(entryName)
        out.putNextEntry(entry)
        BufferedInputStream(FileInputStream(file)).use { input ->
            val buf = ByteArray(8192)
            var n: Int
            while (input.read(buf).also { n = it } > 0) {
                out.write(buf, 0, n)
            }
        }
        out.closeEntry()
    }

    /**
     * PUTs the zip to the given URL, and the outcome arrives through ZipUploadCallback. A missing
     * or empty zip fails at once with IllegalArgumentException, which the caller's runCatching
     * turns into false.
     */
    internal suspend fun uploadZipFile(
        ossUrl: String,
        zipFile: File
    ): Boolean = suspendCoroutine { cont ->
        if (!zipFile.exists() || zipFile.length() == 0L) {
            cont.resumeWithException(IllegalArgumentException("file not exist"))
            return@suspendCoroutine
        }
        try {
            val body = zipFile.asRequestBody("application/zip".toMediaType())
            val request = Request.Builder().url(ossUrl).put(body).build()
            httpClient.newCall(request).enqueue(ZipUploadCallback(cont, 0))
        } catch (e: Throwable) {
            cont.resumeWithException(e)
        }
    }

    class UploadUrlRequest

    /**
     * Pairs a log item with its raw file, resolved in the cache directory, and the optional
     * filtered file checked during selection.
     */
    data class UploadItem(
        val item: LogFileItem,
        val rawFile: File,
        val filterFile: File?
    )
}
