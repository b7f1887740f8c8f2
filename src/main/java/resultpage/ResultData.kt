package resultpage

import android.content.Context
import java.io.File

/** What a result page shows after a task: the document's name and path, the page's style and its button's action. */
data class ResultData(val name: String, val path: String, val style: String?, val action: String?)

/**
 * The last document a task saved (the newest PDF in the app's files folder), for the result page
 * of app version [version]; null when there is none. Style and action are left to the page.
 */
fun loadResultData(context: Context, version: String): ResultData? {
    val newest = context.filesDir.walkTopDown()
        .filter { it.isFile && it.extension.equals("pdf", true) }
        .maxByOrNull(File::lastModified) ?: return null
    return ResultData(newest.nameWithoutExtension, newest.absolutePath, null, null)
}
