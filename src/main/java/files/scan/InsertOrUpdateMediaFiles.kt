package files.scan

import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.data.db.MediaFileDatabase

/**
 * Internal utility to insert/update media files into DB.
 */
suspend fun insertOrUpdateMediaFiles(
    context: android.content.Context,
    files: ArrayList<MediaFileModel>,
): List<*> {
    // The whole list goes to one insertSuspend call, and its result is returned unchanged.
    return MediaFileDatabase.getInstance(context).mediaFileDao().insertSuspend(files)
}
