/*
 * Renames a media file within its folder and returns a model for the new file, or null when the
 * file is missing, has no parent or the rename fails. The disk file and the model each draw a
 * timestamp from the shared monotonic clock. The database row is then updated by its old path, and
 * both paths go to the media scanner.
 */
package files.scan

import app.bridge2.ErrorLogger
import app.pack.MonotonicClock
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.data.db.MediaFileDatabase
import java.io.File

/**
 * Renames a media file on disk and updates the database.
 */
suspend fun renameMediaFile(
    mediaFile: MediaFileModel,
    activity: android.app.Activity,
    newName: String,
): MediaFileModel? {
    // Captured before anything changes, since the database update and the media scan still need
    // the old path.
    val oldPath = mediaFile.filePath
    val sourceFile = mediaFile.getFile()
    val parentDir = sourceFile.parentFile

    if (sourceFile.exists() && parentDir != null) {
        val newFile = File(parentDir, newName)
        val renamed = sourceFile.renameTo(newFile)
        if (renamed) {
            val targetFile = mediaFile.getFile().parentFile ?: return null
            val newFileObj = File(targetFile, newName)
            // Timestamps never repeat: each one is later than the previous one handed out
            var lastModified = System.currentTimeMillis()
            val previousTimestamp = MonotonicClock.lastTimestamp
            if (lastModified > previousTimestamp) {
                MonotonicClock.lastTimestamp = lastModified
            } else {
                lastModified = previousTimestamp + 1L
                MonotonicClock.lastTimestamp = lastModified
            }
            newFileObj.setLastModified(lastModified)

            val updatedModel = MediaFileModel.Factory.fromFile(newFileObj)
            updatedModel.fileName = newFileObj.name
            updatedModel.filePath = newFileObj.path
            // A second clock draw makes the model's time strictly later than the file's, e.g. a
            // clock reading 1000 twice gives 1000 then 1001.
            var modifiedTimestamp = System.currentTimeMillis()
            val lastTimestamp = MonotonicClock.lastTimestamp
            if (modifiedTimestamp > lastTimestamp) {
                MonotonicClock.lastTimestamp = modifiedTimestamp
            } else {
                modifiedTimestamp = lastTimestamp + 1L
                MonotonicClock.lastTimestamp = modifiedTimestamp
            }
            updatedModel.modifiedTimestamp = modifiedTimestamp
            updatedModel.createTimestamp = mediaFile.createTimestamp
            updatedModel.lastScanTimestamp = mediaFile.lastScanTimestamp

            try {
                MediaFileDatabase.getInstance(activity).mediaFileDao()
                    .updateScanTime(newName, updatedModel.filePath, oldPath, updatedModel.modifiedTimestamp)

                val scanPaths = listOf(oldPath, updatedModel.filePath)
                if (scanPaths.isNotEmpty()) {
                    android.media.MediaScannerConnection.scanFile(activity, scanPaths.toTypedArray(), null, null)
                }
                return updatedModel
            } catch (e: Exception) {
                ErrorLogger.log("pfdrrpfei", e)
                return updatedModel
            }
        }
    }
    return null
}
