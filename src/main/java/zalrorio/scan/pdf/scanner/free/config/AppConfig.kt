package zalrorio.scan.pdf.scanner.free.config

import android.content.Context
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig

/**
 * The app-open ad settings the ad helpers read: the back-to-app ad switch ([backAdSwitch], set
 * when the remote config is loaded), the wait between app-open ads and the premium state.
 */
class AppConfig private constructor() {
    /** "0" turns the back-to-app ad off; null until the remote config is loaded. */
    @JvmField
    var backAdSwitch: String? = null

    /** Premium users see no ads; the purchase state decides. */
    fun isPremium(context: Context): Boolean = RemoteConfig.isPremium(context)

    /** The wait between app-open ads in ms, from the remote config. */
    fun getAppOpenAdInterval(context: Context): Long = RemoteConfig.getInstance(context).openAdLoadTimeInterval

    companion object {
        private val instance = AppConfig()

        @JvmStatic
        fun getInstance(): AppConfig = instance
    }
}
