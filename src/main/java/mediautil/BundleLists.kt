package mediautil

import android.os.Bundle
import mediacommon.BundleStorable

/** Turns lists of Bundles back into the values stored in them. */
object BundleLists {
    @JvmStatic
    fun fromBundles(creator: BundleStorable.Creator, bundles: List<Bundle>): List<BundleStorable> =
        bundles.map { creator.createFromBundle(it) }
}
