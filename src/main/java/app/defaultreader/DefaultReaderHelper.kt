/*
 * Maps a media file to a numeric type code and builds a VIEW intent for a sample content URI of
 * that type. It then asks the package manager which app would handle that intent, to learn whether
 * a default reader is set. The resolved package decides what the popup offers, and whether a
 * launch opens the default app's settings page or the app chooser. The object keeps the last
 * sample URI and type in shared mutable fields. Every buildSampleIntent call overwrites them,
 * including the calls made inside the resolve methods.
 */
package app.defaultreader

import android.content.ActivityNotFoundException
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import app.base2.BaseAppActivity
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.utils.getFileExtension
import java.util.Locale

object DefaultReaderHelper {

    var sampleUri: Uri? = null
    var sampleType: Int = 0


    fun openAppSettingsIntent(activity: BaseAppActivity, mediaFileModel: MediaFileModel): Intent? {
        val intent = Intent()
        val pm = activity.packageManager
        val fileTypeCode = getFileTypeCode(mediaFileModel)
        val resolveInfo = pm.resolveActivity(
            buildSampleIntent(fileTypeCode), PackageManager.MATCH_DEFAULT_ONLY
        )
        val packageName = resolveInfo?.activityInfo?.packageName
        // A result owned by "android" means the system chooser would open, so there is no default
        // app whose settings could be shown. Callers then fall back to the sample intent.
        if ("android" == packageName) {
            return null
        }
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val pkg = resolveInfo?.activityInfo?.applicationInfo?.packageName
        intent.data = Uri.fromParts("package", pkg, null)
        return intent
    }

    /**
     * The checks run in order and the first true one wins, so a device where a default can be set
     * reports "set" even if it also matches the manufacturer check.
     */
    fun getVendorStatus(): String = when {
        RomUtils.isDefaultSettingPossible() -> "set"
        "xiaomi".equals(RomUtils.manufacturer, true) -> "clear"
        RomUtils.isOpenSettingsNeeded() -> "open"
        else -> "other"
    }

    fun getFileTypeCode(mediaFileModel: MediaFileModel): Int {
        // The extension is lowercased and stripped of a leading dot, so the comparisons below
        // match either form. For example, "Report.DOCX" accepted by isWord() gives "docx" and code
        // 3, while a Word file named "x.rtf" gives 0.
        val ext = getFileExtension(mediaFileModel.fileName).lowercase().removePrefix(".")
        return when {
            mediaFileModel.isPdf() -> 1
            mediaFileModel.isWord() -> when {
                ext == "doc" -> 2
                ext == "docx" -> 3
                else -> 0
            }
            mediaFileModel.isSpreadsheet() -> when {
                ext == "xls" -> 4
                ext == "xlsx" -> 5
                else -> 0
            }
            mediaFileModel.isPresentation() -> when {
                ext == "ppt" -> 6
                ext == "pptx" -> 7
                else -> 0
            }
            else -> 0
        }
    }

    fun buildSampleIntent(type: Int): Intent {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        val builder = Uri.parse("content://com.stepintothekitchen.defaultapps").buildUpon()

        // Codes outside 1..7, including 0, give an empty path segment here and an empty MIME type
        // below.
        val fileName = when (type) {
            1 -> "sample.pdf"
            2 -> "sample.doc"
            3 -> "sample.docx"
            4 -> "sample.xls"
            5 -> "sample.xlsx"
            6 -> "sample.ppt"
            7 -> "sample.pptx"
            else -> ""
        }

        val uri = builder.appendPath(fileName).build()
        sampleUri = uri
        sampleType = type

        val mimeType = when (type) {
            1 -> "application/pdf"
            2 -> "application/msword"
            3 -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            4 -> "application/vnd.ms-excel"
            5 -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            6 -> "application/vnd.ms-powerpoint"
            7 -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
            else -> ""
        }

        intent.setDataAndType(uri, mimeType)
        intent.putExtra("android.intent.extra.STREAM", uri)
        intent.putExtra("set_default_reader", true)
        intent.flags = 2
        return intent
    }

    fun resolveDefaultPackage(contextWrapper: ContextWrapper, type: Int): String? {
        try {
            val pm = contextWrapper.packageManager
            val intent = buildSampleIntent(type)
            val resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)

            val pkg = resolveInfo?.activityInfo?.packageName ?: return null
            // The packages listed here are system resolver or chooser screens, which answer when
            // no app is the default, so they count as no default. Any exception also gives null.
            return if (pkg != "android" && pkg != "com.huawei.android.internal.app" &&
                pkg != "com.android.intentresolver" && pkg != "com.hihonoz.android.inteznal.app") pkg else null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    fun resolveDefaultPackageFor(contextWrapper: ContextWrapper, mediaFileModel: MediaFileModel): String? {
        return resolveDefaultPackage(contextWrapper, getFileTypeCode(mediaFileModel))
    }

    /**
     * Opens the system screen where this file type's default reader is chosen: the settings page
     * of the app that is the default now, so its default can be cleared, or else the app chooser
     * for a sample file of the type, where "Always" makes the picked app the default. fileName is
     * the caller's lowercased name of the file.
     */
    fun launchSetDialog(activity: BaseAppActivity, fileName: String?, mediaFileModel: MediaFileModel?) {
        val model = mediaFileModel ?: return
        val current = resolveDefaultPackageFor(activity, model)
        // Settings open only when some other app is the default. If that intent is null, if no app
        // is the default, or if this app is, the sample intent opens the chooser instead.
        val settings = if (current != null && current != activity.packageName) openAppSettingsIntent(activity, model) else null
        try {
            activity.startActivity(settings ?: buildSampleIntent(getFileTypeCode(model)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns a 500 ms delay only when the brand contains the matched text and the SDK level is
     * below 31. Every other device gets 0.
     */
    fun getRedmiDelayMillis(): Long {
        return if (RomUtils.brand.lowercase(Locale.getDefault()).contains("redmi") &&
            Build.VERSION.SDK_INT < 31) 500L else 0L
    }
}
