/*
 * Suspends until storage permission is settled, either at once when PermissionUtils reports it
 * held or when PermissionCheckBlock resumes the continuation. A denial ends the call with no
 * effect.
 */
package app.action

import android.content.Intent
import app.compat.PermissionUtils
import request.PermissionCheckBlock
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.main.tools.compress.PDFCompressingActivity
import zalrorio.scan.pdf.scanner.free.main.tools.compress.ToolsCompressPDFActivity
import zalrorio.scan.pdf.scanner.free.utils.safeResume

// Waits for storage permission, then opens the compressing screen for the selected files.
suspend fun ToolsCompressPDFActivity.checkPermission(pdfList: ArrayList<PdfCompressModel>) {
    val granted = suspendCancellableCoroutine<Boolean> { cont ->
        if (PermissionUtils.hasPermission(this@checkPermission)) {
            cont.safeResume(true)
        } else {
            // The request runs as a separate coroutine on the main dispatcher, and the outer call
            // stays suspended until cont is resumed or cancelled.
            this@checkPermission.launch(
                Dispatchers.Main,
                block = { PermissionCheckBlock(null, this@checkPermission, cont).run() }
            )
        }
    }
    if (granted) {
        withContext(Dispatchers.Main) {
            val intent = Intent(this@checkPermission, PDFCompressingActivity::class.java)
            intent.putStringArrayListExtra(
                "request_extra_pdf_list",
                ArrayList(pdfList.map { DocumentView.getUri(it).toString() })
            )
            // 4081 is the request code that the returned result carries.
            this@checkPermission.startActivityForResult(intent, 4081)
        }
    }
}
