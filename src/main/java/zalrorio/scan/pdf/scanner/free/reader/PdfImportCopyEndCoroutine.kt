/*
 * Adds an imported PDF to the file store, then sets filesChanged so the shared state reports a
 * changed file list.
 */
package zalrorio.scan.pdf.scanner.free.reader

import model.PdfFile
import storage.FileStorage as PdfFileRepository
import state.FileChangeState

internal class PdfImportCopyEndCoroutine(
    private val activity: PDFReadeActivity,
    private val file: PdfFile,
) {
    suspend fun run() {
        PdfFileRepository.getInstance(activity).addFile(activity, file)

        FileChangeState.getInstance().let {
            it.filesChanged = true
        }
    }
}
