package app.dialog2

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.C_2
import androidx.fragment.app.a_2
import androidx.fragment.app.j_2
import androidx.fragment.app.p_2

abstract class BaseDialogFragment : j_2() {
    /**
     * If the first attempt throws, a second attempt with the simple class name as tag runs, and
     * its failure is only printed.
     */
    fun showSafely(manager: C_2) {
        try {
            a_2(manager).run {
                i(this@BaseDialogFragment)
                d(true)
            }
            // The tag is the subclass's simple name.
            y0(manager, javaClass.simpleName)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                a_2(manager).run {
                    f(0, this@BaseDialogFragment, this@BaseDialogFragment.javaClass.simpleName, 1)
                    d(true)
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    val shouldRestoreState: Boolean = true
    override fun R(savedInstanceState: Bundle?) {
        super.R(savedInstanceState)
        // b0 writes kb_csism on every save, so this runs whenever the fragment is recreated from
        // saved state.
        if (shouldRestoreState && savedInstanceState?.getBoolean("kb_csism", false) == true) {
            try {
                t0(true, false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    final override fun S(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View {
        val contentView = inflater.inflate(getLayoutRes(), container)
        q0?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // setupView runs only when r() is non-null.
        r()?.let { setupView(contentView, it) }
        return contentView
    }

    final override fun b0(outState: Bundle) {
        super.b0(outState)
        outState.putBoolean("kb_csism", true)
    }

    override fun c0() {
        try {
            super.c0()
            val dialog = q0 ?: return
            val context = r() ?: return
            // The width is 83% of the screen in dp, capped at 400 dp, then converted back to px.
            // For example, 1080 px at density 2.75 gives 393 dp, then 326 dp, then 897 px.
            var dialogWidth = (context.resources.displayMetrics.widthPixels / context.resources.displayMetrics.density + 0.5).toInt() * 0.83f
            if (dialogWidth > 400f) {
                dialogWidth = 400f
            }
            dialog.window?.apply {
                setLayout((dialogWidth * context.resources.displayMetrics.density + 0.5).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                // A transparent window background leaves only the layout's own background visible.
                setBackgroundDrawableResource(android.R.color.transparent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    final override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    abstract fun getLayoutRes(): Int
    abstract fun setupView(view: View, context: p_2)
}
