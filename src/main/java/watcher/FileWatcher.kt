package watcher

import android.os.FileObserver

/**
 * Watches the app's document folders through a group of file observers, one per folder.
 */
class FileWatcher {
    @JvmField
    var observerGroup: ObserverGroup? = null

    /**
     * The observers of one watch; stopping the group stops each of them.
     */
    class ObserverGroup {
        @JvmField
        val observers: MutableList<FileObserver> = mutableListOf()

        fun stopWatching() {
            for (observer in observers) observer.stopWatching()
        }
    }
}
