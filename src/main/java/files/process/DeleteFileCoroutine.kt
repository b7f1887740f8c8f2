/*
 * Deletes each given media file from disk, then removes its database row and records its path in
 * the session, calling the optional callback on the main thread before and after the loop. If the
 * disk delete fails, the file is skipped with no database change. A database error is logged and
 * the loop goes on. Returns true once the loop ends, or false if anything else throws.
 */
package files.process

import android.app.Activity
import app.bridge2.ErrorLogger
import files.media.MediaFileModel
import files.scan.DeleteSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.data.db.MediaFileDatabase

suspend fun deleteFileCoroutine(files: List<MediaFileModel>, activity: Activity, session: files.scan.DeleteSession, callback: files.process.ProcessFileUtil.ProcessCallback?): Boolean {
    try {
        val digiFile = kotlin.collections.ArrayList(files)
        withContext(Dispatchers.Main) {
            callback?.onStart()
        }
        for (mediaFile in digiFile) {
            val file = mediaFile.getFile()
            // a file that is already gone counts as deleted
            if (file.exists() && !file.delete()) continue
            try {
                MediaFileDatabase.getInstance(session.context).mediaFileDao()
                    .deleteByPathAndName(mediaFile.fileType, mediaFile.fileName, mediaFile.filePath)
                // The path is recorded only after the row delete returns, so a file whose row
                // removal threw is gone from disk but absent from deletedPaths.
                session.deletedPaths.add(mediaFile.filePath)
            } catch (e: Exception) {
                ErrorLogger.log("pfdrdpf", e)
            }
        }
        withContext(Dispatchers.Main) {
            callback?.onComplete()
        }
        return true
    } catch (e: Throwable) {
        ErrorLogger.log("pfdfuda", e)
        return false
    }
}
