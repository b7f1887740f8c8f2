package zalrorio.scan.pdf.scanner.free.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.filedata.AppSettings

/**
 * Small helpers used by the shared dialogs, sheets and their click handlers.
 */

/** Columns of the document grid for this screen width: one per 180 dp, at least two. */
fun Activity.columnCount(): Int = maxOf(2, resources.configuration.screenWidthDp / 180)

/** True when the user granted access to selected photos only (Android 14 and later). */
fun Activity.isLimitedMode(): Boolean {
    if (Build.VERSION.SDK_INT < 34) return false
    val selected = checkSelfPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
    val full = checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES)
    return selected == PackageManager.PERMISSION_GRANTED && full != PackageManager.PERMISSION_GRANTED
}

/** Whether text recognition can run, as the app settings report it. */
fun isOcrAvailable(context: Context): Boolean = AppSettings.getInstance(context).isOcrAvailable(context)
