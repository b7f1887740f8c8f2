/*
 * Bottom sheet dialog base that follows its activity's lifecycle and keeps the immersive flags.
 * While attached to a window, it observes the activity if that is a LifecycleOwner, and it
 * dismisses itself when the activity is destroyed. The observer is removed on detach.
 */
package app.base2

import android.app.Activity
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.bottomsheet.BottomSheetDialog

abstract class BaseAppBottomSheetNotExpandDialog(private val activity: Activity) : BottomSheetDialog(activity) {

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            dismiss()
        }
    }

    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (activity is LifecycleOwner) {
            activity.lifecycle.addObserver(lifecycleObserver)
        }

        // Lets the window extend past the screen decor and hides the navigation bar; the
        // assignment replaces any other system UI bits.
        window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (activity is LifecycleOwner) {
            activity.lifecycle.removeObserver(lifecycleObserver)
        }
    }

    final override fun show() {
        // The window is added while it is not focusable, so showing it takes no focus. The flag is
        // cleared afterwards so the sheet can take input.
        window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        super.show()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    companion object
}
