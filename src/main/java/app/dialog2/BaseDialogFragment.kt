/*
 * Base dialog fragment that shows itself by class-name tag, inflates its layout with no title bar
 * and passes it to setupView, and sizes its window in onStart. onSaveInstanceState marks the
 * bundle with kb_csism, and onCreate dismisses any instance recreated from a marked bundle, so
 * these dialogs are not brought back after recreation. Most framework calls are wrapped so that
 * failures are printed instead of thrown.
 */
package app.dialog2

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

abstract class BaseDialogFragment : DialogFragment() {
    /**
     * Removes any earlier add of this instance before showing it under its class-name tag; if that
     * throws, it falls back to adding it directly with a commit that tolerates state loss.
     */
    fun showSafely(manager: FragmentManager) {
        try {
            manager.beginTransaction().run {
                remove(this@BaseDialogFragment)
                commitAllowingStateLoss()
            }
            show(manager, javaClass.simpleName)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                manager.beginTransaction().run {
                    add(this@BaseDialogFragment, this@BaseDialogFragment.javaClass.simpleName)
                    commitAllowingStateLoss()
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    /**
     * Always true, so dismissal on restore is never turned off.
     */
    val shouldRestoreState: Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onSaveInstanceState writes kb_csism on every save, so this runs whenever the fragment is recreated from
        // saved state.
        if (shouldRestoreState && savedInstanceState?.getBoolean("kb_csism", false) == true) {
            try {
                dismissAllowingStateLoss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View {
        val contentView = inflater.inflate(getLayoutRes(), container)
        // The title feature is requested on the dialog's window before any content is set.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // setupView runs only when activity is non-null.
        activity?.let { setupView(contentView, it) }
        return contentView
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("kb_csism", true)
    }

    override fun onStart() {
        try {
            super.onStart()
            val dialog = dialog ?: return
            val context = activity ?: return
            // Width in dp is rounded, taken at 83% and capped at 400; for example 1080 px at
            // density 2.625 gives 411 dp, then 341.13 dp, then 341.13 × 2.625 + 0.5 truncated to
            // 895 px.
            var dialogWidth = (context.resources.displayMetrics.widthPixels / context.resources.displayMetrics.density + 0.5).toInt() * 0.83f
            if (dialogWidth > 400f) {
                dialogWidth = 400f
            }
            dialog.window?.apply {
                setLayout((dialogWidth * context.resources.displayMetrics.density + 0.5).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                // A transparent window background leaves only the inflated layout visible.
                setBackgroundDrawableResource(android.R.color.transparent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    final override fun onDismiss(dialog: DialogInterface) {
        // Final, so subclasses cannot change dismissal handling.
        super.onDismiss(dialog)
    }

    abstract fun getLayoutRes(): Int
    abstract fun setupView(view: View, context: FragmentActivity)
}
