package app.share

import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import org.json.JSONObject

/**
 * One app that can receive a share: the package and activity that the share intent names, with
 * the label and icon that the share lists show. Only the package and activity are stored in the
 * recent-share list.
 */
class ShareAppInfo(
    val packageName: String,
    val className: String,
    val label: CharSequence = "",
    val icon: Drawable? = null
) {
    /** The receiving activity: the same as [className]. */
    val activityName: String
        get() = className

    fun toJson(): JSONObject =
        JSONObject().put("packageName", packageName).put("className", className)

    /** Reads an entry written by [toJson]. */
    object ShareAppInfoParser {
        fun parse(json: JSONObject): ShareAppInfo =
            ShareAppInfo(json.optString("packageName"), json.optString("className"))
    }

    companion object {
        fun fromResolveInfo(packageManager: PackageManager, info: ResolveInfo): ShareAppInfo =
            ShareAppInfo(
                info.activityInfo.packageName,
                info.activityInfo.name,
                info.loadLabel(packageManager),
                info.loadIcon(packageManager)
            )
    }
}
