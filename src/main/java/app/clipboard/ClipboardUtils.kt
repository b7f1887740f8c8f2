package app.clipboard

import android.content.ClipboardManager
import android.content.Context

/**
 * Reads the state of the system clipboard.
 */
object ClipboardUtils {
    /** Whether the clipboard holds a clip with non-empty text in its first item. */
    @JvmStatic
    fun hasText(context: Context): Boolean {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return false
        val clip = manager.primaryClip ?: return false
        if (clip.itemCount == 0) return false
        return !clip.getItemAt(0).coerceToText(context).isNullOrEmpty()
    }
}
