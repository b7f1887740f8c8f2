/*
 * Implements one function object whose behaviour is chosen by kind. The fields first and second
 * carry whatever the chosen branch needs, and the invoked argument is a View for kinds 0 to 3 and
 * a Boolean otherwise. Each branch casts its inputs to fixed types, so a call site must pair kind
 * with matching values or the cast throws. The return value is always Unit.
 */
package app.ui.click

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.debug.click.DialogHost
import app.iap.IapRepo
import kotlin.jvm.internal.Ref
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.logic.file.ViewFileActivity
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.utils.findCurrentPosition
import zalrorio.scan.pdf.scanner.free.logic.sign.SignatureProcessDialog

// One callback class shared by several call sites; `kind` selects the action
class DispatchingAction(val kind: Int, val first: Any?, val second: Any?) : Function1<Any?, Any> {
    override fun invoke(arg: Any?): Any {
        when (kind) {
            // Kind 0 detaches the view held in second from the RelativeLayout stored as the
            // callback's delegate. Any failure, including a delegate of another type, is
            // swallowed.
            0 -> {
                val callback = first as MultiRoleCallback
                val rootView = second as View?
                val it = arg as View?
                try {
                    (callback.delegate as RelativeLayout).removeView(rootView)
                } catch (ignore: Exception) {
                }
            }

            // Kind 1 acts only when the IAP repo reports on-demand. It sets purchase dialog type
            // 1, notifies each purchase error listener with "yearlybasic", then refreshes the
            // dialog host.
            1 -> {
                val it = arg as View
                val activity = first as FragmentActivity
                val dialogHost = second
                val sub = IapRepo
                val pref = sub.getInstance(activity)
                if (pref.isOnDemand()) {
                    sub.getInstance(activity).setPurchaseDialogType(1)
                    for (purchaseErrorListener in sub.getInstance(activity).purchaseErrorListeners) {
                        purchaseErrorListener.onProductError("yearlybasic")
                    }
                    (dialogHost as DialogHost).refreshPurchaseState()
                }
            }

            // Kind 2 leaves selection mode: it turns off the handler's selection, resets
            // selectMode to 0 and redraws the fragment with the activity held in second.
            2 -> {
                val it = arg as View
                val fragment = first as PDFFilesFragment
                val activity = second
                fragment.selectionHandler?.setSelectionMode(false)
                fragment.selectMode = 0
                fragment.refreshViews(activity as FragmentActivity)
            }

            // Kind 3 logs both click events even when the document has no id. In that case nothing
            // is started.
            3 -> {
                val it = arg as View
                AnalyticsTracker.logEvent("file_detail", "file_detail_edit_click")
                AnalyticsTracker.logEvent("corefeature_use", "feature_entry_click_wtmk")
                val recyclerView = first as RecyclerView
                val manager = recyclerView.layoutManager as? GridLayoutManager
                // A layout manager that is not a GridLayoutManager leaves the position at 0.
                val position = manager?.findCurrentPosition(recyclerView) ?: 0
                val activity = second as ViewDocActivity
                val uid = activity.document?.documentId
                if (uid != null) {
                    // Negative positions are clamped, so -1 becomes 0.
                    val targetSpan = Math.max(0, position)
                    val intent = Intent(activity, ViewFileActivity::class.java)
                    // The extras carry the document id under "b", the clamped position under "w"
                    // and a fixed 0 under "oft". The result returns with request code 114.
                    intent.putExtra("b", uid)
                    intent.putExtra("w", targetSpan)
                    intent.putExtra("oft", 0)
                    activity.startActivityForResult(intent, 114)
                }
            }

            else -> {
                // Any kind outside 0 to 3 reads arg as a save status, with first as a Ref whose
                // element may be a null dialog.
                val status = arg as Boolean
                val target = first as Ref.ObjectRef<*>
                // True switches the dialog to its processing state. False dismisses it and then
                // notifies the reader that saving finished, and that notification runs even when
                // no dialog is held.
                if (status) {
                    val dialog = target.element as SignatureProcessDialog?
                    dialog?.showProcessingState()
                } else {
                    val dialog = target.element as SignatureProcessDialog?
                    dialog?.dismissAndStopAnimations()
                    val readerActivity = second as PDFReaderActivity
                    readerActivity.onSaveFinished()
                }
            }
        }
        return Unit
    }
}
