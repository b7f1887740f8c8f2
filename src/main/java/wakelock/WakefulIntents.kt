package wakelock

import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.util.SparseArray

/**
 * Keeps the device awake while a service handles an intent: [start] takes a wake lock for the
 * intent, [complete] releases it.
 */
object WakefulIntents {
    private const val EXTRA_ID = "wakelock.id"
    private val locks = SparseArray<PowerManager.WakeLock>()
    private var nextId = 1

    @JvmStatic
    fun start(context: Context, intent: Intent) {
        val power = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val lock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "app:wakeful")
        synchronized(locks) {
            val id = nextId++
            intent.putExtra(EXTRA_ID, id)
            locks.put(id, lock)
        }
        lock.acquire(60_000L)
    }

    /** Releases the intent's wake lock; false when it held none. */
    @JvmStatic
    fun complete(intent: Intent?): Boolean {
        val id = intent?.getIntExtra(EXTRA_ID, 0) ?: 0
        if (id == 0) return false
        val lock = synchronized(locks) {
            locks.get(id).also { locks.remove(id) }
        } ?: return false
        if (lock.isHeld) lock.release()
        return true
    }
}
