// A stand-in for the Facebook SDK's codeless app-indexing session state, because the SDK is not part
// of this build: indexing stays off unless the (absent) server turns it on.
package app.indexing

import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/** State of the app-indexing session that the SDK opens for its event setup tool. */
object AppIndexingSession {
    /** Starts indexing the screens once the server has enabled it. */
    fun interface IndexingService {
        fun startIndexing()
    }

    private var deviceSessionId: String? = null

    /** Whether the server enabled indexing for this app. */
    @JvmField val indexingEnabled = AtomicBoolean(false)

    /** The session waiting for indexing to be enabled; dropped when it is not. */
    @JvmField var pendingSession: Any? = null

    @JvmField var indexingService: IndexingService? = null

    /** True while a request to enable indexing is under way. */
    @JvmField var busy: Boolean = false

    /** One id for this device session, made on first use. */
    @JvmStatic
    @Synchronized
    fun getDeviceSessionId(): String {
        return deviceSessionId ?: UUID.randomUUID().toString().also { deviceSessionId = it }
    }
}
