package adsdebug

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

/**
 * Debug dialog of the ad settings: each banner placement can be switched on or off; the choice
 * is kept in the "ad_debug" preferences under the placement's key.
 */
class AdBannerDebugDialog(val activity: Activity) {

    companion object {
        /** No banner placement is set up for debugging yet, so the lists are empty. */
        val BANNER_NAMES: Array<String> = emptyArray()
        val BANNER_CHECKED: BooleanArray = BooleanArray(0)
        val BANNER_KEYS: Array<String> = emptyArray()
    }

    fun showConfigDialog(title: String, names: Array<String>, checked: BooleanArray, keys: Array<String>) {
        val prefs = activity.getSharedPreferences("ad_debug", Context.MODE_PRIVATE)
        val state = BooleanArray(names.size) { prefs.getBoolean(keys[it], checked[it]) }
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMultiChoiceItems(names, state) { _, which, isChecked ->
                prefs.edit().putBoolean(keys[which], isChecked).apply()
            }
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
