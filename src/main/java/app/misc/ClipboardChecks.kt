package app.misc

import android.content.Context

/** Checks on the clipboard before an edit menu is shown. */
object ClipboardChecks {
    /** True when the clipboard holds text that can be pasted. */
    @JvmStatic
    fun canPaste(context: Context): Boolean = !ClipboardReader.readText(context).isNullOrEmpty()
}
