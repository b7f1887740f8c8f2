/*
 * By kind, either reports a document's scanned files through AiDocReporter or opens the watermark
 * pages screen for one page. The second argument is a file list for kind 0 and a single AiFile
 * otherwise.
 */
package app.share

import ai.folder.AiDocument
import ai.folder.AiFile
import android.content.Intent
import app.analytics2.AiDocReporter
import zalrorio.scan.pdf.scanner.free.logic.file.ViewFileActivity
import zalrorio.scan.pdf.scanner.free.logic.mark.WatermarkPagesActivity

class DispatchFunction2(val target: Any, val kind: Int) : (AiDocument, Any?) -> Unit {
    override fun invoke(p1: AiDocument, p2: Any?) {
        when (kind) {
            0 -> AiDocReporter.reportScanFiles(
                (target as SharePDFHelper).activity, p1, p2 as List<AiFile>, false
            )
            else -> {
                val aiFile = p2 as AiFile
                val documentId = p1.documentId
                val fileId = aiFile.id
                val activity = target as ViewFileActivity
                val openFrom = activity.openFrom
                val intent = Intent(activity, WatermarkPagesActivity::class.java)
                // Carries document id under b, file id under c, a fixed 2 under a and openFrom
                // under w; request code 34 returns the result to ViewFileActivity.
                intent.putExtra("b", documentId)
                intent.putExtra("c", fileId)
                intent.putExtra("a", 2)
                intent.putExtra("w", openFrom)
                activity.startActivityForResult(intent, 34)
            }
        }
    }
}
