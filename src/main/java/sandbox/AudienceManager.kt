package sandbox

import debuglog.DebugLogger

/**
 * The privacy-sandbox audience feature: keeps the logger that reports why it could not start.
 */
object AudienceManager {
    const val TAG = "AudienceManager"

    @JvmStatic
    lateinit var debugLogger: DebugLogger
}
