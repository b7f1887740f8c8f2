/*
 * Holds MediaContentObserver's listener list plus a HandlerThread and observer.
 */
package app.filewatch

import android.os.HandlerThread

class WatchSession {

    val listeners: ArrayList<FileChangeListener> = arrayListOf()
    var thread: HandlerThread? = null
    var observer: MediaContentObserver? = null
}
