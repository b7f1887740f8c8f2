/*
 * Watches one directory through FileObserver and turns its create, delete, move and modify events
 * into FileObserverHub notifications for files with PDF, word, spreadsheet or presentation
 * extensions. When a subdirectory is created, it starts a DirectoryObserver for it and adds that
 * to the list held by the hub's watcher, so the watch extends into new folders. RecentEventCache
 * can hold a time per path until which events for that path are ignored.
 */
package app.filewatch

import android.os.FileObserver
import app.bridge2.ErrorLogger
import app.pack.MonotonicClock
import files.media.FileExtensions
import java.io.File
import zalrorio.scan.pdf.scanner.free.utils.getFileExtension
import zalrorio.scan.pdf.scanner.free.utils.matchesAnyExtension

class DirectoryObserver(
    val root: File,
    val listener: FileObserverHub
) : FileObserver(
    root.path,
    FileObserver.MODIFY or FileObserver.MOVED_FROM or FileObserver.MOVED_TO or
            FileObserver.CREATE or FileObserver.DELETE
) {

    /**
     * FileObserver delivers events on its own thread, not the main thread. path is relative to
     * root, and when it is null nothing happens.
     */
    override fun onEvent(event: Int, path: String?) {
        val recentEvents = RecentEventCache.recentEvents

        val key = root.path + "/" + path
        val hub = listener

        if (path != null && key != null) {
            // The cache is keyed by the relative path, not by key. Example: with an entry of 5000
            // and now at 4000, the event is dropped and the entry kept; once now reaches 5000, the
            // entry is removed and the event handled.
            val lastEventTime: Long? = recentEvents[path]
            if (lastEventTime != null) {
                // Strictly increasing clock value, even for calls within the same millisecond
                var now = System.currentTimeMillis()
                if (now > MonotonicClock.lastMillis) {
                    MonotonicClock.lastMillis = now
                } else {
                    now = MonotonicClock.lastMillis + 1L
                    MonotonicClock.lastMillis = now
                }
                if (lastEventTime > now) {
                    return
                }
                recentEvents.remove(path)
            }

            // Only a newly created directory gets its own observer; any other event falls through
            // to the extension check below.
            val createdFile = File(key)
            if (createdFile.isDirectory && event and CREATE != 0) {
                if (createdFile.exists()) {
                    val watcher = hub.watcher
                    if (watcher != null) {
                        try {
                            // Needs watcher.payload to be an ArrayList of FileObserver. An
                            // Exception from the cast or from starting the observer is logged and
                            // the folder goes unwatched.
                            DirectoryObserver(createdFile, watcher.owner as FileObserverHub).also {
                                @Suppress("UNCHECKED_CAST")
                                val watchers = watcher.payload as ArrayList<FileObserver>
                                watchers.add(it)
                                it.startWatching()
                            }
                        } catch (th: Exception) {
                            ErrorLogger.log("fohadwf", th)
                        }
                    }
                }
            } else {
                val ext = path.lowercase().getFileExtension()
                if (ext.matchesAnyExtension(FileExtensions.pdfExtensions) ||
                    ext.matchesAnyExtension(FileExtensions.wordExtensions) ||
                    ext.matchesAnyExtension(FileExtensions.spreadsheetExtensions) ||
                    ext.matchesAnyExtension(FileExtensions.presentationExtensions)
                ) {
                    // The first matching bit wins, so a mask with both MOVED_FROM and MOVED_TO
                    // reports a removal. MODIFY goes to onFileChanged.
                    when {
                        (event and MOVED_FROM) != 0 -> hub.notifyFileRemoved(key)
                        (event and MOVED_TO) != 0 -> hub.notifyFileAdded(key)
                        (event and CREATE) != 0 -> hub.notifyFileAdded(key)
                        (event and DELETE) != 0 -> hub.notifyFileRemoved(key)
                        (event and MODIFY) != 0 -> hub.listeners.forEach {
                            it.onFileChanged(key)
                        }
                    }
                }
            }
        }
    }
}
