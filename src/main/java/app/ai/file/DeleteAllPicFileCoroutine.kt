package app.ai.file

import ai.folder.AiFile
import android.content.Context
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Removes the sign, filter, crop and raw files, then rebuilds the AI file cache. The sign temp
 * file is left in place.
 */
class DeleteAllPicFileCoroutine(
    private val fileUtil: AiFile,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        File(fileUtil.getSignPath(context)).let {
            // A false return from delete is ignored, so an undeletable file stays and the
            // remaining steps still run.
            if (it.exists()) it.delete()
        }
        File(fileUtil.getFilterPath(context)).let {
            if (it.exists()) it.delete()
        }
        File(fileUtil.getCropPath(context)).let {
            if (it.exists()) it.delete()
        }
        File(fileUtil.getRawPath(context)).let {
            if (it.exists()) it.delete()
        }
        // Runs only after all four deletions have been attempted; a rebuild failure reaches the
        // caller, since this class has no catch.
        fileUtil.rebuildAiFileCache(context)
    }


}
