/*
 * A gallery refusal sheet on the album refusal layout, tied to a non-null GalleryListener.
 * tvSecond only dismisses the sheet. tvFirst calls onPrimary without closing it, so the sheet
 * stays open after the primary choice unless something else closes it. A cancel reports onCancel.
 */
package app.dialog8

import android.app.Activity
import android.view.View
import app.analytics.AnalyticsTracker
import app.compat.setDelayedClickListener
import app.gallery.GalleryListener
import zalrorio.scan.pdf.scanner.free.R

class PermissionRefuseGalleryDialog(
    val activity: Activity,
    val mode: Int,
    val listener: GalleryListener
) : zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_refuse_album

    override fun logShow() {
        AnalyticsTracker.logAction("pms", "pms_refuse_show_gallery")
    }

    override fun setupViews() {
        findViewById<View>(R.id.tvSecond)?.setDelayedClickListener(600L) {
            // A plain dismiss does not fire the cancel listener, so onCancel is not reported for
            // this button.
            dismiss()
        }

        findViewById<View>(R.id.tvFirst)?.setDelayedClickListener(600L) {
            listener.onPrimary()
        }

        setOnCancelListener {
            listener.onCancel()
        }

        setCanceledOnTouchOutside(false)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
