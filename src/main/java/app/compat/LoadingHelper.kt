package app.compat

import android.app.Activity
import app.dialog.TransparentDialog
import java.util.WeakHashMap

/**
 * The full-screen loading cover of a screen while a longer job (such as sharing several files)
 * gets ready: one per activity, shown by [show] and taken away by [hide].
 */
object LoadingHelper {
    private val shown = WeakHashMap<Activity, TransparentDialog>()

    fun show(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) return
        val dialog = shown.getOrPut(activity) { TransparentDialog.show(activity) }
        if (!dialog.isShowing) dialog.show()
    }

    fun hide(activity: Activity) {
        shown.remove(activity)?.takeIf { it.isShowing }?.dismiss()
    }
}
