package zalrorio.scan.pdf.scanner.free.utils.remote

import android.content.Context
import zalrorio.scan.pdf.scanner.free.config.AppConfig
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig

/**
 * The remote config as the ad helpers reach it: [getInstance] loads the values (once) and hands
 * the back-to-app ad switch to [AppConfig].
 */
class RemoteConfigHelper private constructor(val config: RemoteConfig) {
    companion object {
        @JvmStatic
        fun getInstance(context: Context): RemoteConfigHelper {
            val config = RemoteConfig.getInstance(context)
            AppConfig.getInstance().backAdSwitch = config.showOpenAd
            return RemoteConfigHelper(config)
        }
    }
}
