/*
 * Compresses one PDF into a uniquely named temporary file under the cache, copies the result out
 * through LocalPdfExporter, and records the sizes and an outcome in item.compressState. While the
 * native compressPdf call runs, a ValueAnimator on the main thread moves progress toward 70
 * percent, and a CompressProgressListener shares the same FloatRef. The state ends as 1 on
 * success, 2 when the output is not smaller, or 0 when compression throws or saving yields no
 * path. Every exit goes through finish, which deletes the temporary file and reports 100.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.compress

import app.action.AnimationUpdateHandler
import app.action.CompressProgressListener
import app.action.PdfCompressModel
import android.animation.ValueAnimator
import android.net.Uri
import android.os.Build
import android.view.animation.DecelerateInterpolator
import app.dialog2.BaseActivity
import app.pack.MonotonicClock
import app.ai.AppConfig
import app.wps.preview.LocalPdfExporter
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.zj.pdfeditor.ZjPDFCore
import app.bridge2.ErrorLogger
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import zalrorio.scan.pdf.scanner.free.utils.toSafeName
import files.scan.DocumentsMediaRepo
import files.scan.FileOperations
import app.filedata.AppSettings
import app.ui.MessageFormatter
import java.io.File

/**
 * Compress single PDF
 */
suspend fun CompressPdfJob(
    activity: BaseActivity,
    item: PdfCompressModel,
    progressListener: CompressUtil.ProgressListener
): Int {
    // Shared exit. The temporary output is always removed here, so anything that needs its length
    // must read it before this call.
    fun finish(outFile: File): Int {
        outFile.delete()
        progressListener.onProgress(100f)
        return item.compressState
    }

    val compressQuality =
        AppSettings.getInstance(activity).getCropQualityIndex()
    val cacheDir =
        MessageFormatter.join(
            activity.cacheDir.absolutePath,
            "/temp/compress"
        )
    val dirCompress = File(cacheDir)
    dirCompress.mkdirs()
    val originFile = File(item.originPath)
    item.originFileSize = originFile.length()
    // Timestamp that always increases, so names of consecutive outputs never collide
    var currentTimeMillis = System.currentTimeMillis()
    val lastTime = MonotonicClock.lastTime
    if (currentTimeMillis > lastTime) {
        MonotonicClock.lastTime = currentTimeMillis
    } else {
        currentTimeMillis = lastTime + 1L
        MonotonicClock.lastTime = currentTimeMillis
    }
    val fileName = currentTimeMillis.toString() + ".pdf"
    val outFile = File(dirCompress, fileName)
    if (outFile.exists()) {
        outFile.delete()
    }
    val readTimeCoefficient = 0.0005f
    val progress = Ref.FloatRef()
    progress.element = 0.7f
    DebugChecks.instance.check(activity)
    // When the source file is missing, compressState keeps whatever value the item already had.
    if (originFile.exists()) {
        // 开启线程执行进度条执行动画（跟着子线程的执行，也完成动画）
        val valueAnimator = ValueAnimator.ofInt(
            0,
            (progress.element * 100).toInt()
        )

        try {
            // Animation length grows with file size at 0.0005 ms per byte, then is clamped to
            // between 3 s and 600 s. A 10,000,000-byte file gives 5,000 ms.
            val clampedDuration =
                (originFile.length() * readTimeCoefficient).toLong()
            activity.launch(Dispatchers.Main) {
                val dur = if (clampedDuration < 3000L) 3000L else clampedDuration
                val duration = dur.coerceAtMost(600000L)
                valueAnimator.setDuration(duration)
                valueAnimator.setInterpolator(DecelerateInterpolator())
                valueAnimator.addUpdateListener(
                    AnimationUpdateHandler(
                        0,
                        progress,
                        progressListener
                    )
                )
                valueAnimator.start()
            }
            item.compressState = ZjPDFCore.compressPdf(
                item.originPath,
                outFile.absolutePath,
                item.pwd,
                compressQuality,
                CompressProgressListener(
                    progress,
                    activity,
                    progressListener,
                    valueAnimator
                )
            )
            // The animator is cancelled on the main thread, where it was started, so the animation
            // stops once the native call has returned.
            activity.launch(Dispatchers.Main) {
                if (valueAnimator.isRunning) valueAnimator.cancel()
            }
        } catch (e: Exception) {
            ErrorLogger.log("cuecna", e)
            activity.launch(Dispatchers.Main) {
                if (valueAnimator.isRunning) valueAnimator.cancel()
            }
            item.compressState = 0
        }
    }
    if (item.compressState != 1) {
        return finish(outFile)
    }
    val paths = LocalPdfExporter.saveCompressedPdfs(
        activity,
        arrayListOf(outFile),
        arrayListOf(originFile.name.toSafeName())
    )
    // An empty or missing first path counts as a failed save and resets the state to 0.
    val pdfPath = paths.firstOrNull()?.takeIf { it.isNotEmpty() }
    if (pdfPath == null) {
        item.compressState = 0
        return finish(outFile)
    }
    // From API 29 the exporter's result is parsed as a Uri and resolved to a file path. Older
    // versions use the result directly.
    if (Build.VERSION.SDK_INT >= 29) {
        val fileUri = Uri.parse(pdfPath)
        item.compressPath =
            LocalPdfExporter.getDataPath(activity, fileUri)
    } else {
        item.compressPath = pdfPath
    }
    val compressPdfModel = MediaFileModel
        .Factory.fromFile(File(item.compressPath))
    // Only models whose fileType is 1 cause the document list to refresh and the import config to
    // be flagged for restore and reload.
    if (compressPdfModel.fileType == 1) {
        DocumentsMediaRepo.Factory
            .refresh(activity)
        FileOperations.handleFile(activity, compressPdfModel)
        AppConfig.importRef.current().needsRestore =
            true
        AppConfig.importRef.current().needsReload =
            true
    }
    val compressFileSize = outFile.length()
    item.compressFileSize = compressFileSize
    item.reduceFileSize = item.originFileSize - compressFileSize
    // An output no smaller than the source still counts as done but is marked 2. For example, 900
    // KB in and 950 KB out gives a reduceFileSize of -50 KB.
    if (item.reduceFileSize <= 0) {
        item.compressState = 2
    }
    return finish(outFile)
}
