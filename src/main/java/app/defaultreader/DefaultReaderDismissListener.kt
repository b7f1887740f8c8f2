/*
 * Logs that the default reader popup was closed without its button being tapped. When the shared
 * flag is still false, action type 1 logs a named close event with the extension, and other types
 * log a clear-close action built from the extension and package.
 */
package app.defaultreader

import android.widget.PopupWindow
import app.analytics.AnalyticsTracker
import app.view.util.MiscDispatcher
import kotlin.jvm.internal.Ref

public class DefaultReaderDismissListener : PopupWindow.OnDismissListener {
    private val clickedFlag: Ref.BooleanRef
    private val actionType: Int
    private val extension: String
    private val packageName: String?

    constructor(clickedFlag: Ref.BooleanRef, actionType: Int, extension: String, packageName: String?) {
        this.clickedFlag = clickedFlag
        this.actionType = actionType
        this.extension = extension
        this.packageName = packageName
    }

    public override fun onDismiss() {
        // The flag is true after a button tap, so a dismissal caused by the click logs nothing
        // here.
        if (clickedFlag.element) {
            Unit
        } else if (actionType == 1) {
            MiscDispatcher.logNamedEvent("default_reader_close_", extension, "log", "default_reader")
        } else {
            val action = "default_reader_clear_close_" + extension + "_" + packageName
            AnalyticsTracker.logAction("default_reader_clear", action)
        }
    }
}
