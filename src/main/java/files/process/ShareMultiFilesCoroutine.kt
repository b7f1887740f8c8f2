package files.process

import app.dialog2.BaseActivity
import app.share.ShareAppInfo
import files.media.MediaFileModel
import kotlinx.coroutines.CoroutineScope

/**
 * The work that shares several files from [activity] through [sharePdfFiles]; [from] tells where
 * the share started (1: the compress result, 8096: the tools' PDF share), and [callback] is the
 * app picked for it, if any.
 */
@Suppress("FunctionName", "UNUSED_PARAMETER")
fun ShareMultiFilesCoroutine(
    files: List<MediaFileModel>,
    activity: BaseActivity,
    from: Int,
    callback: ShareAppInfo?
): suspend CoroutineScope.() -> Unit = {
    activity.sharePdfFiles(files, callback)
}
