/*
 * Uses the same dialog_refuse_gallery layout and refusal event as the prompt variant, but each
 * outcome goes to a RefuseGalleryListener. tvFirst dismisses and then calls onPrimary, tvSecond
 * calls onSecondary while the sheet stays shown, and a cancel calls onCancel. The request property
 * is lateinit: reading it before it is assigned throws UninitializedPropertyAccessException.
 */
package app.dialog8

import android.view.View
import app.analytics.AnalyticsTracker
import app.compat.setDelayedClickListener
import app.dialog2.BaseActivity
import app.dialog5.RefuseGalleryListener
import zalrorio.scan.pdf.scanner.free.R

class RefuseGalleryWithListener (
    activity: BaseActivity,
    val listener: RefuseGalleryListener
) : zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog(activity) {

    /** The permission request this sheet asks again for; set by whoever shows it. */
    lateinit var request: app.permission.PermissionRequest

    override fun getLayoutId(): Int = R.layout.dialog_refuse_gallery

    override fun logShow() {
        AnalyticsTracker.logAction("pms", "pms_refuse_show_gallery")
    }

    override fun setupViews() {
        findViewById<View>(R.id.tvSecond)?.setDelayedClickListener(600L) {
            listener.onSecondary()
        }

        findViewById<View>(R.id.tvFirst)?.setDelayedClickListener(600L) {
            dismiss()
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
