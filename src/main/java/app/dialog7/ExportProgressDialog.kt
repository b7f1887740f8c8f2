/*
 * Shows a bottom sheet for an export in progress. initViews wires the views, onStart plays the
 * Lottie animation, and the reader's ExportListener is told when the user backs out.
 */
package app.dialog7

import android.app.Activity
import android.view.View
import app.compat.setDebouncedClickListener
import com.airbnb.lottie.LottieAnimationView
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

class ExportProgressDialog(
    val activity: Activity,
    val listener: PDFReaderActivity.ExportListener
) : BaseAppBottomSheetDialog(activity) {

    var animationView: LottieAnimationView? = null

    override fun getLayoutResId() = R.layout.dialog_export_progress

    override fun initFields() {}

    override fun initViews() {
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        animationView = findViewById(R.id.animationView)
        findViewById<View>(R.id.tv_save)?.let {
            // Closes the sheet without notifying the listener.
            it.setDebouncedClickListener(600L) { this.dismiss() }
        }
        findViewById<View>(R.id.iv_back)?.let {
            it.setDebouncedClickListener(600L) {
                listener.onCancelClick()
                this.dismiss()
            }
        }
        // Covers back press and outside touches. The buttons call dismiss(), which does not fire
        // this listener, so the back icon reports onCancelClick only once.
        setOnCancelListener { listener.onCancelClick() }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start and does nothing when the layout has no animationView.
        animationView?.playAnimation()
    }
}
