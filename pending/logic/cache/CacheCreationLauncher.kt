package logic.cache

import base.ActivityContext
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
}
