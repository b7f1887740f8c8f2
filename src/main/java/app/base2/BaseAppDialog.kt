/*
 * Themed dialog base with a fixed setup order and the same lifecycle binding: while attached, it
 * dismisses itself when a LifecycleOwner activity is destroyed. Subclasses supply the layout id,
 * the view lookup and the listeners. setUpDialog wires these together, and the window steps keep
 * the navigation bar hidden.
 */
package app.base2

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import zalrorio.scan.pdf.scanner.free.R

abstract class BaseAppDialog(private val activity: Activity) : Dialog(activity, R.style.BaseDialogAppTheme) {
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            dismiss()
        }
    }

    /**
     * setContentView runs first, so initViews can find views from getLayoutId.
     */
    fun setUpDialog() {
        setContentView(getLayoutId())
        initViews()
        bindListeners()
    }

    abstract fun initViews()

    abstract fun bindListeners()

    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * Exceptions from dismissing, including a dismiss started by the lifecycle observer, are
     * printed and not thrown.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (activity is LifecycleOwner) {
            activity.lifecycle.addObserver(lifecycleObserver)
        }
        // The assignment replaces any other system UI bits on the dialog's decor view.
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (activity is LifecycleOwner) {
            activity.lifecycle.removeObserver(lifecycleObserver)
        }
    }

    override fun show() {
        // A finishing activity gets no new dialog window. Otherwise the window is shown
        // non-focusable first and made focusable after it appears.
        if (activity.isFinishing) return
        window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        super.show()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    companion object
}
