package media

import android.os.Bundle

/**
 * A media object that is written to a [Bundle] and read back by its [Creator].
 */
interface BundleSerializable {
    fun interface Creator<T : BundleSerializable> {
        fun fromBundle(bundle: Bundle): T
    }
}
