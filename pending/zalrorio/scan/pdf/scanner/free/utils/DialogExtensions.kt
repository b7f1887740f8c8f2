package zalrorio.scan.pdf.scanner.free.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.filedata.AppSettings

/**
 * Small helpers used by the shared dialogs, sheets and their click handlers.
 */

/** Columns of the document grid for this screen width: one per 180 dp, at least two. */
fun Activity.columnCount(): Int = maxOf(2, resources.configuration.screenWidthDp / 180)

/** Adapter position of the item at the centre of [recyclerView], else the first visible one, else 0. */
fun GridLayoutManager.getItemPosition(recyclerView: RecyclerView): Int {
    val center = recyclerView.findChildViewUnder(recyclerView.width / 2f, recyclerView.height / 2f)
    if (center != null) {
        val position = getPosition(center)
        if (position != RecyclerView.NO_POSITION) return position
    }
    return maxOf(0, findFirstVisibleItemPosition())
}

/** True when the user granted access to selected photos only (Android 14 and later). */
fun Activity.isLimitedMode(): Boolean {
    if (Build.VERSION.SDK_INT < 34) return false
    val selected = checkSelfPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
    val full = checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES)
    return selected == PackageManager.PERMISSION_GRANTED && full != PackageManager.PERMISSION_GRANTED
}

/** Whether text recognition can run, as the app settings report it. */
fun isOcrAvailable(context: Context): Boolean = AppSettings.getInstance(context).isOcrAvailable(context)

/** True when [context] lays out right to left. */
fun isRtlLayout(context: Context): Boolean =
    context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

/** Shows [text], shortened with an ellipsis in the middle so that it fits [width] pixels. */
fun TextView.setTextWithWidth(text: String, width: Float) {
    this.text = TextUtils.ellipsize(text, paint, maxOf(0f, width), TextUtils.TruncateAt.MIDDLE)
}
