package appsettings

import android.content.Context
import app.iap.PurchaseUtils
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig

/**
 * The settings screen's view of the remote settings: whether the rate entry shows, the products
 * that remove ads, and the A/B test groups the remote settings assigned ("" until assigned).
 */
class AppConfig private constructor() {
    var abTestGroup1: String = ""
    var abTestGroup2: String = ""
    var abTestGroup3: String = ""

    /** "1" lets the share-limit page offer the free trial ("" until the remote settings say). */
    @JvmField
    var freeTrialFlag: String = ""

    fun isRateEnabled(): Boolean = RemoteConfig.getInstance().showRateSetting == "1"

    /** The subscription products; owning any of them removes the ads. */
    fun getProductIds(context: Context): List<String> = (1..3).map { PurchaseUtils.typeCode(it) }

    companion object {
        private val instance = AppConfig()

        @JvmStatic
        fun getInstance(): AppConfig = instance
    }
}
