package watch

import android.os.FileObserver
import app.filewatch.FileChangeListener
import java.io.File

/**
 * Watches one directory (not its subdirectories) and tells [listener] of each file added, removed
 * or changed in it, under the file's full path.
 */
class FileWatcher(private val dir: File, private val listener: FileChangeListener) : FileObserver(
    dir.path, MODIFY or MOVED_FROM or MOVED_TO or CREATE or DELETE
) {
    override fun onEvent(event: Int, path: String?) {
        if (path == null) return
        val file = dir.path + "/" + path
        when {
            (event and (MOVED_FROM or DELETE)) != 0 -> listener.onFileRemoved(file)
            (event and (MOVED_TO or CREATE)) != 0 -> listener.onFileAdded(file)
            (event and MODIFY) != 0 -> listener.onFileChanged(file)
        }
    }
}
