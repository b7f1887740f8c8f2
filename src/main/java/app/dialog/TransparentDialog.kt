/*
 * Dialog over an empty frame layout whose window becomes full screen, transparent and undimmed
 * each time it starts. The TransparentLauncher companion makes it non-cancelable, both by back and
 * by outside touch, before calling setUpDialog.
 */
package app.dialog

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.base2.BaseAppDialog
import zalrorio.scan.pdf.scanner.free.R

/**
 * Full-screen transparent floating dialog.
 */
class TransparentDialog(activity: Activity) : BaseAppDialog(activity) {

    override fun getLayoutId(): Int =  R.layout.dialog_transparent_frame

    override fun initViews() {}

    override fun bindListeners() {}

    override fun onStart() {
        // Any exception from the base onStart or from the window setup is printed and swallowed.
        // The remaining steps are skipped, but onStart itself never throws.
        try {
            super.onStart()
            val win = window ?: return
            win.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            win.setBackgroundDrawableResource(android.R.color.transparent)
            val lp = win.attributes.apply { dimAmount = 0f }
            // Reassigning the attributes is what pushes the zero dim amount to the window.
            win.attributes = lp
            win.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ---------------------------------------------------------------
    // Factory
    // ---------------------------------------------------------------

    companion object TransparentLauncher {
        /** Creates a non-cancelable instance and sets it up. */
        @JvmStatic
        fun show(activity: Activity): TransparentDialog =
            TransparentDialog(activity).apply {
                // These flags are set before setUpDialog so the dialog is already non-cancelable
                // when it is set up.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setUpDialog()
            }
    }
}
