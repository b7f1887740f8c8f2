/*
 * Shows a bottom sheet, themed with ShowLabelTopView, whose two buttons and dismissal are
 * forwarded to a CaptureActivity.StorageFilterCallback. The listener is non-nullable here, so no
 * null checks guard the calls.
 */
package app.storage

import android.view.View
import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import app.compat.setDebouncedClickListener as setDebouncedClick
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity

class StorageFilterSheet(
    val activity: BaseAppActivity,
    val listener: CaptureActivity.StorageFilterCallback
) : BaseAppBottomSheetDialog(activity, R.style.ShowLabelTopView) {

    override fun getLayoutId(): Int = R.layout.dialog_storage_filter

    override fun logShow() {
        AnalyticsTracker.logAction("storage_filter", "storage_filter_show")
    }

    override fun setupViews() {
        val clearButton = findViewById<View>(R.id.iv_upgrade)
        val restoreButton = findViewById<View>(R.id.iv_restore)

        // Clicks are debounced at 600 ms. iv_upgrade maps to onPrimary and iv_restore maps to
        // onSecondary.
        clearButton?.setDebouncedClick(600L) {
            listener.onPrimary()
        }

        restoreButton?.setDebouncedClick(600L) {
            listener.onSecondary()
        }

        setOnDismissListener {
            listener.onDismiss()
        }

        // Back presses and touches outside the sheet cannot close it. Any dismissal that does
        // happen still reaches onDismiss.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
