package monitor

import watcher.FileWatcher
import watcher.MediaObserver

/**
 * The one media observer and file watcher of the process; the home screen creates them on start
 * and releases what they hold when it is destroyed.
 */
object FileMonitors {
    @JvmField
    var mediaObserver: MediaObserver? = null

    @JvmField
    var fileWatcher: FileWatcher? = null
}
