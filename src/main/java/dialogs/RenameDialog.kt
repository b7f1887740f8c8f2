package dialogs

import android.app.Dialog
import android.content.Context

/** A dialog that renames a file for its [host]; the host is told once the name has changed. */
open class RenameDialog(context: Context, @JvmField val host: Host) : Dialog(context) {

    /** The screen whose file is renamed. */
    fun interface Host {
        fun setRenamed(renamed: Boolean)
    }
}
