/*
 * Deletes the sign, sign-temp, filter and crop files at the paths from fileUtil, leaving the raw
 * file alone. Each delete runs only if the path exists, and a false return from delete is ignored.
 */
package app.ai.file

import ai.folder.AiFile
import android.content.Context
import java.io.File

class DeleteAllPicFileExceptRawCoroutine(
    private val fileUtil: AiFile,
    private val context: Context
) {

    suspend operator fun invoke() {
        File(fileUtil.getSignPath(context)).let {
            if (it.exists()) it.delete()
        }
        File(fileUtil.getSignTempPath(context)).let {
            if (it.exists()) it.delete()
        }
        File(fileUtil.getFilterPath(context)).let {
            if (it.exists()) it.delete()
        }
        File(fileUtil.getCropPath(context)).let {
            if (it.exists()) it.delete()
        }
    }


}
