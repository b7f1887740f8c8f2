/*
 * Indexes the repo's internal folder by having the scanner gather files of the repo's types into a
 * list, which is inserted into the media file database. It returns the DAO's insert result, or
 * null when the repo gives no internal folder.
 */
package files.scan

import android.content.Context
import files.media.MediaFileModel
import files.media.MediaFileScanner
import zalrorio.scan.pdf.scanner.free.data.db.MediaFileDatabase

internal class LocalScanAction(
    private val repo: BaseMediaRepo,
    private val context: Context,
) {
    suspend operator fun invoke(): List<Long>? {
        val baseDir = repo.getInternalDir(context) ?: return null
        val types = repo.types
        val filesList = ArrayList<MediaFileModel>()
        MediaFileScanner.collectMatchingFiles(context, baseDir, types, filesList)
        val db = MediaFileDatabase.getInstance(context)
        return db.mediaFileDao().insertSuspend(filesList)
    }
}
