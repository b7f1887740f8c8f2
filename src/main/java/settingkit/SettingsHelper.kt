package settingkit

import android.content.Context
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig

/** Brings the settings screen's remote values (rate entry, update row) up to date. */
object SettingsHelper {
    @JvmStatic
    fun refresh(context: Context) {
        RemoteConfig.getInstance().loadConfig(context)
    }
}
