package app.compat

/**
 * Counts live only in memory for the process. null is counted as its own key.
 */
object LogCounter {
    val logs = mutableListOf<String>()
    val logCounts = mutableMapOf<String?, Int>()

    // Increment count for a log
    fun recordLog(log: String?) {
        if (logCounts.containsKey(log)) {
            logCounts[log] = logCounts[log]!! + 1
        } else {
            logCounts[log] = 1
        }
    }

    // Get the number of times a log has occurred
    fun getLogCount(log: String?): Int {
        // A log never recorded returns 0, not null.
        return logCounts[log] ?: 0
    }

    // Check if a log exists
    fun containsLog(log: String): Boolean {
        return log in logs
    }
}
