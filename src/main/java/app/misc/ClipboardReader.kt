package app.misc

import android.content.ClipboardManager
import android.content.Context

/** Reads what the user copied. */
object ClipboardReader {
    /** The text of the clipboard's first item, or null when the clipboard holds none. */
    @JvmStatic
    fun readText(context: Context): String? {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager? ?: return null
        val clip = clipboard.primaryClip ?: return null
        if (clip.itemCount == 0) return null
        return clip.getItemAt(0).coerceToText(context)?.toString()
    }
}
