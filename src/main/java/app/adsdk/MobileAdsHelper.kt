package app.adsdk

import android.content.Context
import com.google.android.gms.ads.MobileAds

/** Starts the mobile ads SDK once per process, before the first ad request. */
object MobileAdsHelper {
    @Volatile
    private var started = false

    @JvmStatic
    fun init(context: Context) {
        if (started) return
        started = true
        MobileAds.initialize(context.applicationContext) { }
    }
}
