/*
 * Collects files of the repository's types from its scan folder and inserts them, returning the
 * insert result; with no scan folder, nothing is inserted and null is returned.
 */
package files.scan

import files.media.MediaFileModel
import files.media.MediaFileScanner
import zalrorio.scan.pdf.scanner.free.data.db.MediaFileDatabase

suspend fun scanExternalSelfMediaFiles(
    baseMediaRepo: BaseMediaRepo,
    context: android.content.Context,
): List<*>? {
    val scanFolder = baseMediaRepo.getScanFolder(context)
    if (scanFolder != null) {
        val types = baseMediaRepo.types
        val list = ArrayList<MediaFileModel>()
        MediaFileScanner.collectMatchingFiles(context, scanFolder, types, list)
        return MediaFileDatabase.getInstance(context).mediaFileDao().insertSuspend(list)
    }
    return null
}
