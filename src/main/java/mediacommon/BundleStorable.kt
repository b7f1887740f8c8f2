package mediacommon

import android.os.Bundle

/** A value that can be stored in a Bundle and made again from one by its Creator. */
interface BundleStorable {
    /** Makes the value again from a Bundle it was stored in. */
    interface Creator {
        fun createFromBundle(bundle: Bundle): BundleStorable
    }
}
