/*
 * Banner ad entry that returns a fixed unit id and a log key.
 */
package ads

import adkit.ErrorLogger
import android.content.Context

class StaticAdEntry(val key: String, val adId: String) : ErrorLogger() {
    override fun getAdUnitId(context: Context): String {
        return adId
    }

    override fun getAdName(): String {
        return key
    }
}
