package watcher

import android.database.ContentObserver
import android.os.HandlerThread

/**
 * Watches the media store for new files: the content observer it registers and the thread its
 * callbacks run on, both released by the home screen when it is destroyed.
 */
class MediaObserver {
    @JvmField
    var handlerThread: HandlerThread? = null

    @JvmField
    var contentObserver: ContentObserver? = null
}
