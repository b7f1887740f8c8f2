package app.upgrade

import android.content.Context
import android.os.Build

/**
 * The in-app update settings. The remote config that would switch them is not reachable here, so
 * the built-in defaults hold: the settings entry and the start-up prompt both check for updates.
 */
class UpgradeConfigImpl {
    /** The settings screen's "check for update" entry; second is whether it is on. */
    val upgradeOpenSetting: Pair<String, Boolean> = Pair("open_setting", true)

    /** (check from the side menu, prompt on start). */
    fun driver(): Pair<Boolean, Boolean> = Pair(true, true)

    /** The language code the update notes are picked by, e.g. "en". */
    fun getLanguage(context: Context): String {
        val config = context.resources.configuration
        val locale = if (Build.VERSION.SDK_INT >= 24) config.locales[0] else @Suppress("DEPRECATION") config.locale
        return locale.language
    }
}
