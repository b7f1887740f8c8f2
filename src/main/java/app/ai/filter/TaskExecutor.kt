/*
 * Creates a ThreadPoolExecutor whose core size follows the device's total memory: 4 threads above
 * 4,100,000,000 bytes, otherwise 2, with twice that as the maximum. getInstance uses
 * double-checked locking on a volatile field, so only the Context from the first call builds the
 * pool. The memory figure is parsed under DeviceMemory's lock and cached there for later reads.
 */
package app.ai.filter

import android.content.Context
import app.device.DeviceMemory
import app.log.ExceptionReporter
import java.io.File
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Task executor whose thread pool size depends on the device's total memory
 * Single instance created with thread-safe lazy initialization
 */
class TaskExecutor(context: Context) {
    val executor: ThreadPoolExecutor

    /**
     * Holder of the TaskExecutor singleton
     */
    companion object {
        @Volatile private var instance: TaskExecutor? = null

        fun getInstance(context: Context): TaskExecutor {
            return instance ?: synchronized(this) {
                instance ?: TaskExecutor(context).also { instance = it }
            }
        }
    }

    init {
        val poolSize = synchronized(DeviceMemory.getLock()) {
            // Total memory is read once from /proc/meminfo and cached in bytes
            if (DeviceMemory.totalMemory == -1L) {
                val memTotal = DeviceMemory.readMemTotal(File("/proc/meminfo"))
                // Stays 0 for null or empty text, an unknown unit or a parse failure. That 0 is
                // still cached, so the file is not read again and the pool gets 2 threads.
                var bytes = 0L
                if (!memTotal.isNullOrEmpty()) {
                    val upper = memTotal.uppercase(Locale.US)
                    try {
                        if (upper.endsWith("KB")) {
                            // Example: "3900000 kB" becomes 3,993,600,000 bytes, which is under
                            // the threshold, so the pool gets 2 threads.
                            bytes = 1024 * upper.split("KB")[0].trim().toLong()
                        } else if (upper.endsWith("MB")) {
                            bytes = 1048576 * upper.split("MB")[0].trim().toLong()
                        } else if (upper.endsWith("GB")) {
                            bytes = 1073741824 * upper.split("GB")[0].trim().toLong()
                        }
                    } catch (e: NumberFormatException) {
                        ExceptionReporter.getInstance().report(e)
                    }
                }
                DeviceMemory.totalMemory = bytes
            }
            if (DeviceMemory.totalMemory > 4100000000L) 4 else 2
        }
        executor = ThreadPoolExecutor(
            poolSize,
            poolSize * 2,
            0L,
            TimeUnit.SECONDS,
            LinkedBlockingQueue<Runnable>()
        )
    }
}
