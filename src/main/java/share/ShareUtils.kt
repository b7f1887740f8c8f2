/*
 * Each share builds a send intent, wraps it in a chooser and starts it through start().
 */
package share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File

/**
 * Opens the system share sheet for a text or for files. Files are handed over as content uris of
 * the app's FileProvider (authority: package name + ".provider").
 */
object ShareUtils {

    fun shareText(context: Context, subject: String, title: String, text: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, text)
        }
        start(context, Intent.createChooser(intent, title))
    }

    fun shareFiles(activity: Activity, files: ArrayList<File>) {
        // An empty list returns before files[0] is read, and no chooser opens.
        if (files.isEmpty()) return
        val authority = activity.packageName + ".provider"
        // getUriForFile throws when a file lies outside the provider's configured paths.
        val uris = ArrayList<Uri>(files.map { FileProvider.getUriForFile(activity, authority, it) })
        val intent = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).apply {
                type = mimeTypeOf(files[0])
                putExtra(Intent.EXTRA_STREAM, uris[0])
                putExtra(Intent.EXTRA_SUBJECT, files[0].name)
            }
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                type = "*/*"
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            }
        }
        // Lets the chosen app read the content uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        start(activity, Intent.createChooser(intent, "Share"))
    }

    private fun mimeTypeOf(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"

    private fun start(context: Context, chooser: Intent) {
        // A non-activity context needs NEW_TASK to start an activity.
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
