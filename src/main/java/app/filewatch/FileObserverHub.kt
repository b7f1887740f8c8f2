/*
 * Fans each file event out to every registered FileChangeListener in list order. It also keeps the
 * watcher that DirectoryObserver uses to register observers for new subdirectories.
 */
package app.filewatch

import app.bridge2.ErrorLogger
import listeners.MultiTaskListener
import java.io.File

class FileObserverHub {

    val listeners: ArrayList<FileChangeListener> = arrayListOf()
    var watcher: MultiTaskListener? = null

    fun notifyFileAdded(filePath: String) {
        listeners.forEach { it.onFileAdded(filePath) }
    }

    fun notifyFileRemoved(filePath: String) {
        listeners.forEach { it.onFileRemoved(filePath) }
    }

    companion object {

        @JvmStatic
        fun collectDirectories(result: ArrayList<File>, dir: File) {
            if (dir.isDirectory && dir.name != "." && dir.name != "..") {
                try {
                    result.add(dir)
                    val subDirs = dir.listFiles() ?: return
                    if (subDirs.isNotEmpty()) {
                        for (subDir in subDirs) {
                            if (subDir != null) {
                                collectDirectories(result, subDir)
                            }
                        }
                    }
                } catch (error: Error) {
                    ErrorLogger.log("ahohclf", error)
                }
            }
        }
    }

}
