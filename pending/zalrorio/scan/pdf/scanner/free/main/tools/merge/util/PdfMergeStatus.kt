package zalrorio.scan.pdf.scanner.free.main.tools.merge.util

import android.os.Handler
import android.os.Looper
import app.dialog2.BaseActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import lib.zj.pdfeditor.ZjPDFCore
import app.bridge2.ErrorLogger
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.utils.resumeSafely
import app.pdf.thumbnail.PdfThumbnailCache

/**
 * 检查所有 PDF 是否可合并。
 */
suspend fun BaseActivity.checkAllPdfsValid(
    list: List<MediaFileModel>,
    onComplete: (() -> Unit)?
): Boolean {
    // forRemote is true whenever more than one file is checked; it is only passed on to the
    // password callback.
    val forRemote = list.size > 1
    // The loading dialog is needed only when some entry's status still has to be fetched.
    val needStatusCheck = list.any {
        it.pwdStatus != -1 && it.pwdStatus != 1 && it.pwdStatus != -2
    }
    var loadingDialog: BatchLoadingDialog? = null
    var willDone = false
    val handler = Handler(Looper.getMainLooper())

    // Ends the loading state only once; later calls do nothing.
    suspend fun runOnMainOnce() {
        if (willDone) return
        willDone = true
        withContext(Dispatchers.Main) {
            loadingDialog?.dismiss()
        }
    }

    if (needStatusCheck) {
        withContext(Dispatchers.Main) {
            // Posted rather than shown directly, so if the checks end before the post runs,
            // willDone is already set and no dialog appears.
            handler.post {
                if (!willDone) {
                    loadingDialog = BatchLoadingDialog(this@checkAllPdfsValid).apply { show() }
                }
            }
        }
    }

    for (entry in list) {
        val status = entry.pwdStatus
        when {
            status == -2 -> {
                runOnMainOnce()
                withContext(Dispatchers.Main) {
                    onComplete?.invoke()
                }
                return false
            }
            // Any other status is fetched through the thumbnail cache, and the callback stores the
            // new status on the entry.
            status != -1 && status != 1 -> {
                val completed = suspendCancellableCoroutine<Boolean> { cont ->
                    PdfThumbnailCache.PROVIDER.forActivity(this)
                        .submitTask(
                            this,
                            MediaFileModel.Factory.fromFile(File(entry.filePath)),
                            -2,
                            PdfStatusCallback(entry, cont, this, onComplete),
                            false
                        )
                }
                // A single false result stops the whole check.
                if (!completed) {
                    runOnMainOnce()
                    return false
                }
            }
        }
    }

    // Loading ends before the password dialog is opened, so the two are not shown together.
    runOnMainOnce()

    // Only status 1 entries go to the password dialog; with none, the check passes at once.
    val passwordLocked = list.filter { it.pwdStatus == 1 }
    if (passwordLocked.isEmpty()) return true

    return suspendCancellableCoroutine { cont ->
        val coreMap = linkedMapOf<Int, ZjPDFCore>()
        // Starts at -1 so the first openNextCore call opens index 0.
        var currentIdx = -1
        var resolved = false

        /**
         * 创建并打开下一个待处理的 PDF Core。
         * Returns 0 when opened, 1 when no file is left and -1 when opening failed.
         */
        fun openNextCore(): Int {
            currentIdx += 1
            val idx = currentIdx
            if (idx >= passwordLocked.size) return 1
            val file = passwordLocked[idx]
            return try {
                val core = ZjPDFCore(this@checkAllPdfsValid, file.filePath)
                // If countPages throws, the core is never stored and -1 is returned.
                core.countPages()
                coreMap[idx] = core
                0
            } catch (e: Exception) {
                ErrorLogger.logError("bpcfpat", e)
                -1
            }
        }

        // resolved keeps the continuation from being resumed twice; all cores are destroyed before
        // the result is delivered.
        fun completeOnce(result: Boolean) {
            if (!resolved) {
                resolved = true
                destroyAllCores(coreMap)
                cont.resumeSafely(result)
            }
        }

        launch(Dispatchers.Main) {
            val authCallback = PdfPasswordAuthCallback(
                forRemote,
                passwordLocked).apply {
                coreGetter = { idx -> coreMap[idx] }
                nextCoreCreator = { openNextCore() }
                onSuccess = { completeOnce(true) }
                onFailure = { completeOnce(false) }
            }
            val dialog = PdfPasswordAuthenticateDialog(
                this@checkAllPdfsValid,
                authCallback)
            dialog.show()
        }
    }
}

private fun destroyAllCores(coreMap: LinkedHashMap<Int, ZjPDFCore>) {
        // Each core is destroyed separately so one failure does not leave the rest open.
        coreMap.values.forEach {
            try {
                it.onDestroy()
            } catch (e: Exception) {
                ErrorLogger.logError("bpdtc", e)
            }
        }
        coreMap.clear()
}
