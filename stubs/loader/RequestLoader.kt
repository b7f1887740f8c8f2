// Stands for media3's internal DRM session manager and its pre-acquired session reference (the
// re-acquire step); nothing in the app creates it.
package loader

import android.os.Looper
import config.ConfigHolder

/** The session manager: its users, playback looper and pre-acquired requests. */
class RequestLoader {
    @JvmField var activeCount = 0
    @JvmField var looper: Looper? = null
    @JvmField val requests = LinkedHashSet<LoadRequest>()

    /** Acquires a session for [source] on [looper]; no DRM session exists here. */
    fun load(looper: Looper, source: Any?, config: ConfigHolder, forPreacquire: Boolean): Any? = null

    /** A pre-acquired session reference of [loader]. */
    class LoadRequest(@JvmField val loader: RequestLoader, @JvmField val source: Any?) {
        @JvmField var released = false
        @JvmField var handle: Any? = null
    }
}
