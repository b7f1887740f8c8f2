package abtest

import abgroup.AbGroup
import android.content.Context
import app.fileutil.PrefsManager

/** The A/B test groups: the values set on this device (by group id) and the groups last listed. */
class AbTestManager private constructor(val context: Context) {
    var groups: List<AbGroup> = emptyList()

    fun getLocalValue(id: Int): String? =
        PrefsManager.getInstance(context).preferences.getString("ps_ab_$id", null)

    fun setLocalValue(id: Int, value: String?) = PrefsManager.getInstance(context).putString("ps_ab_$id", value)

    companion object {
        @Volatile
        private var instance: AbTestManager? = null

        @JvmStatic
        fun getInstance(context: Context): AbTestManager =
            instance ?: synchronized(this) {
                instance ?: AbTestManager(context.applicationContext ?: context).also { instance = it }
            }
    }
}
