/*
 * Logs each content change it observes and forwards its Uri to every listener of its WatchSession.
 * A Handler, when given, sets the thread this runs on.
 */
package app.filewatch

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import app.logging.Logger2

class MediaContentObserver(
    val owner: WatchSession,
    handler: Handler?
) : ContentObserver(handler) {

    override fun onChange(selfChange: Boolean, contentUri: Uri?) {
        super.onChange(selfChange, contentUri)

        Logger2.debug("FileContent onChange: $contentUri")
        owner.listeners.forEach {
            it.onContentChanged(contentUri)
        }
    }
}
