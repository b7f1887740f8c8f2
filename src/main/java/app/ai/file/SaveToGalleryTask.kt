/*
 * Copies a file's best image into the shared Pictures collection and asks the media scanner to
 * index it. run builds a name from the file and document, normalises it, and inserts the image
 * with InsertFileTask on the IO dispatcher. When the insert yields no URI, run stops without
 * scanning.
 */
package app.ai.file

import ai.folder.AiDocument
import ai.folder.AiFile
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import app.share.BaseSubscriptionFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.utils.normalizeFileName
import share.InsertFileTask
import java.io.File

class SaveToGalleryTask(private val file: AiFile,
                        private val settings: AiDocument,
                        private val context : BaseSubscriptionFragment
                        ) {
    suspend fun run() {
        var environment: String = Environment.DIRECTORY_PICTURES
        var resultFileName = generateFileName(file, settings)
        val targetFolder = "ACE Scanner"
        // Only below Android Q is the normalised name checked by path against files already in the
        // public Pictures subfolder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            var imagesDir =
                Environment.getExternalStoragePublicDirectory(environment).toString() + File.separator + targetFolder

            resultFileName = uniqueFileName(imagesDir, normalizeFileName(resultFileName))

        }
        val fileApi = File(file.getBestImagePath(context))
        val ext = ".jpg"
        val mimeType = "image/jpg"
        var fileInsert = fileApi
        // Below Android Q the name is normalised before the uniqueness check too; normalising
        // again here leaves such a name as it is and cleans the dated name given for an empty one.
        resultFileName = normalizeFileName(resultFileName)
        val uri = withContext(Dispatchers.IO) {
            val i = InsertFileTask(
                null,
                activity = context,
                file = fileInsert,
                resultFileName + ext,
                mimeType,
                environment,
                targetFolder
            )

            i.run()
        }
        // Without a URI there is nothing to hand to the media scanner, so run returns early.
        if(uri == null) {
            return
        }
        val uris = listOf(uri)
        if (uris.isNotEmpty()) {
            MediaScannerConnection.scanFile(
                context, uris.toTypedArray(), null, null
            )
        }
    }
}
