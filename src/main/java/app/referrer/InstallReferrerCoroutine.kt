package app.referrer

import android.content.Context
import app.logging.Logger2
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches the app link data of an install that came with a referrer source, caches it (start-up
 * reads it back as a user property) and sends its attribution. [completion] is not used.
 */
class InstallReferrerCoroutine(
    val context: Context,
    val completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val utils = ReferrerState.utils.value
        val link = utils.fetchAppLinkData(context)
        if (!link.isNullOrEmpty()) {
            ReferrerState.editor(context).putString(Logger2.decode("", ""), link).apply()
            utils.sendAttribution(3, link, 2)
        }
    }
}
