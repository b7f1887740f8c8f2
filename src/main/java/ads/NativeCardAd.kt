package ads

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdValue

/** A native ad shown as a card, under the ad unit [adUnitId]; what its impressions earn is logged. */
open class NativeCardAd(private val adUnitId: String) {

    fun getAdUnitId(context: Context): String = adUnitId

    /** Logs what one impression of [format] from [adUnitId] earned and which adapter served it. */
    fun logPaidEvent(context: Context, adValue: AdValue, adUnitId: String, adapterName: String?, format: String) {
        Log.i("NativeCardAd", "$format $adUnitId paid ${adValue.valueMicros} ${adValue.currencyCode} (precision ${adValue.precisionType}) via $adapterName")
    }
}
