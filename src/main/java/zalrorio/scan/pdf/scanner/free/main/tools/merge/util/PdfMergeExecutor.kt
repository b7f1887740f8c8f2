package zalrorio.scan.pdf.scanner.free.main.tools.merge.util

import kotlinx.coroutines.suspendCancellableCoroutine
import lib.zj.pdfeditor.ZjPDFCore
import zalrorio.scan.pdf.scanner.free.utils.resumeSafely

/**
 * 合并 PDF 文件。
 */
suspend fun mergePdfFiles(
    outputPath: String,
    inputPaths: List<String>,
    passwords: List<String>
): Boolean = suspendCancellableCoroutine { cont ->
    try {
        // MergeEventListener resumes the continuation; if mergePdf throws, the result is false
        // instead.
        ZjPDFCore.mergePdf(
            outputPath,
            inputPaths.toTypedArray(),
            null,
            passwords.toTypedArray(),
            MergeEventListener(cont)
        )
    } catch (e: Exception) {
        e.printStackTrace()
        cont.resumeSafely(false)
    }
}
