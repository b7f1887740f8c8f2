/*
 * Gives callers a topics session only when the ad services extension supports it. Level 5 or
 * higher gets TopicsClient and level 4 gets LegacyTopicsClient. Lower levels, or Android before R
 * where the level counts as 0, make forContext return null. A session runs each getTopics call as
 * a coroutine on the main dispatcher and returns it as a ListenableFuture.
 */
package topics

import adservices.AdServicesInfo
import ads.topics.GetTopicsRequest2 as GetTopicsRequest
import ads.topics.LegacyTopicsClient
import ads.topics.TopicsBackend
import ads.topics.TopicsClient
import android.adservices.topics.TopicsManager
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import futures.asListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

abstract class TopicsProvider {
    companion object {
        @JvmStatic
        fun forContext(context: Context): TopicsSession? =
            sdkLevel4sLink.providePlatformBackend(context)
                ?.let { TopicsSession(it) }
    }

    private object sdkLevel4sLink {
        /**
         * TopicsManager is only requested after the extension level checks pass, which lint cannot
         * see, so its newer-API warning is suppressed.
         */
        @SuppressLint("NewApi")
        internal fun providePlatformBackend(context: Context): TopicsBackend? =
            when {
                sdkLevel(default = 0) >= 5 ->
                    TopicsClient(context.getSystemService(TopicsManager::class.java))
                sdkLevel(default = 0) == 4 ->
                    LegacyTopicsClient(context.getSystemService(TopicsManager::class.java))
                else -> null
            }

        // ad services extension level, only queried from Android R on
        private fun sdkLevel(default: Int): Int {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                AdServicesInfo.version()
            } else {
                default
            }
        }
    }

    class TopicsSession(private val impl: TopicsBackend): TopicsProvider() {
        fun getTopicsAsync(request: GetTopicsRequest) =
            CoroutineScope(Dispatchers.Main)
                .async { impl.getTopics(request) }
                .asListenableFuture()

    }
}
