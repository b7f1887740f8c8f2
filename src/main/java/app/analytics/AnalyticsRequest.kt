package app.analytics

import android.content.Context
import iaplog.IapLog
import kotlinx.coroutines.CoroutineScope

/**
 * Writes one line about a purchase step or an analytics event to the app's log ([IapLog]), when
 * called or when launched as a coroutine block.
 */
class AnalyticsRequest(
    val application: Context,
    val message: String
) : suspend (CoroutineScope) -> Unit {
    fun call() {
        IapLog.write(application, message)
    }

    override suspend fun invoke(scope: CoroutineScope) = call()
}
