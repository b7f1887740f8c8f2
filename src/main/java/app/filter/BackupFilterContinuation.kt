/*
 * Updates the backup log model through CreateLogRepo on the IO dispatcher, handing it the
 * application context rather than the activity, and suspends until it is done.
 */
package app.filter

import app.cache.log.CreateLogRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity

suspend fun mayNeedBackupFilter(activity: FilterActivity) {
    val createLogRepo = CreateLogRepo.getInstance()
    val applicationContext = activity.applicationContext
    withContext(Dispatchers.IO) {
        createLogRepo.updateBackupLogModel(
            applicationContext
        )
    }
}
