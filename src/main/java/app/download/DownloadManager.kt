package app.download

import java.io.File

/** Runs file downloads; each one is carried out by a [Slave]. */
object DownloadManager {
    /** One download in progress: its request, the fetched file and what runs once it is complete. */
    class Slave {
        @JvmField
        var request: DownloadRequest? = null

        @JvmField
        var file: File? = null

        @JvmField
        var onComplete: Runnable? = null
    }
}
