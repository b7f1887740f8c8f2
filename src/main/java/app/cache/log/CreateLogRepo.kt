package app.cache.log

import ai.folder.AiFile
import android.content.Context
import android.graphics.BitmapFactory
import app.ai.AiDocumentStore
import app.bridge2.ErrorLogger
import app.fileutil.FileUtil
import app.imagecrop.CropPointData
import app.ocr2.FeedbackUi
import java.io.File

/**
 * The log of the scan under way, kept for a feedback report: which stage the user reached and,
 * for each page, its pictures (copied under cacheDir/ca_log_fo/log_pics), crop points and filter.
 * Only kept where feedback can be sent.
 */
class CreateLogRepo {

    /** The stage of the scan a log was taken at. */
    enum class LogStage { CAMERA_TAKE, ENTER_CROP, FILTER_INIT, ENTER_RESULT }

    var backupLog: LogFile? = null

    /** The log under the name the feedback upload and the raw picture update read it by. */
    var logFile: LogFile?
        get() = backupLog
        set(value) {
            backupLog = value
        }

    fun shouldSkipBackup(context: Context): Boolean = !FeedbackUi.canShowFeedback(context)

    suspend fun initData(context: Context) = InitDataAction(this, context)()

    suspend fun updateBackupLogModel(context: Context) = UpdateBackupLogModelAction(this, context)()

    fun removeLog(context: Context) = RemoveLogAction(this, context)()

    suspend fun saveLog(context: Context, model: LogFile) = BackupLogModelAction(context, model)()

    /**
     * Marks the stage the model was taken at and lists the current document's pages in it; the
     * filter names are kept only when syncFilterToPrefs is set.
     */
    fun updateFromCacheByStage(context: Context, logFileModel: LogFile, stage: LogStage, syncFilterToPrefs: Boolean) {
        logFileModel.mode = stage.ordinal
        val pages = AiDocumentStore.getInstance(context).currentDocument?.fileList ?: return
        val known = logFileModel.items.associateBy { it.aiFileName }
        logFileModel.items = ArrayList(pages.map { page ->
            (known[page.fileName] ?: LogFile.LogFileItem(aiFileName = page.fileName)).apply {
                aiFileRelativePath = "${page.dirPath}/${page.fileName}"
                if (stage == LogStage.CAMERA_TAKE) isCameraTake = true
                cropPointList = CropPointData.getCropPointList(page)
                filterName = if (syncFilterToPrefs) page.filterData?.groupFilterType?.name else null
            }
        })
    }

    /** Copies each listed page's raw and filtered pictures into the log and notes their sizes. */
    suspend fun syncAndCopyFromAiFile(context: Context, model: LogFile) {
        val pages = AiDocumentStore.getInstance(context).currentDocument?.fileList ?: return
        for (item in model.items) {
            val page: AiFile = pages.find { it.fileName == item.aiFileName } ?: continue
            val raw = if (page.hasRawFile(context)) page.getRawPath(context) else page.processingPicPath.orEmpty()
            val rawTarget = "ca_log_fo/log_pics/${item.aiFileName}/raw.jpg"
            if (raw.isNotEmpty() && copyFileToCache(context, raw, rawTarget, false)) {
                item.rawPicPath = rawTarget
                val size = getImageSize(File(context.cacheDir, rawTarget).absolutePath)
                if (size.first > 0) item.rawWidth = size.first
                if (size.second > 0) item.rawHeight = size.second
            }
            val filterTarget = "ca_log_fo/log_pics/${item.aiFileName}/filter.jpg"
            if (item.filterName != null && page.hasFilterFile(context) &&
                copyFileToCache(context, page.getFilterPath(context), filterTarget, true)
            ) {
                item.filterPicPath = filterTarget
            }
        }
    }

    /** Copies a file to a path under cacheDir; an existing copy is kept unless overwrite. */
    suspend fun copyFileToCache(context: Context, srcPath: String, relativePath: String, overwrite: Boolean): Boolean {
        return try {
            val source = File(srcPath)
            val target = File(context.cacheDir, relativePath)
            if (!source.exists()) return false
            if (target.exists() && target.length() > 0 && !overwrite) return true
            target.parentFile?.mkdirs()
            FileUtil.copyFile(source, target)
            target.exists()
        } catch (e: Exception) {
            ErrorLogger.log("clrcp", e)
            false
        }
    }

    /** The picture's width and height from its header, or 0, 0 when it cannot be read. */
    fun getImageSize(path: String): Pair<Int, Int> {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return Pair(maxOf(options.outWidth, 0), maxOf(options.outHeight, 0))
    }

    companion object {
        @Volatile
        private var instance: CreateLogRepo? = null

        @JvmStatic
        fun getInstance(): CreateLogRepo = instance ?: synchronized(this) {
            instance ?: CreateLogRepo().also { instance = it }
        }

        @JvmStatic
        fun get(): CreateLogRepo = getInstance()
    }
}
