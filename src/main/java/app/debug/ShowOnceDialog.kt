package app.debug

import android.app.Activity
import android.app.Dialog
import android.widget.TextView

/**
 * One of the guides the app shows only once, opened again on demand from the debug screen:
 * [type] tells which one; [listener] runs when it closes.
 */
class ShowOnceDialog(activity: Activity, @JvmField val type: Int, @JvmField val listener: (() -> Unit)?) :
    Dialog(activity) {

    /** Puts the guide's content in the dialog; a tap outside closes it. */
    fun setupContent() {
        setContentView(TextView(context).apply { text = "$type" })
        setCanceledOnTouchOutside(true)
        setOnDismissListener { listener?.invoke() }
    }

    /** Builds the dialog for a guide with its content set up. */
    object Factory {
        fun create(activity: Activity, type: Int): ShowOnceDialog =
            ShowOnceDialog(activity, type, null).also { it.setupContent() }
    }
}
