/*
 * Binds a fixed key and ad unit id to FeedbackLogUploadTask; getAdUnitId returns adId whatever
 * context is passed.
 */
package ads.manager

import adsource.FeedbackLogUploadTask
import android.content.Context

class BannerAdEntry(
    val key: String,
    val adId: String
) : FeedbackLogUploadTask() {
    override fun getAdUnitId(context: Context): String = adId

    override fun adKey(): String = key
}
