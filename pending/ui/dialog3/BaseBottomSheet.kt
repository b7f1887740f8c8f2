package ui.dialog3

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.BackStackRecord
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import zalrorio.scan.pdf.scanner.free.R

/**
 * Base for full-screen bottom sheets. Subclasses give the layout through getLayoutId and wire
 * views in setupView.
 */
abstract class BaseBottomSheet : BottomSheetDialogFragment() {

    val restoreEnabled: Boolean = true

    final override fun R(savedInstanceState: Bundle?) {
        super.R(savedInstanceState)
        w0(R.style.ImportFullScreenBottomSheetDialogTheme)
        // A sheet restored from saved state is dismissed right away
        if (restoreEnabled && savedInstanceState?.getBoolean("kb_csism", false) == true) {
            try {
                val dialog = q0
                if (dialog is BottomSheetDialog) {
                    if (dialog.f == null) {
                        dialog.j()
                    }
                    val behaviorFlag = dialog.f.M
                }
                // A failure while dismissing a restored sheet is only printed, so creation still
                // finishes.
                t0(true, false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    final override fun S(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(getLayoutId(), container)
        q0?.requestWindowFeature(1)
        // setupView is skipped when no activity is attached, so subclasses cannot count on it
        // running.
        activity?.let { act ->
            setupView(view, act)
        }
        return view
    }

    override fun a0() {
        super.a0()
        // Lay out without limits and hide the navigation bar
        q0?.window?.setFlags(512, 512)
        q0?.window?.getDecorView()?.setSystemUiVisibility(4098)
    }

    final override fun b0(outState: Bundle) {
        super.b0(outState)
        // Every saved sheet carries this flag, and the create step reads it back, so a sheet
        // rebuilt from saved state always closes itself.
        outState.putBoolean("kb_csism", true)
    }

    override fun c0() {
        // Exceptions from the superclass are printed and swallowed here.
        try {
            super.c0()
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
            val transaction = BackStackRecord(manager)
            transaction.i(this)
            transaction.d(true)
            // The tag is the simple class name, so two sheets of the same class share one tag.
            show(manager, javaClass.simpleName)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                val transaction = BackStackRecord(manager)
                transaction.f(0, this, javaClass.simpleName, 1)
                transaction.d(true)
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }
    }

    abstract fun getLayoutId(): Int
    abstract fun setupView(view: View, activity: FragmentActivity)
}
