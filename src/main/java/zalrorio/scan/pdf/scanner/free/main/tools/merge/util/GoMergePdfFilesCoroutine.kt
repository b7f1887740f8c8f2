package zalrorio.scan.pdf.scanner.free.main.tools.merge.util

import app.base2.BaseAppActivity
import files.media.MediaFileModel
import kotlinx.coroutines.CoroutineScope

/**
 * Runs [goMergePDFFiles] for [pdfFiles] in the scope it is started in: the files are checked and,
 * when all pass, the merge's sort screen opens with them.
 */
class GoMergePdfFilesCoroutine(
    private val activity: BaseAppActivity,
    private val pdfFiles: List<MediaFileModel>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        scope.goMergePDFFiles(activity, pdfFiles)
    }
}
