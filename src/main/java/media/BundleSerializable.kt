package media

import android.os.Bundle

/** A media value that can be stored in a Bundle and made again from one by its Creator. */
interface BundleSerializable {
    /** Makes the value again from a Bundle it was stored in. */
    fun interface Creator<T : BundleSerializable> {
        fun fromBundle(bundle: Bundle): T
    }
}
