/*
 * Keeps a process-wide thumbnail store made of a disk LRU cache under the app's files directory
 * and a pool that runs PdfThumbnailTask jobs. The single instance comes from PROVIDER.getInstance,
 * and its constructor repairs or rebuilds the cache journal before any task runs. submitTask keys
 * each job by file path plus page index and records it in runningThreads, so cancelTask can drop
 * it from the pool queue before it starts. With an unbounded queue the pool stays at its four core
 * threads, and results reach callers as PdfData through ThumbnailCallback.
 */
package app.pdf.thumbnail

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.bridge2.ErrorLogger
import app.ui.MessageFormatter
import files.media.MediaFileModel
import cache.DiskLruCache
import cache.FileUtils
import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class PdfThumbnailCache(context: Context) {
    /**
     * 正在运行的线程
     */
    @JvmField
    val runningThreads = HashMap<String, Runnable>()

    /**
     * 线程池执行器
     */
    val executor = ThreadPoolExecutor(
        4,  // 核心线程数
        8,  // 最大线程数
        0L, TimeUnit.SECONDS,
        LinkedBlockingQueue()
    )

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    @JvmField
    val diskCache: DiskLruCache

    companion object {
        val PROVIDER: Provider = Provider()

        @Volatile
        var instance: PdfThumbnailCache? = null

        // 检测 Activity 是否不存在
        @JvmStatic
        fun isActivityGone(activity: Activity?): Boolean {
            // Starts as true, so an exception from the checks also reports the activity as gone; a
            // null activity counts as gone too.
            var isGone = true
            try {
                isGone = activity == null || activity.isFinishing || activity.isDestroyed
            } catch (e: Exception) {
                ErrorLogger.log("isdfcmfa", e)
            }
            return isGone
        }
    }

    init {
        val diskCacheDir = File(
            MessageFormatter.format(context.getFilesDir().absolutePath, "/pfcfn")
        )
        // 存在备份日志时，优先使用日志文件，否则用备份恢复
        val backupFile = File(diskCacheDir, "journal.bkp")
        if (backupFile.exists()) {
            val journalFile = File(diskCacheDir, "journal")
            if (journalFile.exists()) {
                backupFile.delete()
            } else {
                DiskLruCache.renameTo(backupFile, journalFile, false)
            }
        }
        var cache = DiskLruCache(diskCacheDir)
        var opened = false
        // A journal that fails to read or process throws IOException. The directory is then
        // emptied and opened stays false, so the block below starts a fresh cache.
        if (cache.journalFile.exists()) {
            try {
                cache.readJournal()
                cache.processJournal()
                opened = true
            } catch (e: IOException) {
                println("DiskLruCache " + diskCacheDir + " is corrupt: " + e.message + ", removing")
                cache.close()
                FileUtils.deleteContents(cache.directory)
            }
        }
        // 日志不可用时重建缓存目录
        if (!opened) {
            // mkdirs also covers the first run, when neither the directory nor a journal exists
            // yet.
            diskCacheDir.mkdirs()
            cache = DiskLruCache(diskCacheDir)
            cache.rebuildJournal()
        }
        diskCache = cache
    }


    // 提交生成缩略图的任务
    fun submitTask(
        activity: Activity,
        model: MediaFileModel,
        index: Int,
        callback: ThumbnailCallback,
        fromBatchRead: Boolean,
    ) {
        // Plain concatenation: path "/d/a.pdf" and index 3 give "/d/a.pdf3".
        val key = model.filePath + index
        val task = PdfThumbnailTask(model, this, key, fromBatchRead, activity, callback)
        // The Thread is used only as a Runnable: the pool calls its run on a pool thread and never
        // starts the Thread itself.
        val thread = Thread(task)
        // Recorded before execute so cancelTask can find the job. A second submit with the same
        // key replaces the entry, so only the newest job can then be cancelled.
        runningThreads.put(key, thread)
        executor.execute(thread)
    }

    fun cancelTask(index: Int, model: MediaFileModel) {
        val key = model.filePath + index
        if (runningThreads.containsKey(key)) {
            val thread = runningThreads[key]
            // ThreadPoolExecutor.remove only takes out a job still waiting in the queue; a job
            // already running keeps running.
            executor.remove(thread)
            runningThreads.remove(key)
        }
    }


    fun interface ThumbnailCallback {
        fun onResult(pdfData: PdfData)
    }

    class Provider {
        /**
         * Double-checked locking on the volatile instance. The context is used only by the first
         * call, the one that creates the instance.
         */
        fun getInstance(context: Context): PdfThumbnailCache {
            var localRef = instance
            if (localRef == null) {
                synchronized(this) {
                    run {
                        localRef = instance
                        if (localRef == null) {
                            instance = PdfThumbnailCache(context)
                            localRef = instance
                        }
                    }
                }
            }
            return localRef!!
        }
    }
}
