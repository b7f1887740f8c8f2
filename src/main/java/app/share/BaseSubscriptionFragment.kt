/*
 * Drives share screens by implementing ProgressTracker callbacks as delayed posts on one
 * main-thread Handler, feeding two optional progress sheets, and lazily building a SharePDFHelper
 * that carries out sharing. The progress posts and the close and dismiss paths share that Handler,
 * so a close or dismiss first clears every pending callback before posting its own. Storage access
 * goes through two reusable prompt dialogs plus the awaitingPermission flag, which onResume checks
 * so it can tear the dialogs down once permission is held. Activity results under fixed request
 * codes log subscription and export events and, for storage, run the save once permission is held.
 */
package app.share

import ai.folder.AiDocument
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import app.bridge2.ErrorLogger
import app.compat.PermissionUtils
import app.dialog.ProgressCounterDialog
import app.dialog8.RefuseGalleryPromptDialog
import app.dialog8.SettingGalleryPromptDialog
import app.dispatch3.ActionDispatcher
import app.fileutil.PermissionUtil
import app.iap.IapRepo
import app.pack.MonotonicClock
import app.progress.ProgressTracker
import java.util.Calendar
import zalrorio.scan.pdf.scanner.free.utils.saveFilesToLocal

abstract class BaseSubscriptionFragment : BaseAppActivity(), ProgressTracker {

    /**
     * Receives counts from notifySheetOffset and is completed by the kind-0 DispatchRunnable that
     * closeAfterDelay posts; while it is null those updates are dropped.
     */
    var sheetListener: ProgressCounterDialog? = null

    /**
     * Second progress sheet, fed only by notifySecondSheetOffset; a null value drops the update.
     */
    var secondSheetListener: ProgressCounterDialog? = null

      /**
       * Set whenever either prompt dialog is requested; onResume clears it, together with both
       * dialogs, only once storage permission is held, so it stays true while permission is still
       * missing.
       */
      var awaitingPermission: Boolean = false

    /**
     * Makes dismissAfterDelay wait 200 ms instead of posting at once.
     */
    var useLongHideDelay: Boolean = false

    /**
     * Makes closeAfterDelay wait 200 ms instead of 0 ms; the posted runnable sets it back to
     * false, so later closes are immediate until it is set again.
     */
    var delayCloseFlag: Boolean = false

    var permissionDialog: RefuseGalleryPromptDialog? = null

    var storageDialog: SettingGalleryPromptDialog? = null
    /**
     * The helper is built on first access rather than at construction, and it receives this
     * activity for both constructor arguments.
     */
    val viewModelLazy = lazy { SharePDFHelper(this, this) }

    /**
     * Backs every delayed post here; closeAfterDelay and dismissAfterDelay empty it with
     * removeCallbacksAndMessages(null).
     */
    val handler = Handler(Looper.getMainLooper())

    abstract fun getLayoutResId(): Int

    override fun getLayoutId() = getLayoutResId()

    /** The screen the share starts from, as SharePDFHelper tags it; 0 gives no tag. */
    open fun getSourceType(): Int = 0

    override fun onRenameAiDocument(document: AiDocument) {
    }

    open fun provideFileActions(): SharePDFHelper = getFileActions()

    fun getFileActions(): SharePDFHelper = viewModel

    override fun postDelayedAction(delayMs: Int) {
        // delayMs travels inside the runnable rather than serving as the post delay; the post
        // itself always waits 200 ms.
        handler.postDelayed(IndexedDispatchRunnable(this, delayMs, 0), 200L)
    }

    override fun notifySheetOffset(offset: Int, delay: Int) {
        sheetListener?.updateCount(offset, delay)
    }

    override fun showPermissionDialog() {
        if (storageDialog == null) {
            // Created once with request code 3075 and then reused; the same code is checked in
            // onActivityResult and onRequestPermissionsResult.
            storageDialog = SettingGalleryPromptDialog(this, 3075)
        }

        storageDialog?.let {
            // Repeated calls reuse the one dialog and call show only while it is hidden.
            if (!it.isShowing) {
                storageDialog?.show()
            }
        }

        awaitingPermission = true
    }

    override fun closeAfterDelay() {
        val delayTime: Long
        // Cancels every pending post on this Handler, including those from postDelayedAction and
        // postDelayedStep, so nothing queued earlier runs after the close.
        handler.removeCallbacksAndMessages(null)

        delayTime = if (delayCloseFlag) 200L else 0L

        val runnable: Runnable = DispatchRunnable(this, 0)

        handler.postDelayed(runnable, delayTime)
    }

    override fun postDelayedStep(step: Int) {
        // As in postDelayedAction, step travels inside the runnable and the post delay is a fixed
        // 200 ms.
        handler.postDelayed(TaskRunnable(this, step, 0), 200L)
    }

    private val viewModel
        get() = viewModelLazy.value

    override fun dismissAfterDelay() {
        val delayTime: Long
        // Mirrors closeAfterDelay: it clears the Handler, then posts ActionDispatcher kind 1 after
        // 200 ms when useLongHideDelay is set, and at once otherwise.
        handler.removeCallbacksAndMessages(null)

        delayTime = if (useLongHideDelay) 200L else 0L

        val runnable = ActionDispatcher(this, 1)

        handler.postDelayed(runnable, delayTime)
    }

    override fun saveShareToLocal() {
        saveFilesToLocal(this)
        // Logged only after saveFilesToLocal returns without throwing.
        AnalyticsTracker.logAction("share", "share_save2local_ok")
    }

    override fun showStoragePermissionDialog() {
        if (permissionDialog == null) {
            // Built through Launcher.show with request code 3075 and kept, so later calls reuse
            // the same instance.
            permissionDialog = RefuseGalleryPromptDialog.Launcher.show(this, 3075)
        }

        permissionDialog?.let {
            if (!it.isShowing) {
                permissionDialog?.show()
            }
        }

        awaitingPermission = true // 标记将要授权
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 5835 with RESULT_OK is the subscription-success path; helper.pendingAction runs after
        // the logging even when the logging threw.
        if (requestCode == 5835 && resultCode == RESULT_OK) {
            val helper = getFileActions()
            try {
                // Purchase data that holds a dash is read as time-in-ms, dash, count; the count is
                // added to the selected-file count only when that time falls on today's calendar
                // day in the default time zone. Example: "T-3" with T earlier today and
                // countSelected returning 2 logs sub_ok_share_5, while the same data from another
                // day logs sub_ok_share_2.
                val purchaseData = IapRepo.getInstance(helper.activity)
                    .getSavedPurchaseData()
                val delta = if (purchaseData.contains("-")) {
                    val split = purchaseData.split("-")
                    // keeps the timestamps strictly increasing
                    var now = System.currentTimeMillis()
                    val lastTime = MonotonicClock.lastTime
                    if (now > lastTime) {
                        MonotonicClock.lastTime = now
                    } else {
                        // Example: if lastTime is 1000 and the clock also reads 1000, now becomes
                        // 1001 and is stored.
                        now = 1L + lastTime
                        MonotonicClock.lastTime = now
                    }
                    val lastSubTime = split[0].toLong()
                    val nowCalendar = Calendar.getInstance()
                    nowCalendar.timeInMillis = now
                    val lastCalendar = Calendar.getInstance()
                    lastCalendar.timeInMillis = lastSubTime
                    if (nowCalendar.get(Calendar.DAY_OF_YEAR) == lastCalendar.get(Calendar.DAY_OF_YEAR)
                        && nowCalendar.get(Calendar.MONTH) == lastCalendar.get(Calendar.MONTH)
                        && nowCalendar.get(Calendar.YEAR) == lastCalendar.get(Calendar.YEAR)
                    ) {
                        split[1].toInt()
                    } else {
                        0
                    }
                } else {
                    0
                }
                AnalyticsTracker.logAction(
                    "sub_ok", "sub_ok_share_${helper.countSelected(null, false) + delta}"
                )
            } catch (e: Exception) {
                // A non-numeric part throws before the sub_ok event and is only logged here; the
                // steps below still run.
                ErrorLogger.log("gsfstins", e)
            }
            AnalyticsTracker.logFirstLevelEvent("sub_share_ok")
            helper.pendingAction?.run()
        } else if (requestCode == 3075) {
            // A return under 3075 re-checks permission instead of relying on resultCode; the save
            // runs only when storage access is now held.
            if (PermissionUtils.hasStoragePermission(this)) {
                getFileActions().saveDocuments(null)
            }
        } else if (requestCode == 3067) {
            AnalyticsTracker.logAction("corefeature_use", "feature_ok_sharescan_jpg")
        } else if (requestCode == 3068) {
            AnalyticsTracker.logAction("corefeature_use", "feature_ok_sharescan_pdf")
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 3075) {
            // When permission is granted the save runs at once; when it is denied but a rationale
            // may still be shown, the refuse dialog prompts again; when neither holds, nothing
            // follows.
            if (PermissionUtil.handlePermissionResult(
                    this,
                    permissions, grantResults
                )
            ) {
                getFileActions().saveDocuments(null)
            } else if (PermissionUtil.shouldShowRationale(
                    this,
                    PermissionUtil.storagePermissions
                )
            ) {
                showStoragePermissionDialog()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume while the flag is set, which catches a grant made while this
        // activity was in the background.
        if (awaitingPermission) {
            if (PermissionUtils.hasStoragePermission(this)) {
                permissionDialog?.dismiss()
                // Nulling both dialogs makes the next prompt build a fresh instance.
                permissionDialog = null

                storageDialog?.dismiss()
                storageDialog = null

                awaitingPermission = false
            }
        }
    }

    override fun notifySecondSheetOffset(offset: Int, delay: Int) {
        secondSheetListener?.updateCount(offset, delay)
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
