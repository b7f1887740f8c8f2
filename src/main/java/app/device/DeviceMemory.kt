package app.device

import java.io.File

/**
 * The device's total memory, read once from /proc/meminfo and cached in bytes (-1 until read).
 * Readers take getLock() while they read or fill the cache.
 */
object DeviceMemory {
    private val lock = Any()

    @Volatile
    var totalMemory: Long = -1L

    fun getLock(): Any = lock

    /** The value of the MemTotal line, e.g. "3891234 kB", or null when the file has none. */
    fun readMemTotal(file: File): String? = try {
        file.useLines { lines ->
            lines.firstOrNull { it.startsWith("MemTotal:") }?.substringAfter(':')?.trim()
        }
    } catch (e: Exception) {
        null
    }
}
