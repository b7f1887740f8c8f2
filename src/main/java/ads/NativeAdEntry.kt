/*
 * Native ad entry that returns a fixed unit id and log key and passes adSize to NativeAdBase.
 */
package ads

import adkit.NativeAdBase
import android.content.Context

class NativeAdEntry(val key: String, val adId: String, adSize: Int) : NativeAdBase(adSize) {
    override fun getAdUnitId(context: Context): String {
        return adId
    }

    override fun getAdName(): String {
        return key
    }
}
