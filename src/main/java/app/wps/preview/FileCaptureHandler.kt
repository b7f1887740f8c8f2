/*
 * A two-argument callback whose type picks one of two flows, each casting activity to a different
 * subclass. Type 0 reads a Boolean from p2 and ignores p1. Only when that Boolean is true and the
 * preview's page controller is editing does it restore the preview's list view. Any other type
 * opens CaptureActivity from a ViewFileActivity for the given document and file. It always returns
 * Unit.
 */
package app.wps.preview

import android.content.Intent
import ai.folder.AiDocument
import ai.folder.AiFile
import app.base2.BaseAppActivity
import app.enums.DocumentType
import app.ai.AiDocumentStore
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity
import zalrorio.scan.pdf.scanner.free.logic.file.ViewFileActivity
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity

class FileCaptureHandler (
    val activity: BaseAppActivity,
    // 0: restore the page view after a save, otherwise: retake a page of a document
    val type: Int
)  : (Any, Any) -> Any{
    override fun invoke(p1: Any, p2: Any): Any {
        when(type){
            0 ->{
                val a1 = p2 as Boolean
                // The cast to the preview activity happens only when p2 is true, so a false result
                // never touches activity.
                if (a1) {
                    val previewActivity = activity as WPSPreviewDrateTroActivity
                    val controller = previewActivity.pageController
                    if (controller != null && controller.isEditing()) {
                        BaseWpsActivity.tryRestoreView(previewActivity, previewActivity.scrollHandle2?.listView)
                    }
                }
            }
            else ->{
                val document = p1 as AiDocument
                val file = p2 as AiFile
                val documentId = document.documentId
                val fileId = file.id
                val documentType = DocumentType.TYPE_RETAKE_FROM_FILE_LIST
                val viewFileActivity = activity as ViewFileActivity
                val store = AiDocumentStore.getInstance(viewFileActivity)
                store.prepare(viewFileActivity)
                val intent = Intent(viewFileActivity, CaptureActivity::class.java)
                intent.putExtra("mvchf", documentType.data)
                intent.putExtra("sd", documentId)
                intent.putExtra("f", fileId)
                // The document type's data, the document id and the file id go out as extras, with
                // request code 34 as the code ViewFileActivity receives back.
                viewFileActivity.startActivityForResult(intent, 34)
                // Zero animation ids turn off the transition.
                viewFileActivity.overridePendingTransition(0, 0)
            }
        }
        return Unit
    }
}
