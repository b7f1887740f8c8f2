/*
 * Object pool over SimplePool in which acquire and release lock on one private object, so
 * concurrent calls from several threads run one at a time.
 */
package app.pool

import androidx.core.util.Pools.SimplePool

class SynchronizedPool<T : Any>(maxPoolSize: Int) : SimplePool<T>(maxPoolSize) {

    private val lock = Any()

    override fun acquire(): T? {
        synchronized(lock) {
            return super.acquire()
        }
    }

    override fun release(instance: T): Boolean {
        synchronized(lock) {
            return super.release(instance)
        }
    }
}
