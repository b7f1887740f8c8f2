/*
 * Runs a document conversion as one suspending sequence. It checks free memory, confirms the
 * source file on the main thread and shows progress. It then stops any conversion still running,
 * unpacks a two-stage runtime archive with progress 0..30, hands the file to the conversion core
 * and saves the output. Each stage reports through runnables posted on ui.mainHandler, and a
 * failing stage posts its own code and returns, so later stages do not run. Atomic flags on
 * DynamicLoadRegistry (unzipping, cancelled, loading) and FileCounts.pending are shared across
 * runs and gate reentry, cancellation and waiting.
 */
package app.dratetro

import app.dispatch6.DeferredAction
import app.base2.BaseAppActivity
import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.text.TextUtils
import androidx.appcompat.libconvert.ConvertCore
import androidx.appcompat.libconvert.c_2
import app.dialog2.BaseActivity
import continuations.resumeIfActive
import app.dratetro.DynamicLoadRegistry
import dynamicload.TaskError
import app.bridge2.ErrorLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import app.tools.click.LayoutRunnable
import listeners.ReplaceClickListener
import logging.Logger2
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import zalrorio.scan.pdf.scanner.free.utils.removeExtension
import zalrorio.scan.pdf.scanner.free.utils.resumeSafely
import posting.PostRunnable
import app.fileutil.PrefsManager
import progress.ProgressRunnable
import app.filedata.AppSettings
import app.storage.StorageInfoSheet
import streams.StreamReader
import taskstate.TaskState
import app.tasks3.TaskRunnable

/**
 * memoryLimitMb is compared, in bytes, against available system memory. filePath is both the
 * source checked for existence and the basis of the saved file's name. options goes unchanged to
 * the conversion core.
 */
class StartConvertCoroutine(
    private val activity: BaseActivity,
    private val ui: DrateTroConverter,
    private val memoryLimitMb: Int,
    private val filePath: String,
    private val callback: FileCounts.ConvertCallback,
    private val options: String
) {

    suspend fun start() {
        // Reset at the start so that a true value left from an earlier run does not hold up the
        // wait on pending after a successful conversion.
        FileCounts.pending.set(false)
        DebugChecks.instance.track(activity)

        val okMem = suspendCancellableCoroutine<Boolean> { cont ->
            val stats = ActivityManager.MemoryInfo()
            val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            am.getMemoryInfo(stats)
            val availMem = stats.availMem
            // The Long factor makes the product a Long, so 300 MB gives 314,572,800 bytes.
            val pageMem = memoryLimitMb * 1024 * 1024L
            val msg = "convert avail Memory $availMem bytes pageUse $pageMem bytes"
            Logger2.log(msg)
            // The comparison is strict, so when available memory exactly equals the limit,
            // AttachActivityWorkCoroutine decides instead.
            if (availMem > pageMem) {
                resumeSafely(cont, true)
            } else {
                // not enough free memory: the answer is decided on the main thread
                activity.launch(Dispatchers.Main) {
                    AttachActivityWorkCoroutine(activity, cont).start()
                }
            }
        }
        // A refusal posts code 9, and nothing after this point runs.
        if (!okMem) {
            ui.mainHandler.post(TaskRunnable(callback, 9))
            return
        }

        val outputFile = File(filePath)
        val exists = withContext(Dispatchers.Main) {
            DocumentView(activity, outputFile).check()
        }
        // A false answer from DocumentView.check, which runs on the main thread, posts code 11 and
        // stops the run.
        if (!exists) {
            ui.mainHandler.post(com.facebook.appevents.f_2(callback, 11))
            return
        }

        withContext(Dispatchers.Main) {
            ShowProgressDialog(ui).start()
        }

        // stop a conversion that is still running before starting a new one
        if (c_2.c(activity.applicationContext).getConverting()) {
            // The same counter object is handed to every PostRunnable posted while waiting.
            val waitCount = Ref.IntRef()
            c_2.c(activity.applicationContext).cancelForce()
            // Setting cancelled lets an unpack loop that is still running stop at its next check.
            // The unpack stage below resets the flag to false when it takes ownership.
            DynamicLoadRegistry.cancelled.set(true)
            // Polls once a second until the core no longer reports converting. The wait has no
            // upper bound.
            while (c_2.c(activity.applicationContext).getConverting()) {
                ui.mainHandler.post(PostRunnable(15, callback, waitCount))
                delay(1000)
            }
        }
        ui.mainHandler.post(PostRunnable(6, callback, null))
        // A single fixed pause while a dynamic load is flagged. The flag is not checked again
        // afterwards.
        if (DynamicLoadRegistry.loading.get()) {
            delay(500)
        }

        val unzipping = DynamicLoadRegistry.unzipping
        // Resumes with Success or with a Failure carrying a TaskError. The block runs on the
        // calling thread, so all archive I/O blocks that thread.
        val unzipResult: DynamicLoadRegistry.Result = suspendCancellableCoroutine { cont ->
            if (Looper.myLooper() == Looper.getMainLooper()) {
                resumeIfActive(cont, DynamicLoadRegistry.Result.Failure(TaskError.MainThreadException))
            } else {
                // Records whether this run set the unzipping flag, so finally clears only a flag
                // this run set and never one held by another run.
                var ownsUnzip = false
                try {
                    // Another run is already unpacking: this run fails with Unzipping and leaves
                    // that run's flag untouched.
                    if (unzipping.get()) {
                        resumeIfActive(cont, DynamicLoadRegistry.Result.Failure(TaskError.Unzipping))
                        return@suspendCancellableCoroutine
                    }
                    unzipping.set(true)
                    ownsUnzip = true
                    val cancelled = DynamicLoadRegistry.cancelled
                    cancelled.set(false)
                    DynamicLoadRegistry.initPaths()
                    // An empty root falls back to the app's files directory.
                    if (TextUtils.isEmpty(DynamicLoadRegistry.rootDir)) {
                        DynamicLoadRegistry.rootDir = activity.filesDir.absolutePath
                    }
                    val zipFile = File(DynamicLoadRegistry.rootDir, DynamicLoadRegistry.zipName)
                    if (!zipFile.exists()) {
                        resumeIfActive(cont, DynamicLoadRegistry.Result.Failure(TaskError.UnExists))
                        return@suspendCancellableCoroutine
                    }
                    System.currentTimeMillis()
                    DynamicLoadRegistry.prepare(activity)
                    // Checked again after prepare. A missing archive at either check fails with
                    // UnExists.
                    if (!zipFile.exists()) {
                        resumeIfActive(cont, DynamicLoadRegistry.Result.Failure(TaskError.UnExists))
                        return@suspendCancellableCoroutine
                    }
                    // first stage: unpack the outer archive, progress 0..20
                    ZipInputStream(FileInputStream(zipFile)).use { zipIn ->
                        val buffer = ByteArray(8192)
                        var entry = zipIn.nextEntry
                        val targetDir = File(DynamicLoadRegistry.rootDir)
                        if (!targetDir.exists()) targetDir.mkdirs()
                        while (entry != null) {
                            val name = entry.name
                            val outputFile = File(targetDir, name)
                            // Skips any entry whose path, or that path with .zip appended,
                            // resolves outside targetDir. For example, a name such as ../x
                            // canonicalises above rootDir and fails isInside.
                            if (!isInside(targetDir, outputFile) ||
                                !isInside(targetDir, File(targetDir, "$name.zip"))
                            ) {
                                zipIn.closeEntry()
                                entry = zipIn.nextEntry
                                continue
                            }
                            if (!entry.isDirectory) {
                                // Each file entry is written under its own name with .zip
                                // appended, so an entry a/b becomes a/b.zip.
                                val partFile = File(targetDir, "$name.zip")
                                partFile.parentFile?.mkdirs()
                                FileOutputStream(partFile).use { out ->
                                    val inStream = StreamReader(zipIn)
                                    val total = entry.size
                                    var lastProgress = 0
                                    var totalRead = 0L
                                    var read = inStream.read(buffer, 0, 8192)
                                    while (read > 0) {
                                        totalRead += read
                                        // Scales progress to 0..20: with total 1000 and 500 bytes
                                        // read, progress is 10. A post happens only when this
                                        // integer changes.
                                        val progress = (totalRead.toFloat() / total * 20).toInt()
                                        out.write(buffer, 0, read)
                                        if (lastProgress != progress) {
                                            ui.mainHandler.post(
                                                ProgressRunnable(callback, progress, 3)
                                            )
                                            lastProgress = progress
                                        }
                                        read = inStream.read(buffer, 0, 8192)
                                    }
                                }
                            } else {
                                outputFile.mkdirs()
                            }
                            zipIn.closeEntry()
                            entry = zipIn.nextEntry
                        }
                    }
                    // In the first stage, cancellation is checked only after the whole outer
                    // archive has been written. The second stage checks before each entry and
                    // after each buffer.
                    if (cancelled.get()) {
                        DynamicLoadRegistry.cleanUp(activity)
                        unzipping.set(false)
                        resumeIfActive(cont, DynamicLoadRegistry.Result.Failure(TaskError.UnzipCancel))
                        return@suspendCancellableCoroutine
                    }
                    System.currentTimeMillis()
                    val pythonDir = File(DynamicLoadRegistry.rootDir, DynamicLoadRegistry.pythonDirName)
                    val pythonZip = File(pythonDir, "python.zip")
                    if (!pythonZip.exists()) {
                        unzipping.set(false)
                        resumeIfActive(cont, DynamicLoadRegistry.Result.Failure(TaskError.NoFoundPython))
                        return@suspendCancellableCoroutine
                    }
                    // second stage: unpack python.zip, progress 20..30
                    ZipFile(pythonZip).use { zipFile2 ->
                        var totalSize = 0L
                        for (sizeEntry in zipFile2.entries().asSequence()) {
                            totalSize += sizeEntry.size
                        }
                        var written = 0L
                        var lastProgress = 0
                        for (entry2 in zipFile2.entries().asSequence()) {
                            if (cancelled.get()) {
                                DynamicLoadRegistry.cleanUp(activity)
                                unzipping.set(false)
                                resumeIfActive(cont, DynamicLoadRegistry.Result.Failure(TaskError.UnzipCancel))
                                return@suspendCancellableCoroutine
                            }
                            val outFile = File(pythonDir, entry2.name)
                            if (!isInside(pythonDir, outFile)) {
                                continue
                            }
                            if (entry2.isDirectory) {
                                outFile.mkdirs()
                            } else {
                                outFile.parentFile?.mkdirs()
                                FileOutputStream(outFile).use { out ->
                                    val stream = zipFile2.getInputStream(entry2)
                                    val buf = ByteArray(8192)
                                    var n = stream.read(buf)
                                    // Copies until read returns -1 at the end of the entry.
                                    while (n >= 0) {
                                        out.write(buf, 0, n)
                                        written += n
                                        n = stream.read(buf)
                                        val progress = (written.toFloat() / totalSize * 10).toInt()
                                        if (progress != lastProgress) {
                                            lastProgress = progress
                                            ui.mainHandler.post(ProgressRunnable(callback, progress + 20, 3))
                                        }
                                        // A cancel during a copy deletes what was unpacked through
                                        // cleanUp and fails with UnzipCancel.
                                        if (cancelled.get()) {
                                            DynamicLoadRegistry.cleanUp(activity)
                                            unzipping.set(false)
                                            resumeIfActive(
                                                cont,
                                                DynamicLoadRegistry.Result.Failure(TaskError.UnzipCancel)
                                            )
                                            return@suspendCancellableCoroutine
                                        }
                                    }
                                }
                            }
                        }
                        // Cleared before resuming with Success. The finally block clears the flag
                        // again.
                        unzipping.set(false)
                        resumeIfActive(cont, DynamicLoadRegistry.Result.Success)
                    }
                } catch (e: Exception) {
                    ErrorLogger.report("dlhfzip", e)
                    val msg = e.message
                    // An exception whose message contains "No space left on device" maps to
                    // NoSpaceException, and any other exception maps to UnZipException.
                    if (msg != null && msg.contains("No space left on device", false)) {
                        resumeIfActive(cont, DynamicLoadRegistry.Result.Failure(TaskError.NoSpaceException))
                    } else {
                        resumeIfActive(cont, DynamicLoadRegistry.Result.Failure(TaskError.UnZipException))
                    }
                } finally {
                    // Once this run has set the flag, this clears it on every exit path, including
                    // early returns that do not clear it themselves.
                    if (ownsUnzip) unzipping.set(false)
                }
            }
        }

        if (unzipResult is DynamicLoadRegistry.Result.Failure) {
            // On no space, the storage sheet is launched on the main thread, and onError(5) is
            // called directly on the current thread rather than posted. Any other failure posts
            // code 7.
            if (unzipResult.error == TaskError.NoSpaceException) {
                activity.launch(Dispatchers.Main) {
                    ShowNoSpaceDialog(activity).start()
                }
                callback.onError(5)
            } else {
                ui.mainHandler.post(com.facebook.internal.f_2(callback, 7))
            }
            return
        }

        val appContext: Context = activity.applicationContext
        // Resumed by ConvertListener, which receives cont and the temp file. Only the else branch
        // resumes here.
        val convertResult: FileCounts.ConvertResult = suspendCancellableCoroutine { cont ->
            if (!TextUtils.isEmpty(filePath) && File(filePath).exists()) {
                val cacheDir = appContext.cacheDir
                // The current time in the name gives each run a distinct temp file in the cache
                // directory.
                val file = File(cacheDir, "temp\u2014${System.currentTimeMillis()}.docx")
                file.deleteOnExit()
                file.createNewFile()
                ui.mainHandler.post(ConvertStartRunnable(callback))
                val core: ConvertCore = c_2.c(appContext)
                val absolutePath = file.absolutePath
                val listener = ConvertListener(ui, callback, cont, file, appContext)
                core.convert(filePath, absolutePath, options, listener)
            } else {
                resumeSafely(cont, FileCounts.ConvertResult.Error("file path : $filePath not available"))
            }
        }

        // Unpacked files are removed once conversion ends, whatever the outcome.
        DynamicLoadRegistry.cleanUp(appContext)
        if (convertResult is FileCounts.ConvertResult.Success) {
            // Waits in one-second steps for FileCounts.pending to clear before saving.
            while (FileCounts.pending.get()) {
                delay(1000)
            }
            val sourceName = File(filePath).name
            val baseName = removeExtension(sourceName)
            val pdfOutputFile = File(convertResult.path)
            // SaveImageJob resumes with the saved location. An empty string means saving failed,
            // which posts code 9.
            val saved = suspendCancellableCoroutine<String> { cont ->
                activity.launch(Dispatchers.IO) {
                    SaveImageJob(activity, pdfOutputFile, baseName, cont).start()
                }
            }
            if (saved.isEmpty()) {
                ui.mainHandler.post(LayoutRunnable(callback, 9))
            } else {
                ui.mainHandler.post(
                    ReplaceClickListener(2, activity, callback, saved, convertResult)
                )
                val settings = AppSettings.getInstance(activity)
                // The count is read and incremented, then written both to pdfToWordCount and
                // directly under the key pi_wppst.
                val count = settings.getWppst() + 1
                settings.pdfToWordCount = count
                PrefsManager.get(settings.context).putInt("pi_wppst", count, false)
            }
        } else {
            // DeferredAction reads the outcome as a TaskState.Outcome: a failed one here.
            val error = (convertResult as? FileCounts.ConvertResult.Error)?.message
            ui.mainHandler.post(DeferredAction(4, TaskState.Outcome.Failed(IllegalStateException(error)), callback))
        }
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. The separator
     * suffix stops a sibling such as /data/app2 from matching the base /data/app.
     */
    private fun isInside(base: File, file: File): Boolean {
        val basePath = base.canonicalPath
        val path = file.canonicalPath
        return path == basePath || path.startsWith(basePath + File.separator)
    }

    /**
     * Shows the listener's progress UI only when ui.busy is false. A null listener does nothing.
     */
    private class ShowProgressDialog(private val ui: DrateTroConverter) {
        suspend fun start() {
            if (!ui.busy) {
                val listener = ui.listener
                listener?.show()
            }
        }
    }

    /**
     * The storage sheet is shown only for a BaseAppActivity. Any other activity returns without
     * showing anything.
     */
    private class ShowNoSpaceDialog(private val activity: BaseActivity) {
        suspend fun start() {
            val appActivity = activity as? BaseAppActivity ?: return
            StorageInfoSheet.StorageSheetFactory
                .showSheet(appActivity, null)
                .show()
        }
    }
}
