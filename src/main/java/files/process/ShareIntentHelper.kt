package files.process

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import app.share.ShareAppInfo
import files.media.MediaFileModel
import java.io.File

/** Builds and starts the share intents of the file lists. */
object ShareIntentHelper {

    /** Where shared copies (such as watermarked PDFs) are written; null when it can't be made. */
    fun getShareDir(context: Context): File? {
        val dir = File(context.cacheDir, "share")
        return if (dir.exists() || dir.mkdirs()) dir else null
    }

    /**
     * Shares [uris] (the content URIs of [files]) with [message]: straight to [app] when one is
     * given, else through the system chooser, which leaves out this app's own [ownComponents].
     * [shareType] tells where the share started.
     */
    @Suppress("UNUSED_PARAMETER")
    fun startShareIntent(
        activity: Activity,
        files: ArrayList<File>,
        uris: ArrayList<Uri>,
        message: String,
        app: ShareAppInfo?,
        mimeType: String,
        shareType: Int,
        ownComponents: ArrayList<ComponentName>
    ) {
        val intent = buildIntent(uris, mimeType).putExtra(Intent.EXTRA_TEXT, message)
        if (app != null) {
            activity.startActivity(intent.setClassName(app.packageName, app.className))
        } else {
            val chooser = Intent.createChooser(intent, null)
                .putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, ownComponents.toTypedArray())
            activity.startActivity(chooser)
        }
    }

    /** The direct share: the same as [startShareIntent]. */
    fun shareFiles(
        activity: Activity,
        files: ArrayList<File>,
        uris: ArrayList<Uri>,
        message: String,
        app: ShareAppInfo?,
        mimeType: String,
        shareType: Int,
        ownComponents: ArrayList<ComponentName>
    ) = startShareIntent(activity, files, uris, message, app, mimeType, shareType, ownComponents)

    /** Shares [uris] to [app], or through the system chooser when it is null. */
    fun shareToApp(activity: Activity, uris: ArrayList<Uri>, app: ShareAppInfo?) {
        val intent = buildIntent(uris, "*/*")
        if (app != null) {
            activity.startActivity(intent.setClassName(app.packageName, app.className))
        } else {
            activity.startActivity(Intent.createChooser(intent, null))
        }
    }

    /**
     * The in-app share sheet: lists [shareApps] under the title of [titleAndMime]; the app picked
     * gets [fileList] with [shareMsg].
     */
    @Suppress("UNUSED_PARAMETER")
    fun showShareSheet(
        activity: Activity,
        titleAndMime: Pair<String, String>,
        shareApps: List<ShareAppInfo>,
        fileList: List<MediaFileModel>,
        shareMsg: String,
        shareType: Int,
        filesByType: Map<Int, List<MediaFileModel>>,
        hasPdfWithoutPassword: Boolean
    ) {
        val files = ArrayList(fileList.map { it.getFile() })
        val uris = ArrayList(files.map {
            FileProvider.getUriForFile(activity, activity.applicationInfo.packageName + ".provider", it)
        })
        AlertDialog.Builder(activity)
            .setTitle(titleAndMime.first)
            .setItems(shareApps.map { it.label }.toTypedArray()) { _, which ->
                startShareIntent(activity, files, uris, shareMsg, shareApps[which], titleAndMime.second, shareType, ArrayList())
            }
            .show()
    }

    private fun buildIntent(uris: ArrayList<Uri>, mimeType: String): Intent {
        val intent = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        return intent.setType(mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
