package app.wps.preview

import android.content.Intent
import ai.folder.AiFolder
import app.dialog2.BaseActivity
import app.enums.DocumentType
import app.limit.PremiumState
import app.ai.AiDocumentStore
import kotlin.jvm.internal.Ref
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.SignatureProcessDialog
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity

/**
 * activity stays untyped because each branch casts it differently: the preview activity for 0, a
 * Ref.ObjectRef for 1, a DocumentType otherwise.
 */
class PickerActionHandler(
    val activity: Any,
    // 0: pass a save result on, 1: show or hide the signature progress, otherwise: pick pictures for a folder
    val type: Int
)  : (Any, Any) -> Any{
    override fun invoke(p1: Any, p2: Any): Any {
        when(type){
            0 ->{
                val a = p1 as Boolean
                val a1 = p2 as Boolean
                (activity as WPSPreviewDrateTroActivity).getSaveStateHandler().onSaveResult(a, a1)
            }
            1 ->{
                val a = p1 as Boolean
                // The ref may hold null, and then neither showing nor dismissing happens.
                val ref = activity as Ref.ObjectRef<SignatureProcessDialog?>
                if (a) {
                    ref.element?.showProcessingState()
                }else{
                    ref.element?.dismissAndStopAnimations()
                }
            }
            else ->{
                val activity1 = p1 as BaseActivity
                val a = p2 as AiFolder
                val d = activity as DocumentType
                val a1 = d.data
                val a2 = a.id
                // The premium flag is cleared before the picker opens.
                PremiumState.premiumUnlocked = false
                val store = AiDocumentStore.getInstance(activity1)
                store.prepare(activity1)
                val intent = Intent(activity1, PickPictureActivity::class.java)
                intent.putExtra("xgderr", a1)
                intent.putExtra("gwer", d.data)
                intent.putExtra("wgwrg", a2)
                intent.putExtra("rgecale", true)
                // The document type's data is both the request code and the "xgderr" and "gwer"
                // extras, so the result is matched by type.
                activity1.startActivityForResult(intent, a1)
            }
        }
        return Unit
    }
}
