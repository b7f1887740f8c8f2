package app.files.adapter

import app.base2.BaseAppActivity
import app.compat.LoadingHelper
import files.media.MediaFileModel
import files.process.ProcessFileUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Shares the files picked in the files tab in one share sheet, then takes the loading cover away. */
suspend fun shareMultiFilesCoroutine(items: ArrayList<MediaFileModel>, activity: BaseAppActivity) {
    ProcessFileUtil.shareMultiFiles(activity, items)
    withContext(Dispatchers.Main) { LoadingHelper.hide(activity) }
}

/** Marks the picked files as shared now, as the files tab shows and orders them. */
suspend fun processFilesCoroutine(items: ArrayList<MediaFileModel>) {
    val now = System.currentTimeMillis()
    for (file in ArrayList(items)) {
        file.shared = 1
        file.sharedTimestamp = now
    }
}
