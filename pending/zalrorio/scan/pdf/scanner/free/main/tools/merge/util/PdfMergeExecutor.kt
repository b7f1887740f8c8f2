package zalrorio.scan.pdf.scanner.free.main.tools.merge.util

import kotlinx.coroutines.suspendCancellableCoroutine
import lib.zj.pdfeditor.ZjPDFCore
import zalrorio.scan.pdf.scanner.free.utils.resumeSafely

/**
 * 合并 PDF 文件。
 */
suspend fun mergePDFFiles(
    outputPath: String,
    inputPaths: ArrayList<String>,
    passwords: ArrayList<String>
): Boolean = suspendCancellableCoroutine { cont ->
    try {
        // MergePdfFilesCallback resumes the continuation; if mergePdf throws, the result is false
        // instead.
        ZjPDFCore.mergePdf(
            outputPath,
            inputPaths.toTypedArray(),
            null,
            passwords.toTypedArray(),
            MergePdfFilesCallback(cont)
        )
    } catch (e: Exception) {
        e.printStackTrace()
        cont.resumeSafely(false)
    }
}
