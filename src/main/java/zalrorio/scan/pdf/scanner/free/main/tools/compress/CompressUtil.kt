/*
 * Runs PDF compression for an activity: prepareCompress checks each model before work starts, and
 * createCompressTask optionally waits for a permission result, builds a CompressTask, registers it
 * in a shared weak-reference list and starts it on GlobalScope. The task holds the run's state,
 * progress and dialogs. Its inner CompressFileListener receives the job callbacks, updates that
 * state and switches to the activity's main dispatcher for UI work and caller notifications.
 * findTask and moveTasksToBackground read the same weak list, so a task is reachable only while
 * something else still holds it.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.compress

import app.logging.Logger2
import app.action.PdfCompressModel
import app.action.passwordAuthCoroutine
import app.action.compressPassedErrorCoroutine
import app.action.CompressStartTask
import app.action.FetchStateListener
import app.base2.BaseAppActivity
import app.bridge2.ErrorLogger
import app.dialog2.BaseActivity
import app.dialog.ProgressCounterDialog
import app.dialog5.ProgressDialog
import ui.dialog.TransparentDialogFragment
import app.storage.StorageInfoSheet
import request.PermissionCheckBlock
import app.compat.PermissionUtils
import prefs.AppPreferences
import app.ai.AppConfig
import app.pdf.thumbnail.PdfThumbnailCache
import files.media.MediaFileModel
import lib.zj.pdfeditor.ZjPDFCore
import zalrorio.scan.pdf.scanner.free.utils.resumeSafely
import zalrorio.scan.pdf.scanner.free.utils.runWhenActive
import java.io.File
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.content.Context
import android.os.Handler
import android.os.Looper
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig

object CompressUtil {

    interface ProgressListener {
        fun onProgress(progress: Float)
    }

    // 弱引用管理
    private val activeTasks = ArrayList<WeakReference<CompressTask>>()


    /**
     * Shows or dismisses a dialog whose type is known only at runtime; null or any object that is
     * neither a TransparentDialogFragment nor a ProgressCounterDialog is ignored.
     */
    @JvmStatic
    fun setDialogVisible(dialog: Any?, activity: BaseActivity, visible: Boolean) {
        when (dialog) {
            is TransparentDialogFragment -> {
                if (visible) dialog.showSafely(activity.supportFragmentManager)
                else dialog.dismiss()
            }

            is ProgressCounterDialog -> {
                if (visible) dialog.show() else dialog.dismiss()
            }
        }
    }

    /**
     * Resumes with whether the PDF can be opened. If building the core or counting its pages
     * throws, the error is reported and the result is false. A stored password that authenticates
     * gives true and releases the core; otherwise the core and continuation go to
     * passwordAuthCoroutine on the main thread, and that code resumes the continuation.
     */
    suspend fun checkPdfAccess(
        activity: BaseActivity,
        model: PdfCompressModel,
    ): Boolean = suspendCancellableCoroutine { continuation ->
        var openedCore: ZjPDFCore? = null
        val zjPdfCore = try {
            ZjPDFCore(activity, model.originPath).also { openedCore = it }.apply { countPages() }
        } catch (e: Exception) {
            openedCore?.onDestroy()
            ErrorLogger.report("tcpfpat", e)
            continuation.resumeSafely(false)
            return@suspendCancellableCoroutine
        }

        // An empty pwd skips authentication and goes straight to the password-prompt path.
        if (model.pwd.isNotEmpty() && zjPdfCore.authenticatePassword(model.pwd)) {
            zjPdfCore.onDestroy()
            continuation.resumeSafely(true)
        } else {
            activity.launch(Dispatchers.Main) {
                passwordAuthCoroutine(activity, zjPdfCore, model, continuation)
            }
        }
    }


    /**
     * Iterates a copy of activeTasks, so an add during the loop cannot break iteration. Cleared
     * references give null and never match. The id is the activity hash code, so several tasks
     * from one activity share it and the earliest registered one is returned.
     */
    fun findTask(taskId: Int): CompressTask? {
        var task: CompressTask? = null
        for (entry in activeTasks.toList()) {
            val t = entry.get()
            if (t?.mTaskId == taskId) {
                task = t
                break
            }
        }
        return task
    }

    /**
     * Returns true while the preferences report no feedback shown for the show status currently
     * supplied by RemoteConfig.
     */
    fun shouldShowFeedback(context: Context): Boolean {
        val showStatus = RemoteConfig.getInstance()
            .getShowStatus(context)
        return !AppPreferences.getInstance(context)
            .isFeedbackShown(showStatus)
    }

    /**
     * Marks every live task as background, which makes onMemoryCheckFailed and the storage sheet's
     * dismiss skip reporting. Its dialogs are closed in a main-thread coroutine; that coroutine
     * holds the task strongly until it runs. Unlike findTask, this loop walks the list itself, not
     * a copy.
     */
    fun moveTasksToBackground() {
        for (taskRef in activeTasks) {
            val task = taskRef.get()
            task?.mIsBackground = true

            // 如果在后台，直接启动清理任务
            if (task != null) {
                GlobalScope.launch(Dispatchers.Main) {
                    task.mProgressDialog?.dismiss()
                    task.mProgressDialog = null
                    task.mDialog?.dismiss()
                    task.mDialog = null
                }
            }
        }
    }

    /**
     * Picks the path by dataStatus: -2 shows the error on the main thread and returns false, and
     * -1 records the file size and proceeds. Status 1 proceeds at once when a password is already
     * stored and otherwise defers to checkPdfAccess. Any other value suspends until the thumbnail
     * fetch listener resumes the continuation.
     */
    suspend fun prepareCompress(
        activity: BaseActivity,
        compressModel: PdfCompressModel,
        showStatus: Boolean,
    ): Boolean {
        return when (compressModel.dataStatus) {
            -2 -> {
                withContext(Dispatchers.Main) {
                    compressPassedErrorCoroutine(activity)
                }
                false
            }
            -1 -> {
                // File.length() gives 0 for a missing file, so this branch still returns true.
                compressModel.originFileSize = File(compressModel.originPath).length()
                true
            }

            1 -> {
                if (compressModel.pwd.isNotEmpty()) {
                    true
                } else {
                    checkPdfAccess(activity, compressModel)
                }
            }

            else -> suspendCancellableCoroutine<Boolean> { continuation ->
                // 延迟弹窗与加载回调共享的状态
                val loadingDialog = Ref.ObjectRef<Any?>()
                // These Ref holders go to both CompressStartTask and FetchStateListener, so
                // both read and write the same completion and dialog flags.
                val isCompleted = Ref.BooleanRef()
                val isDialogShown = Ref.BooleanRef()

                // The handler runs on the main looper, so the delayed dialog task is posted to the
                // UI thread; the same handler is also handed to FetchStateListener.
                val mainHandler = Handler(Looper.getMainLooper())
                // 延迟弹窗
                mainHandler.postDelayed(
                    CompressStartTask(isCompleted, isDialogShown, loadingDialog, showStatus, activity),
                    200.toLong()
                )

                // The continuation is passed only to FetchStateListener, so this branch stays
                // suspended until that listener resumes it or the coroutine is cancelled.
                PdfThumbnailCache.PROVIDER.getInstance(activity)
                    .submitTask(
                        activity,
                        MediaFileModel.Factory.fromFile(File(compressModel.originPath)),
                        -2,
                        FetchStateListener(
                            isCompleted, mainHandler, isDialogShown, loadingDialog, activity, compressModel, continuation
                        ), false
                    )

            }
        }
    }

    /**
     * With showStatus, it first waits for the permission result; if hasPermissions fails,
     * PermissionCheckBlock gets the continuation, and a false result returns null before any task
     * exists. The task starts on GlobalScope's default dispatcher, so it is returned before
     * compression begins and is not tied to the activity's scope.
     */
    suspend fun createCompressTask(
        showStatus: Boolean,
        activity: BaseActivity,
        compressList: ArrayList<PdfCompressModel>,
        checkNeeds: Boolean,
        listener: CompressListener,
    ): CompressTask? {
        if (showStatus) {
            val hasPermission = suspendCancellableCoroutine<Boolean> { continuation ->
                if (PermissionUtils.hasPermissions(activity)) {
                    continuation.resumeSafely(true)
                } else {
                    activity.launch(Dispatchers.Main) {
                        PermissionCheckBlock(
                            null,
                            activity,
                            continuation
                        ).run()
                    }
                }
            }
            if (!hasPermission) return null
        }
        val task = CompressTask(
            activity.hashCode(),
            showStatus,
            activity,
            compressList,
            checkNeeds,
            listener
        )

        // Registered before the launch so findTask can find the task as soon as the caller has it.
        activeTasks.add(WeakReference(task))

        GlobalScope.launch {
            CompressStartCoroutine(task).run()
        }

        return task
    }

    /**
     * mState goes from 0 to 1 when startCompress runs and to 2 on finish or memory failure.
     * mResultCode stays -1 until a result arrives, and a failed memory check sets it to -4.
     */
    class CompressTask(
        taskId: Int,
        showStatus: Boolean,
        activity: BaseActivity,
        compressList: ArrayList<PdfCompressModel>,
        checkNeeds: Boolean,
        listener: CompressListener,
    ) {
        val mTaskId: Int = taskId
        val mShowStatus: Boolean = showStatus
        var mActivity: BaseActivity = activity
        val mCompressList: ArrayList<PdfCompressModel> = compressList
        val mCheckNeeds: Boolean = checkNeeds
        var mListener: CompressListener

        @JvmField
        var mIsBackground: Boolean = false
        var mState: Int = 0
        var mProgress: Float = 0.0f
        var mProgressDialog: ProgressDialog? = null
        var mDialog: StorageInfoSheet? = null
        var mResultCode: Int = -1
        val mFileListener: CompressFileListener = CompressFileListener()

        init {
            this.mListener = listener
        }

        /**
         * With mShowStatus, only the first model is compressed and the job's result is returned;
         * first() requires a non-empty list. Otherwise every model goes to CompressFilesJob, whose
         * result is dropped for Unit. Both run on Dispatchers.IO.
         */
        suspend fun startCompress(): Any? = coroutineScope {
            mState = 1
            if (mShowStatus) {
                return@coroutineScope withContext(Dispatchers.IO) {
                    CompressSingleFileJob(mActivity, mCompressList.first(), mFileListener, mCheckNeeds)
                }
            }
            withContext(Dispatchers.IO) {
                CompressFilesJob(mCompressList, mActivity, mFileListener)
            }
            Unit
        }

        /**
         * Reads and writes the outer task's fields directly; since callbacks may come from IO
         * threads, each UI step is relaunched on the activity's main dispatcher.
         */
        inner class CompressFileListener : CompressListener {
            val task: CompressTask get() = this@CompressTask

            /**
             * Only with mShowStatus; the dialog is stored in mProgressDialog so progress, finish
             * and moveTasksToBackground can reach it later.
             */
            fun onCompressStart() {
                mActivity.launch(Dispatchers.Main) {
                    if (mShowStatus) {
                        val dialog = ProgressDialog(mActivity)
                        dialog.setUpDialog()
                        mProgressDialog = dialog
                        dialog.show()
                    }
                }
            }

            /**
             * mProgress updates on the calling thread. With mShowStatus, only the dialog sees the
             * value, truncated by toInt (42.9 becomes 42); without it, the caller's listener gets
             * the raw float.
             */
            override fun onCompressProgress(progress: Float) {
                Logger2.log("compress progress: $progress isBackground $mIsBackground")
                mProgress = progress

                mActivity.launch(Dispatchers.Main) {
                    if (mShowStatus) {
                        mProgressDialog?.setProgress(progress.toInt())
                    } else {
                        mListener.onCompressProgress(progress)
                    }
                }
            }

            /**
             * State, result and the AppConfig refresh flags are set before the main-thread hop.
             * The caller's callback is passed to runWhenActive with the activity lifecycle instead
             * of being called directly.
             */
            override fun onCompressFinish(resultCode: Int) {
                mState = 2
                mResultCode = resultCode
                val appConfig = AppConfig.getInstance()
                appConfig.needRefresh = true
                appConfig.needReload = true

                Logger2.log("compress onCompressFinish activity ${mActivity.isFinishing}  ${mActivity.isDestroyed}")
                mActivity.launch(Dispatchers.Main) {
                    if (mShowStatus) {
                        mProgressDialog?.dismiss()
                    }
                    val lifecycle = mActivity.lifecycle
                    runWhenActive({ mListener.onCompressFinish(resultCode) }, lifecycle)
                }
            }

            /**
             * Sets state 2 and result -4 even in background, but then returns with no UI and no
             * listener call. The sheet is shown only when the activity is a BaseAppActivity. With
             * mShowStatus it has no listener, so the caller is not told from here.
             */
            fun onMemoryCheckFailed() {
                mState = 2
                mResultCode = -4

                // 如果在后台，直接返回
                if (mIsBackground) return

                mActivity.launch(Dispatchers.Main) {
                    if (mShowStatus) {
                        (mActivity as? BaseAppActivity)?.let {
                            mDialog = StorageInfoSheet.showSheet(
                                it,
                                null
                            ).apply { show() }
                        }
                    } else {
                        (mActivity as? BaseAppActivity)?.let {
                            mDialog = StorageInfoSheet.showSheet(
                                it,
                                object : StorageInfoSheet.StorageSheetListener {
                                    override fun onPrimary() {

                                    }

                                    override fun onSecondary() {

                                    }

                                    // mIsBackground is read at dismissal time, not when the sheet
                                    // opened, since moveTasksToBackground can set it while the
                                    // sheet is visible.
                                    override fun onDismiss() {
                                        // 如果转为后台，跳过
                                        if (!mIsBackground) {
                                            mListener.onCompressFinish(-4)
                                        }
                                    }

                                })
                                .apply { show() }
                        }
                    }
                }
            }
        }
    }

    /**
     * Caller-facing callbacks. Progress arrives only for tasks without showStatus; finish receives
     * the job's result code, or -4 after a dismissed storage sheet.
     */
    interface CompressListener {
        fun onCompressProgress(progress: Float)
        fun onCompressFinish(resultCode: Int)
    }
}
