package app.lock

import android.content.Context
import android.util.Log
import java.io.File
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.channels.FileLock

/**
 * A lock shared by the app's processes: a lock on a file in the app's files folder.
 */
class ProcessLock private constructor(private val channel: FileChannel, private val lock: FileLock) {
    fun release() {
        try {
            lock.release()
            channel.close()
        } catch (e: Exception) {
            Log.e("ProcessLock", "release failed", e)
        }
    }

    companion object {
        /** Waits for the lock; null when the lock file cannot be opened. */
        @JvmStatic
        fun acquire(context: Context): ProcessLock? = try {
            val channel = RandomAccessFile(File(context.filesDir, "process.lock"), "rw").channel
            try {
                ProcessLock(channel, channel.lock())
            } catch (e: Exception) {
                channel.close()
                throw e
            }
        } catch (e: Exception) {
            Log.e("ProcessLock", "acquire failed", e)
            null
        }
    }
}
