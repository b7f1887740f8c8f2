package app.dratetro

import android.app.Activity
import java.io.File
import kotlinx.coroutines.CancellableContinuation
import zalrorio.scan.pdf.scanner.free.utils.resumeSafely

/**
 * Saves a converted [docx] under [baseName] beside the app's other Word files (the app's external
 * files folder), adding " (n)" while the name is taken, and resumes [cont] with the saved path,
 * or with "" when the copy failed.
 */
class SaveImageJob(
    private val activity: Activity,
    private val docx: File,
    private val baseName: String,
    private val cont: CancellableContinuation<String>
) {
    suspend fun start() {
        val path = try {
            val dir = activity.getExternalFilesDir(null) ?: activity.filesDir
            var target = File(dir, "$baseName.docx")
            var n = 1
            while (target.exists()) target = File(dir, "$baseName (${n++}).docx")
            docx.copyTo(target)
            docx.delete()
            target.absolutePath
        } catch (e: Exception) {
            ""
        }
        resumeSafely(cont, path)
    }
}
