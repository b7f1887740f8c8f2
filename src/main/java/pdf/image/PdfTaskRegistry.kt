/*
 * PdfTaskRegistry starts PDF-to-image tasks and keeps them by id through weak references. This
 * lets getTask and cancelAll reach live tasks without keeping them alive. runNewTask works on the
 * IO dispatcher. It opens or reuses a PDF core, checks the password, picks a unique document name,
 * reports the page count, creates the session document and then renders the pages. Any exception
 * is logged, and errors during the work also cancel the task.
 */
package pdf.image

import app.bridge2.ErrorLogger
import app.dialog2.BaseActivity
import app.filedata.FileDataRepo
import app.listener.AdjustListener
import files.media.MediaFileModel
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lib.zj.pdfeditor.ZjPDFCore
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import zalrorio.scan.pdf.scanner.free.utils.normalizeFileName

object PdfTaskRegistry {
    /**
     * A task that has been garbage-collected yields null from getTask and is skipped by cancelAll.
     */
    private val tasks = ConcurrentHashMap<Long, WeakReference<PdfToImageTask>>()

    fun getTask(taskId: Long): PdfToImageTask? {
        return tasks[taskId]?.get()
    }

    suspend fun runNewTask(
        context: BaseActivity,
        taskId: Long,
        fileModel: MediaFileModel,
        listener: AdjustListener?,
        pdfCore: ZjPDFCore? = null
    ) {
        withContext(Dispatchers.IO) {
            try {
                val task = PdfToImageTask(context, fileModel, pdfCore, listener, true)
                // The task is registered before any work starts, so it can be looked up while
                // opening and rendering. Reusing an id replaces the earlier entry.
                tasks[taskId] = WeakReference(task)

                withContext(Dispatchers.IO) {
                    task.running = true
                    var opened: ZjPDFCore? = null
                    try {
                        // A core already held in pdfCore is reused. Otherwise the file is opened
                        // from its path, and closed again when the task ends.
                        task.pdfCore?.let {
                            task.core = it
                        } ?: kotlin.run {
                            // opened is set only for a core created here, so finally closes that
                            // core and leaves a supplied one open.
                            task.core = ZjPDFCore(task.context, task.fileModel.filePath).also { opened = it }
                        }

                        DebugChecks.guard.checkActivity(task.context)

                        // A missing or wrong password cancels the task before any document is
                        // created.
                        if (task.core.needsPassword() &&
                            !task.core.authenticatePassword(task.fileModel.pwd)) {
                            task.cancel()
                            return@withContext
                        }

                        FileDataRepo.initialize(task.context)
                        val normalizedName = normalizeFileName(task.fileModel.fileName)
                        // FileDataRepo is initialized just before, because makeUniqueName runs
                        // against it.
                        val adjustedFileName = FileDataRepo.makeUniqueName(normalizedName, task.settings)
                        task.pageCount = task.core.countPages()
                        // The page count is reported before the document exists. In preview mode
                        // this is what creates the progress dialog.
                        task.resultDispatcher.onTypeSelected(task.pageCount)
                        task.cache.createDocument(context, adjustedFileName)

                        task.stage = 1

                        // A stop requested during setup skips rendering, and finally still closes
                        // an opened core.
                        if (task.stopped) return@withContext

                        task.renderPages()
                    } catch (e: Exception) {
                        ErrorLogger.logError("pdutlodfa", e)
                        task.cancel()
                    } finally {
                        opened?.onDestroy()
                    }
                }
            } catch (exception: Exception) {
                ErrorLogger.logError("pdf2img error", exception)
            }
        }
    }

    fun cancelAll() {
        // Tasks keep running here: each live one only gets showResult set and its dialog
        // dismissed.
        tasks.forEach {
            it.value.get()?.apply {
                showResult = true
                loader?.dismiss()
            }
        }
    }
}
