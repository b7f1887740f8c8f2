/*
 * Gives subclasses a dialog fragment that fills the screen with a transparent window and no title
 * bar, so they only supply a layout and bind its views. onCreate applies the theme, onCreateView
 * inflates getLayoutResId and passes it with the host activity to initViews, and onStart stretches
 * the window. onSaveInstanceState marks the bundle, and onCreate dismisses a fragment rebuilt from
 * a marked bundle while autoDismissOnRestore is true.
 */
package app.ai.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import zalrorio.scan.pdf.scanner.free.R

abstract class BaseDialogFragment : DialogFragment() {

    abstract fun getLayoutResId(): Int

    abstract fun initViews(view: View, activity: FragmentActivity)

    /**
     * Never throws. If show fails, the error is printed and a second attempt hands the fragment
     * and its simple-class-name tag to an add transaction. A failure there is also printed and dropped.
     */
    public fun showDialog(fm: FragmentManager) {
        try {
            // Removes this instance first so that show, which adds the fragment again, is not
            // applied to one still in the manager; an exception here skips show and goes straight
            // to the add fallback.
            fm.beginTransaction().apply {
                remove(this@BaseDialogFragment)
                commitAllowingStateLoss()
            }
            this@BaseDialogFragment.show(fm, javaClass.simpleName)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                fm.beginTransaction().apply {
                    add(this@BaseDialogFragment, this@BaseDialogFragment.javaClass.simpleName)
                    commitAllowingStateLoss()
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    /**
     * Read in onCreate, so it must be set before the fragment is created to affect a restore;
     * false keeps a restored dialog open.
     */
    var autoDismissOnRestore = true

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built, which happens after onCreate.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogTheme)

        if (autoDismissOnRestore && savedInstanceState?.getBoolean(
                KEY_SAVED_INSTANCE_STATE_IS_DIALOG,
                false
            ) == true
        ) {
            dismissSafely()
        }
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The two-argument inflate attaches to a non-null container and then returns the container
        // rather than the layout root.
        val v = inflater.inflate(getLayoutResId(), container)
        this.dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // initViews is skipped when the fragment has no activity, and the view is returned
        // unbound.
        activity?.let { initViews(v, it) }
        return v
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Always written, so any saved state of this fragment carries the mark that onCreate
        // checks.
        outState.putBoolean(KEY_SAVED_INSTANCE_STATE_IS_DIALOG, true)
    }

    override fun onStart() {
        try {
            super.onStart()
            val host = activity
            if (this.dialog != null) {
                val wnd = this.dialog?.window
                if (wnd != null && host != null) {
                    wnd.setLayout(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    wnd.setBackgroundDrawableResource(android.R.color.transparent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    fun dismissSafely() {
        try {
            // Allowing state loss lets a dismiss after onSaveInstanceState go through instead of
            // throwing.
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val KEY_SAVED_INSTANCE_STATE_IS_DIALOG =
            "kb_csism"
    }
}
