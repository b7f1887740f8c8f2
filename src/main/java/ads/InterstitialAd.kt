package ads

import adunits.FullAdCache
import android.content.Context

/** The reader's full-screen ad, kept ready between screens (see [FullAdCache]). */
object InterstitialAd : FullAdCache() {
    /** Whether an ad is ready to show; with [loadIfMissing] a load is started when none is. */
    fun isReady(context: Context, loadIfMissing: Boolean): Boolean {
        if (!isAdAvailable(context) && loadIfMissing) load(context)
        return isAdAvailable(context)
    }
}
