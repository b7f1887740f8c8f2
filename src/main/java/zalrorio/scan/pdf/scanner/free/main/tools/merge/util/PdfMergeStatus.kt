package zalrorio.scan.pdf.scanner.free.main.tools.merge.util

import android.os.Handler
import android.os.Looper
import app.dialog2.BaseActivity
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import lib.zj.pdfeditor.ZjPDFCore
import app.bridge2.ErrorLogger
import app.dialog.ProgressCounterDialog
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
    var loadingDialog: ProgressCounterDialog? = null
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
                    loadingDialog = ProgressCounterDialog.showDefault(this@checkAllPdfsValid, 0).apply { show() }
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
                    PdfThumbnailCache.PROVIDER.getInstance(this)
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

    // Each locked file asks for its password in turn (FetchPwdAuthResultTask); closing the dialog
    // gives null, which counts as not passed.
    val passed = suspendCancellableCoroutine<Boolean?> { cont ->
        val coreMap = linkedMapOf<Int, ZjPDFCore>()
        // The cursor starts at -1 so the first openNextCore call opens index 0.
        val cursor = Ref.IntRef().apply { element = -1 }
        launch(Dispatchers.Main) {
            FetchPwdAuthResultTask(
                forRemote, ArrayList(passwordLocked), cursor, Ref.ObjectRef(),
                this@checkAllPdfsValid, coreMap, Ref.BooleanRef(), cont
            )
        }
    }
    return passed == true
}

/**
 * 创建并打开下一个待处理的 PDF Core。
 * Moves [cursor] on and opens that file of [files]; returns 0 when opened, 1 when no file is left
 * and -1 when opening failed.
 */
internal fun openNextCore(
    cursor: Ref.IntRef,
    files: List<MediaFileModel>,
    activity: BaseActivity,
    coreMap: LinkedHashMap<Int, ZjPDFCore>
): Int {
    cursor.element += 1
    val idx = cursor.element
    if (idx >= files.size) return 1
    val file = files[idx]
    var core: ZjPDFCore? = null
    return try {
        core = ZjPDFCore(activity, file.filePath)
        // If countPages throws, the core is never stored; it is destroyed and -1 is returned.
        core.countPages()
        coreMap[idx] = core
        0
    } catch (e: Exception) {
        ErrorLogger.logError("bpcfpat", e)
        try {
            core?.onDestroy()
        } catch (d: Exception) {
            ErrorLogger.logError("bpdtc", d)
        }
        -1
    }
}

// [done] keeps the continuation from being resumed twice; all cores are destroyed before the
// result is delivered.
internal fun completeOnce(
    done: Ref.BooleanRef,
    cont: CancellableContinuation<Boolean?>,
    coreMap: LinkedHashMap<Int, ZjPDFCore>,
    result: Boolean
) {
    if (!done.element) {
        done.element = true
        destroyAllCores(coreMap)
        cont.resumeSafely(result)
    }
}

internal fun destroyAllCores(coreMap: LinkedHashMap<Int, ZjPDFCore>) {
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
