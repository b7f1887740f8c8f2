/*
 * A two-argument callback that, by type, forwards a save result, toggles a signature progress
 * dialog, or starts picture picking for a folder. Each branch casts target and the arguments to
 * its own classes, and the callback always returns Unit.
 */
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
 * target stays untyped because each branch casts it differently: the preview activity for 0, a
 * Ref.ObjectRef for 1, a DocumentType otherwise.
 */
class PickerActionHandler(
    val target: Any,
    // 0: pass a save result on, 1: show or hide the signature progress, otherwise: pick pictures for a folder
    val type: Int
)  : (Any, Any) -> Any{
    override fun invoke(p1: Any, p2: Any): Any {
        when(type){
            0 ->{
                // p1 is the saved flag and p2 the exit flag, and they reach the activity's
                // save-state handler in that order.
                val saved = p1 as Boolean
                val exit = p2 as Boolean
                (target as WPSPreviewDrateTroActivity).getSaveStateHandler().onSaveResult(saved, exit)
            }
            1 ->{
                val show = p1 as Boolean
                val ref = target as Ref.ObjectRef<SignatureProcessDialog?>
                // The dialog is read from the Ref at call time, so it can be set after this
                // handler is built; if it is still null, nothing happens.
                if (show) {
                    ref.element?.showProcessingState()
                }else{
                    ref.element?.dismissAndStopAnimations()
                }
            }
            else ->{
                val host = p1 as BaseActivity
                val folder = p2 as AiFolder
                val documentType = target as DocumentType
                val requestCode = documentType.data
                val folderId = folder.id
                // premiumUnlocked is reset to false before the picker starts.
                PremiumState.premiumUnlocked = false
                val store = AiDocumentStore.getInstance(host)
                store.prepare(host)
                val intent = Intent(host, PickPictureActivity::class.java)
                // documentType.data serves as the request code and is also sent in two extras,
                // together with the folder id and a true flag.
                intent.putExtra("xgderr", requestCode)
                intent.putExtra("gwer", documentType.data)
                intent.putExtra("wgwrg", folderId)
                intent.putExtra("rgecale", true)
                host.startActivityForResult(intent, requestCode)
            }
        }
        return Unit
    }
}
