/*
 * Keeps a per-fragment loading flag as a re-entry guard, set before the work and cleared in a
 * finally block. The isScanDone flag, computed once at the start, decides whether any first-scan
 * analytics and the preference write happen. The optional quick media scan runs before the full
 * scan, and both run on the IO dispatcher. Fragment and view state is touched only inside
 * Main-dispatcher blocks.
 */
package app.files.adapter

import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import app.fileutil.PrefsManager
import app.filedata.AppSettings
import app.compat.PermissionUtils
import app.pack.MonotonicClock
import files.scan.FileSelectionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment

/**
 * Loads the PDF file list: optionally shows the current files first, runs the
 * media scan and the full scan, logs first-scan timings, then invokes the
 * callback and finishes the pull-to-refresh.
 */
suspend fun scanLoadPDFFiles(
    pdfFilesFragment: PDFFilesFragment,
    refresh: Boolean,
    activity: BaseAppActivity,
    isActivityCreateRun: Boolean,
    callback: ((Boolean) -> Unit)?,
) {
    // Skip if a load is already running
    if (pdfFilesFragment.loading) {
        // An overlapping call returns here without invoking callback or stopping the refresh
        // indicator.
        return
    }

    // The flag is set before the try, so the finally block clears it even when a scan throws or
    // the coroutine is cancelled.
    pdfFilesFragment.loading = true
    try {
    if (refresh) {
        // Fragment state and views are updated on the main dispatcher before the long scans start.
        withContext(Dispatchers.Main) {
            pdfFilesFragment.loadState = 2
            pdfFilesFragment.showFiles(activity)
        }
    }

    // First scan: mf not shown yet and storage permission granted
    val isMfShown = AppSettings
        .getInstance(activity)
        .isMfShown()
    // Despite its name, this is true only when mf has not been shown and storage permission is
    // granted, which marks a first scan; it is never changed afterwards.
    var isScanDone = false
    if (!isMfShown) {
        val hasPerm = PermissionUtils.hasStoragePermission(activity)
        isScanDone = hasPerm
    }

    // Strictly increasing start timestamp
    val startTime = MonotonicClock.now()
    if (isScanDone) {
        PrefsManager.putBoolean(PrefsManager.getInstance(AppSettings.getInstance(activity).context), "pb_isclf", true)
        AnalyticsTracker.logAction("first_scan", "scan_start")
    }

    val mediaFiles = FileSelectionManager
        .getInstance()
        .types

    // The quick media scan runs only for the activity-creation load; the full scan below runs on
    // every load.
    if (isActivityCreateRun) {
        withContext(Dispatchers.IO) {
            FileSelectionManager.getInstance().quickScanMediaFiles(
                activity,
                mediaFiles,
            ) { stage ->
                if (isScanDone) {
                    val now = MonotonicClock.now()
                    // Integer division yields whole seconds, e.g. 4500 ms gives 4.
                    val elapsed = (now - startTime) / 1000
                    // The ranges overlap, and when takes the first match: 0–2 s gives "1", 3–5 s
                    // "2", 6–10 s "3", and anything else "4". For example, 2 s gives "1" and 5 s
                    // gives "2".
                    val milestone = when (elapsed) {
                        in 0L until 3L -> "1"
                        in 2L until 6L -> "2"
                        in 5L until 11L -> "3"
                        else -> "4"
                    }
                    AnalyticsTracker.logAction(
                        "first_scan_time",
                        "scan_media_done_${milestone}_$stage",
                    )
                }
            }
        }
    }

    // The full scan runs after the quick scan has returned, and uses the same type list.
    withContext(Dispatchers.IO) {
        FileSelectionManager.getInstance().fullScan(
            activity,
            mediaFiles,
        ) { stage ->
            if (isScanDone) {
                val now = MonotonicClock.now()
                val elapsed = (now - startTime) / 1000
                val milestone = when (elapsed) {
                    in 0L until 3L -> "1"
                    in 2L until 6L -> "2"
                    in 5L until 11L -> "3"
                    else -> "4"
                }
                AnalyticsTracker.logAction(
                    "first_scan_time",
                    "scan_all_done_${milestone}_$stage",
                )
            }
        }
    }

    if (isScanDone) {
        AnalyticsTracker.logAction("first_scan", "scan_done")
    }

    // Report success and stop the refresh animation
    withContext(Dispatchers.Main) {
        // The callback always receives true; if a scan throws, this block is skipped and the
        // callback is never invoked.
        callback?.invoke(true)
        val swr = pdfFilesFragment.swrRcvFile
        if (swr.isRefreshing) {
            swr.isRefreshing = false
        }
    }

    } finally {
        pdfFilesFragment.loading = false
    }
}
