/*
 * Deletes the sign, sign-temp and old sign-temp files when present, then calls
 * fileUtil.removeSayExtra(). That call runs even if a delete returned false, because the Boolean
 * results are ignored.
 */
package app.ai.file

import ai.folder.AiFile
import android.content.Context
import java.io.File
import kotlinx.coroutines.CoroutineScope

class DeleteSignPicFileCoroutine(
    private val fileUtil: AiFile,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        File(fileUtil.getSignPath(context)).let {
            if (it.exists()) it.delete()
        }
        File(fileUtil.getSignTempPath(context)).let {
            if (it.exists()) it.delete()
        }
        File(fileUtil.getSignTempOldPath(context)).let {
            if (it.exists()) it.delete()
        }
        fileUtil.removeSayExtra()
    }


}
