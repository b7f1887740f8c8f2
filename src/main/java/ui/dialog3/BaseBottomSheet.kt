/*
 * Base for full-screen bottom sheet fragments: subclasses supply a layout id and a setupView hook,
 * which onCreateView inflates and calls once an activity is attached. A flag written in
 * onSaveInstanceState is read back in onCreate, so a sheet recreated from saved state dismisses
 * itself instead of staying on screen. onResume reapplies the window flags each time the sheet
 * comes back, and show(manager) removes any earlier entry of this fragment before showing it.
 */
package ui.dialog3

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import zalrorio.scan.pdf.scanner.free.R

abstract class BaseBottomSheet : BottomSheetDialogFragment() {

    /**
     * Always true here; onCreate checks it before honoring the saved-state flag.
     */
    val restoreEnabled: Boolean = true

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ImportFullScreenBottomSheetDialogTheme)
        // A sheet restored from saved state is dismissed right away
        if (restoreEnabled && savedInstanceState?.getBoolean("kb_csism", false) == true) {
            try {
                val dialog = dialog
                if (dialog is BottomSheetDialog) {
                    val behaviorFlag = dialog.behavior.state
                }
                dismissAllowingStateLoss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(getLayoutId(), container)
        dialog?.requestWindowFeature(1)
        // setupView is skipped when the fragment has no activity, leaving the inflated layout
        // unbound.
        activity?.let { act ->
            setupView(view, act)
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Lay out without limits and hide the navigation bar
        dialog?.window?.setFlags(512, 512)
        dialog?.window?.getDecorView()?.setSystemUiVisibility(4098)
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This key is what onCreate reads, so any saved state of this sheet triggers the
        // self-dismiss.
        outState.putBoolean("kb_csism", true)
    }

    override fun onStart() {
        // An exception thrown by the superclass start is printed and swallowed rather than
        // crashing the host.
        try {
            super.onStart()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    final override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    // Removes this sheet from the manager before showing it; falls back to adding it directly
    fun show(manager: FragmentManager) {
        try {
            val transaction = manager.beginTransaction()
            transaction.remove(this)
            transaction.commitAllowingStateLoss()
            // The simple class name is the tag, so all sheets of one subclass share a tag.
            show(manager, javaClass.simpleName)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                val transaction = manager.beginTransaction()
                transaction.add(this, javaClass.simpleName)
                transaction.commitAllowingStateLoss()
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }
    }

    abstract fun getLayoutId(): Int
    abstract fun setupView(view: View, activity: FragmentActivity)
}
