package app.zenmerex

import androidx.recyclerview.widget.RecyclerView

/**
 * Runs once a file list has been handed its new files: [kind] 6 scrolls the [list] of the
 * [owner] page back to the top.
 */
class FileListCallback(val kind: Int, val owner: Any, val list: Any) : Runnable {
    override fun run() {
        when (kind) {
            6 -> (list as RecyclerView).scrollToPosition(0)
        }
    }
}
