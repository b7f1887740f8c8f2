package logic.cache

import app.base2.BaseAppActivity as ActivityContext
import app.enums.DocumentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.Runnable

object CacheCreationLauncher {
    suspend fun launch(
        activityRef: ActivityContext,
        registryId: Long,
        targetType: DocumentType,
        showAds: Boolean,
        onComplete: Runnable,
        isEditMode: Boolean = false,
        mimeType: String = ""
    ) {
        // The whole task, including its repository lookups, runs on IO. showAds fills the task's
        // shouldDeleteSource parameter.
        withContext(Dispatchers.IO) {
            CacheCreationTask(
                activityRef,
                registryId,
                targetType,
                showAds,
                isEditMode,
                mimeType,
                onComplete
            ).run()
        }
    }

    /**
     * The erase screen's form: its pages were already written under the batch [batchId], so the
     * source is kept (no delete) and [source] tags where the launch came from.
     */
    suspend fun launch(
        activityRef: ActivityContext,
        registryId: Long,
        targetType: DocumentType,
        batchId: String,
        onComplete: Runnable,
        source: String = ""
    ) = launch(activityRef, registryId, targetType, false, onComplete, false, source)
}
