/*
 * Merges the activity's file list into one PDF, or walks the user through the permission dialogs
 * when access is missing. With permission, it shows the progress view and, on the IO dispatcher,
 * clears a cache folder, merges each path with its password into it, and saves the result through
 * activity.saveMergedFile. Back on the main thread it dismisses progress, logs the action, opens
 * the reader and finishes the activity. A failed merge or a blank saved path shows a toast and
 * stops. Without permission, the dialogs are stored in activity fields, so repeated calls reuse
 * one instance instead of stacking new ones.
 */
package app.merge.sort

import app.analytics.AnalyticsTracker
import app.compat.AnalyticsTracker as AttributionHelper
import app.compat.PermissionUtils
import app.fileutil.FileUtil
import files.scan.FileOperations
import files.scan.FileSelectionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergePDFSortActivity
import zalrorio.scan.pdf.scanner.free.main.tools.merge.util.mergePdfFiles
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.utils.showToast
import zalrorio.scan.pdf.scanner.free.utils.toSafeName
import app.dialog8.SettingReaderDialog as PermissionSettingsDialog
import app.dialog8.ReaderDialog
import app.dialog8.RefuseReaderDialog
import java.io.File

/**
 * fileName is passed through toSafeName to name the output. isQuick skips the selection reset
 * after saving.
 */
class MergePdfCoroutine(
    val activity: ToolsMergePDFSortActivity,
    val fileName: String,
    val isQuick: Boolean
) {

    fun start(scope: CoroutineScope) {
        if (PermissionUtils.hasPermission(activity)) {
            activity.lazyViewModel.value.show()

            scope.launch(Dispatchers.IO) {
                // Temporary folder for the merged output
                val cacheFolderPath = activity.cacheDir.absolutePath + "/c_mp_f/"
                val cacheDir = File(cacheFolderPath)
                // Clearing the folder first removes outputs left by earlier runs, including ones
                // only marked deleteOnExit.
                FileUtil.deleteRecursively(cacheDir)

                val outputFile = File(cacheFolderPath, toSafeName(fileName) + ".pdf")
                FileUtil.createFile(cacheFolderPath + "/" + toSafeName(fileName) + ".pdf")

                // The snapshot keeps passwords and paths aligned by position. For example, files
                // [a, b] give paths [a, b] and passwords [a.pwd, b.pwd].
                val fileList = ArrayList(activity.fileList)
                val passwords = fileList.map { it.pwd }
                val filePaths = fileList.map { it.filePath }

                System.currentTimeMillis()
                val success = mergePdfFiles(outputFile.absolutePath, filePaths, passwords)

                if (!success) {
                    outputFile.deleteOnExit()
                    // UI calls must run on Main. This child coroutine is started from inside the
                    // IO coroutine.
                    launch(Dispatchers.Main) {
                        activity.lazyViewModel.value.dismiss()
                        showToast(activity, activity.getString(R.string.pdf_can_t_be_combined))
                    }
                    return@launch
                }

                val mergeResultPath = activity.saveMergedFile(outputFile)
                outputFile.deleteOnExit()

                // A blank path from saveMergedFile is treated the same as a failed merge.
                if (mergeResultPath.isBlank()) {
                    launch(Dispatchers.Main) {
                        activity.lazyViewModel.value.dismiss()
                        showToast(activity, activity.getString(R.string.pdf_can_t_be_combined))
                    }
                    return@launch
                }

                if (!isQuick) {
                    FileSelectionManager.getInstance().reset()
                    // This uses the live activity.fileList, not the snapshot taken before merging.
                    FileOperations.prepare(activity, activity.fileList)
                }

                launch(Dispatchers.Main) {
                    activity.lazyViewModel.value.dismiss()
                    AnalyticsTracker.logAction("merge", "merge_done")
                    AttributionHelper.trackSaved(activity)

                    PDFReaderActivity.start(activity, null, mergeResultPath, 0)
                    activity.finish()
                }
            }
            // Returning here skips all of the permission handling below.
            return
        }

        if (PermissionUtils.shouldShowRationale()) {
            if (activity.progressDialog == null) {
                // The rationale dialog is created only once. Its listener sends the user to the
                // settings screen.
                activity.progressDialog = ReaderDialog.Launcher.show(
                    activity,
                    MergePermissionDialogListener(activity, activity)
                )
            }
            if (activity.progressDialog == null || !activity.progressDialog!!.isShowing) {
                activity.progressDialog?.show()
            }
            AnalyticsTracker.logAction("files_pms", "filepms_show_a")
        } else {
            // If permission was granted meanwhile, open confirm and settings dialogs are closed
            // and their fields cleared so they are built fresh next time. No merge starts on this
            // path.
            if (PermissionUtils.hasPermission(activity)) {
                if (activity.confirmDialog != null && activity.confirmDialog!!.isShowing) {
                    activity.confirmDialog!!.dismiss()
                }
                if (activity.loadingDialog != null && activity.loadingDialog!!.isShowing) {
                    activity.loadingDialog!!.dismiss()
                }
                activity.confirmDialog = null
                activity.loadingDialog = null
                return
            }

            AnalyticsTracker.logAction("pms", "pms_gallery")
            val permissionState = PermissionUtils.permissionState(activity)

            // State 2 shows the refusal dialog, state 3 shows the settings dialog, and any other
            // value launches the system permission request.
            if (permissionState != 2) {
                if (permissionState != 3) {
                    // When permissionHelper2 is null, nothing is requested. host is set before
                    // launch so the result comes back to this activity.
                    activity.permissionHelper2?.let {
                        val requiredPermissions = PermissionUtils.requiredPermissions()
                        it.host = activity
                        it.permissionLauncher.launch(requiredPermissions)
                    }
                    return
                }
                if (activity.loadingDialog == null) {
                    activity.loadingDialog = PermissionSettingsDialog.Launcher.show(activity, activity)
                }
                if (activity.loadingDialog == null || !activity.loadingDialog!!.isShowing) {
                    activity.loadingDialog?.show()
                }
            } else {
                if (activity.confirmDialog == null) {
                    activity.confirmDialog = RefuseReaderDialog.Launcher.show(activity, activity)
                }
                if (activity.confirmDialog == null || !activity.confirmDialog!!.isShowing) {
                    activity.confirmDialog?.show()
                }
            }
        }
    }
}
