package app.ai.file

import app.share.SharePDFHelper
import app.share.saveSharedPicToPublicDirectory
import java.io.File

/**
 * After a picture share, keeps a copy of the shared images in the public Pictures folder, as
 * the PDF share does with its files.
 */
class CleanupJob(private val helper: SharePDFHelper, private val files: List<File>) {
    suspend fun run() {
        helper.saveSharedPicToPublicDirectory(files)
    }
}
