/*
 * Deletes the files at the paths from getAiFilterPath, getHandwritingPath and getRmWatermarkPath
 * in that order, each only if it exists. A delete that returns false does not stop the later ones.
 */
package app.ai.file

import ai.folder.AiFile
import android.content.Context
import java.io.File
import kotlinx.coroutines.CoroutineScope

class DeleteNetFilterPicFileCoroutine(
    private val fileUtil: AiFile,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        File(fileUtil.getAiFilterPath(context)).let {
            if (it.exists()) it.delete()
        }
        File(fileUtil.getHandwritingPath(context)).let {
            if (it.exists()) it.delete()
        }
        File(fileUtil.getRmWatermarkPath(context)).let {
            if (it.exists()) it.delete()
        }
    }


}
