package zalrorio.scan.pdf.scanner.free.feedback

import android.content.Context
import appsettings.RateHelper

/**
 * What the feedback banner and the ask's tool row go by: the banner's design, which is the
 * satisfaction ask's ("user_satisfaction_ask"), and whether the user has already rated the app.
 */
class OptionConfig private constructor(private val context: Context) {

    fun getStyle(): Int = RemoteConfig.getInstance(context).getAskType()

    fun hasRated(): Boolean = RateHelper.getInstance(context).hasRated()

    companion object {
        @JvmStatic
        fun getInstance(context: Context): OptionConfig = OptionConfig(context.applicationContext ?: context)
    }
}
