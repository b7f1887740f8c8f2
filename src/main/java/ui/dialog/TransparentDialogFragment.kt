/*
 * Non-cancelable dialog fragment with a transparent, undimmed window and a black navigation bar.
 * Its look comes from the theme set in onCreate and the window changes made in onStart.
 */
package ui.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.dialog2.BaseDialogFragment
import zalrorio.scan.pdf.scanner.free.R

class TransparentDialogFragment : BaseDialogFragment() {

    /** Shows the dialog in [manager] (see [showSafely]). */
    fun showDialog(manager: FragmentManager) = showSafely(manager)

    /** Closes the dialog; with [allowStateLoss] also after the host saved its state. */
    fun dismissDialog(allowStateLoss: Boolean, fromOnDismiss: Boolean) {
        if (allowStateLoss) dismissAllowingStateLoss() else dismiss()
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_transparent
    }

    override fun setupView(view: View, activity: FragmentActivity) {
        isCancelable = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, and the dialog is created after
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.TransparentDialogFragmentTheme)
    }

    override fun onStart() {
        try {
            super.onStart()
            dialog?.let {
                // Returns from onStart when the dialog has no window, leaving the default window.
                // Exceptions from super.onStart or these calls are only printed.
                val window = it.window ?: return
                window.setBackgroundDrawableResource(android.R.color.transparent)
                window.setNavigationBarColor(Color.BLACK)
                val lp = window.attributes
                lp.dimAmount = 0f
                window.attributes = lp
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
