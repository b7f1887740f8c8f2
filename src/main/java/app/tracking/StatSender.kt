package app.tracking

import android.content.Context
import android.util.Log

/**
 * Sends due stats of an ad. Ads never fill in this build, so there is no ad server to send to:
 * the stats are logged.
 */
class StatSender {
    fun send(stats: List<Any>, extra: Map<String, String>?, source: String?, kind: Int, context: Context) {
        Log.d("StatSender", "${stats.size} stats of $source (kind $kind)")
    }

    companion object {
        @JvmField
        val instance = StatSender()
    }
}
