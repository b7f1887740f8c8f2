package indexing

import java.util.Timer
import java.util.TimerTask

/**
 * Runs the indexing job once a second on its [timer]; [previousState] is what the last tick saw.
 */
class IndexingService {
    @JvmField
    var timer: Timer? = null

    @JvmField
    var previousState: Any? = null

    fun stop() {
        timer?.cancel()
        timer = null
    }

    /** One tick of the indexing job. */
    abstract class IndexingTask : TimerTask()

    companion object {
        const val TAG = "IndexingService"
    }
}
