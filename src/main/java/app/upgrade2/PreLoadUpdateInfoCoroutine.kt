/*
 * Runs preLoadUpdate on the IO dispatcher, passing the frequency as decimal text, and returns when
 * it finishes.
 */
package app.upgrade2

import app.context.AppContextWrapper
import app.upgrade.info.preLoadUpdate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun preLoadUpdateInfo(
    context: AppContextWrapper,
    frequency: Int,
) {
    withContext(Dispatchers.IO) {
        preLoadUpdate(context,frequency.toString())
    }
}
