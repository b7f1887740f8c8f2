package defaults

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File

/**
 * Finds which app opens a file by default.
 */
object DefaultAppResolver {
    /** A view intent for [file], typed by its extension. */
    @JvmStatic
    fun buildViewIntent(file: File): Intent {
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        return Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type)
    }

    /** The package of the default app for [intent], or null when the user has not chosen one. */
    @JvmStatic
    fun getDefaultPackage(context: Context, intent: Intent): String? {
        val info = context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) ?: return null
        val pkg = info.activityInfo?.packageName ?: return null
        return if (pkg == "android") null else pkg
    }
}
