/*
 * Deletes the file at fileUtil's crop path when it exists; the scope argument is unused and a
 * failed delete goes unreported.
 */
package app.ai.file

import ai.folder.AiFile
import android.content.Context
import java.io.File
import kotlinx.coroutines.CoroutineScope

class DeleteCropPicFileCoroutine(
    private val fileUtil: AiFile,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        File(fileUtil.getCropPath(context)).let {
            if (it.exists()) it.delete()
        }
    }


}
