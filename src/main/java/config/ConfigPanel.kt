package config

import android.app.Activity
import android.app.AlertDialog
import android.content.Context

/**
 * Debug panel of the remote config: each flag can be switched on or off; the choice is kept in
 * the "config_debug" preferences under the flag's key.
 */
class ConfigPanel(val activity: Activity) {

    companion object {
        /** No config flag is set up for debugging yet, so the lists are empty. */
        val configKeys: Array<String> = emptyArray()
        val configFlags: BooleanArray = BooleanArray(0)
        val configValues: Array<String> = emptyArray()
    }

    fun showConfig(title: String, keys: Array<String>, flags: BooleanArray, values: Array<String>) {
        val prefs = activity.getSharedPreferences("config_debug", Context.MODE_PRIVATE)
        val state = BooleanArray(keys.size) { prefs.getBoolean(values[it], flags[it]) }
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMultiChoiceItems(keys, state) { _, which, isChecked ->
                prefs.edit().putBoolean(values[which], isChecked).apply()
            }
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
