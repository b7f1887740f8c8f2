/*
 * Blocking copy of a URI's content into a new .jpg under filesDir/feedback_photos, named from the
 * current time and a random number below 10000. It returns that file, or null when the resolver
 * gives no stream; nothing is written then.
 */
package app.ui.dispatch

import android.net.Uri
import app.misc.MiscUtils
import java.io.File
import java.io.FileOutputStream

class CopyUriCoroutine(
    private val activity: BaseFeedbackActivity,
    private val uri: Uri,
) {
    operator fun invoke(): File? {
        val dir = File(activity.filesDir, "feedback_photos")
        dir.mkdirs()

        val dst = File(dir, "feedback_${System.currentTimeMillis()}_${(Math.random() * 10000).toInt()}.jpg")
        val input = activity.contentResolver.openInputStream(uri) ?: return null
        input.use {
            FileOutputStream(dst).use { out ->
                MiscUtils.copyStream(it, out)
            }
        }
        return dst
    }
}
