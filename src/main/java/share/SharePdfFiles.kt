package share

import android.app.Activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.PDFFileModel
import java.io.File

/**
 * Shares reader documents from any thread: their files go to the system share sheet on the main
 * thread. [from] tells where the share started (1: the PDF reader).
 */
suspend fun sharePdfFiles(files: List<PDFFileModel>, activity: Activity, from: Int) = withContext(Dispatchers.Main) {
    ShareUtils.shareFiles(activity, ArrayList(files.map { File(it.filePath) }))
}
