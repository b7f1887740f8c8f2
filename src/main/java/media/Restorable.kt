package media

import android.os.Bundle

/**
 * An object that is kept in a [Bundle] and rebuilt from it.
 */
interface Restorable {
    /** Rebuilds a [T] from the bundle it was kept in. */
    fun interface Creator<T : Restorable> {
        fun fromBundle(bundle: Bundle): T
    }
}
