package app.compat

import android.app.ActivityManager
import android.content.Context

/** Reads how much memory the system has free for apps. */
object MemoryUtil {
    /** The system's available memory in bytes, as ActivityManager reports it. */
    @JvmStatic
    fun getAvailableMemory(context: Context): Long {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val info = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(info)
        return info.availMem
    }
}
