/*
 * Runs one of many unrelated deferred UI and callback steps, picked by the integer tag given at
 * construction. The target and payload are cast to whatever types that tag expects. Each branch
 * returns after its own work, so only one branch runs per run() call. Tags 0 to 10 and 12 to 15
 * have their own branches, tag 11 alone reaches the task-completion branch at the end, and any
 * other tag falls to the edit-operation branch. The object keeps nothing but its three constructor
 * values, so the caller must pair each tag with the right target and payload types or the casts
 * throw ClassCastException.
 */
package app.dispatch6

import action.PendingAction

import android.graphics.RectF
import android.text.SpannableString
import android.text.TextUtils

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity

import app.dispatch3.CallbackDispatcher

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.spw.wp.control.PrintWord
import com.google.firebase.messaging.FirebaseMessaging
import com.inmobi.media.l2_2
import com.inmobi.media.x2_2
import com.inmobi.media.z5_2
import com.my.target.f0_2

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.Locale

import files.media.MediaFileModel

import paywall.PaywallUtils

import pdfpage.OverlayHost
import pdfpage.OverlayItem
import pdfpage.OverlayUpdate
import pdfpage.PageBinding
import pdfpage.PageOverlay

import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.mark.WatermarkActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.BgRemoveTask
import zalrorio.scan.pdf.scanner.free.logic.removebg.BgRemover
import zalrorio.scan.pdf.scanner.free.main.tools.BaseToolsPDFFilesFragment
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanXNewSubscribeActivity

import prompt.PromptSheet

import app.filedata.AppSettings

import app.enums.SortField

import app.compat.GradientSpan

import taskstate.TaskState

import util.ValueComparator

import undo.EditOperation

public class DeferredAction(@JvmField val tag: Int, @JvmField val target: Any?, @JvmField val payload: Any?) : Runnable {

    public override fun run() {
        if (tag == 0) {
            // Target and payload are passed straight through to the static call, and nothing else
            // is done for this tag.
            x2_2.a(target as l2_2, payload as z5_2)

            return
        }
        if (tag == 1) {
            val baseToolsPDFFilesFragment: BaseToolsPDFFilesFragment = target as BaseToolsPDFFilesFragment
            // The file list is replaced wholesale, so each delivery reflects only the latest
            // payload; duplicates inside the payload itself are kept.
            baseToolsPDFFilesFragment.files.clear()
            baseToolsPDFFilesFragment.files.addAll(payload as List<MediaFileModel>)
            // Non-empty result: the list container is shown (0 is View.VISIBLE) and the empty,
            // not-found and loading views are hidden (8 is View.GONE) before the list is rendered.
            if (!baseToolsPDFFilesFragment.files.isEmpty()) {
                baseToolsPDFFilesFragment.listContainer?.visibility = 0
                baseToolsPDFFilesFragment.viewEmpty.visibility = 8
                baseToolsPDFFilesFragment.fileNotFound.visibility = 8
                baseToolsPDFFilesFragment.viewLoading.visibility = 8
                // The list is rendered with a dispatcher callback of kind 7 bound to this
                // fragment, and only then are the listener and share callback told that files
                // exist.
                baseToolsPDFFilesFragment.showFiles(baseToolsPDFFilesFragment.files, CallbackDispatcher(baseToolsPDFFilesFragment, 7))
                baseToolsPDFFilesFragment.listener?.onEmptyStateChanged(false)
                // With hideFooters set, neither footer appears in this branch; otherwise the list
                // footer is shown and the empty footer hidden.
                baseToolsPDFFilesFragment.listFooter?.visibility = if (baseToolsPDFFilesFragment.hideFooters) 8 else 0
                baseToolsPDFFilesFragment.emptyFooter?.visibility = 8
                baseToolsPDFFilesFragment.shareCallback?.onFilesLoaded()

                return
            }
            // Empty result: the loading, list and not-found views are all hidden. hideFooters
            // decides which empty-state view appears: true shows viewEmpty and hides emptyFooter,
            // and false does the reverse.
            baseToolsPDFFilesFragment.viewLoading.visibility = 8
            baseToolsPDFFilesFragment.listContainer?.visibility = 8
            baseToolsPDFFilesFragment.fileNotFound.visibility = 8
            baseToolsPDFFilesFragment.viewEmpty.visibility = if (baseToolsPDFFilesFragment.hideFooters) 0 else 8
            baseToolsPDFFilesFragment.listFooter?.visibility = 8
            baseToolsPDFFilesFragment.emptyFooter?.visibility = if (baseToolsPDFFilesFragment.hideFooters) 8 else 0
            baseToolsPDFFilesFragment.listener?.onEmptyStateChanged(true)
            // emptyTask runs last, after the views and listener already reflect the empty state; a
            // null task is skipped.
            baseToolsPDFFilesFragment.emptyTask?.run()

            return
        }
        if (tag == 2) {
            val watermarkActivity: WatermarkActivity = target as WatermarkActivity

            // Without a renderer there is nothing to update, so the payload is dropped.
            val markRenderer = watermarkActivity.markRenderer ?: return
            val values: IntArray = payload as IntArray
            // The renderer gets its own copy, so later writes to the caller's array don't change
            // the values it holds.
            val valuesCopy: IntArray = Arrays.copyOf(values, values.size)
            markRenderer.values = valuesCopy

            return
        }
        if (tag == 3) {
            val controller: f0_2.c_2 = target as f0_2.c_2
            val str: String? = payload as String?
            val adView = controller.a
            // A null or zero-length string takes the failure path, where an error is reported on
            // the controller's view and the controller's dialog is dismissed.
            if (!TextUtils.isEmpty(str)) {
                adView.k(str)
            } else {
                adView.g("expand", "Failed to handling mraid")
                controller.d.dismiss()
            }

            return
        }
        if (tag == 4) {
            // Only a Finished outcome maps to update(4); every other outcome maps to update(2).
            val finished: Boolean = (target as TaskState.Outcome) is TaskState.Outcome.Finished
            val listener: TaskState.Listener = payload as TaskState.Listener
            if (finished) {
                listener.update(4)

                return
            }
            listener.update(2)

            return
        }
        if (tag == 5) {
            val overlay: PageOverlay = target as PageOverlay
            val rectFArr: Array<RectF>? = payload as Array<RectF>?
            if (rectFArr != null && rectFArr.isNotEmpty()) {
                overlay.sortedRects.clear()
                Collections.addAll(overlay.sortedRects, *rectFArr)
                // Sorting happens before the copies are made, so rectCopies keeps the same order
                // as sortedRects.
                Collections.sort(overlay.sortedRects, ValueComparator(3))
                overlay.rectCopies.clear()
                val list = overlay.rectCopies
                for (rectF in overlay.sortedRects) {
                    // Each rectangle is copied, so edits to rectCopies don't alter sortedRects,
                    // which still holds the payload's own RectF objects.
                    list.add(RectF(rectF))
                }
                overlay.view.invalidate()
            }

            return
        }
        if (tag == 6) {
            val update: OverlayUpdate = target as OverlayUpdate
            val arrayList: ArrayList<*> = payload as ArrayList<*>
            // The payload list is assigned directly, so the overlay and the sender now share the
            // same list object.
            update.overlay.items = arrayList
            val changeCallback = update.overlay.onItemsChanged
            // The change callback runs before invalidate, so its effects are in place before the
            // next redraw is requested.
            if (changeCallback != null) {
                changeCallback.call()
            }
            update.overlay.view.invalidate()

            return
        }
        if (tag == 7) {
            val binding: PageBinding = target as PageBinding
            // With no page listener set, the payload string is dropped.
            binding.pageView.pageListener?.f1(payload as String)

            return
        }
        if (tag == 8) {
            val overlay: PageOverlay = (target as OverlayHost).overlay
            val item: OverlayItem = payload as OverlayItem
            // Notification only happens while some item is already active, and the payload item is
            // passed on whether or not it is that active item.
            if (overlay.activeItem != null) {
                overlay.itemListener?.onItemSelected(item)
            }

            return
        }
        if (tag == 9) {
            val pendingAction: PendingAction = payload as PendingAction
            val pDFReaderActivity: PDFReaderActivity = target as PDFReaderActivity
            // The saving flag is cleared and the dialog dismissed before the pending action runs,
            // so the action starts with the reader no longer marked as saving.
            pDFReaderActivity.isSaving = false

            pDFReaderActivity.saveDialog?.dismiss()

            pendingAction.invoke()

            return
        }
        if (tag == 10) {
            val title: String = payload as String
            val activity: PDFReaderActivity = target as PDFReaderActivity
            activity.titleView().text = title
            if (AppSettings.Companion.get(activity).getSortField() == SortField.MODIFIED_DATE) {
                SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
            }

            return
        }
        if (tag != 11) {
            if (tag == 12) {
                // The listener is looked up by this task's id; a missing entry or a cleared weak
                // reference drops the result without notice.
                val reference: WeakReference<*>? = (BgRemover.listeners as Map<*, *>).get((target as BgRemoveTask).id) as WeakReference<*>?
                if (reference == null) {
                    return
                }
                val listener: BgRemover.Listener? = reference.get() as BgRemover.Listener?
                if (listener != null) {
                    listener.onResult(payload as BgRemoveTask.Result)
                }

                return
            }
            if (tag == 13) {
                val page1PlanXNewSubscribeActivity: Page1PlanXNewSubscribeActivity = target as Page1PlanXNewSubscribeActivity
                val appCompatTextView: AppCompatTextView = payload as AppCompatTextView
                // The gradient span is sized from the label's measured width and the x offset of
                // its first character; with no layout yet, the offset is 0.
                try {
                    val text = page1PlanXNewSubscribeActivity.planLabel()
                    val spannableString = SpannableString(text)
                    val measureText = appCompatTextView.paint.measureText(text)
                    val firstLine = appCompatTextView.layout?.getPrimaryHorizontal(0) ?: 0f
                    val styleSpan = GradientSpan(PaywallUtils.getPaletteColors(), measureText, firstLine)
                    // Flag 17 is SPAN_INCLUSIVE_INCLUSIVE, and the span covers the whole label.
                    spannableString.setSpan(styleSpan, 0, text.length, 17)
                    appCompatTextView.text = spannableString
                } catch (e: Exception) {
                    // Any failure while styling is logged, and the view keeps its previous text.
                    app.bridge2.ErrorLogger.log("p23ddsac", e)
                }

                return
            }
            if (tag == 14) {
                val promptSheet: PromptSheet = target as PromptSheet
                val activity: FragmentActivity = payload as FragmentActivity
                promptSheet.messageView?.text = activity.getString(R.string.exit_tip)

                return
            }
            if (tag == 15) {
                // Same gradient styling as tag 13, but here the label text comes from the target
                // rather than from the activity.
                val label: String = target as String
                val textView: AppCompatTextView = payload as AppCompatTextView
                try {
                    val spannableString = SpannableString(label)
                    val measureText = textView.paint.measureText(label)
                    val firstLine = textView.layout?.getPrimaryHorizontal(0) ?: 0f
                    val styleSpan = GradientSpan(PaywallUtils.getPaletteColors(), measureText, firstLine)
                    spannableString.setSpan(styleSpan, 0, label.length, 17)
                    textView.text = spannableString
                } catch (e: Exception) {
                    app.bridge2.ErrorLogger.log("p2pddsac2", e)
                }

                return
            }
            val printWord: PrintWord = target as PrintWord
            val pageTarget: EditOperation = payload as EditOperation
            // The edit operation is handed to the special-indent handler with the flag set to
            // true.
            printWord.handleParagraphSpecialIndent(pageTarget, true)

            return
        }
        // Tag 11 completes the task with the call's return value, or with the exception it throws,
        // so anything waiting on the task is released either way.
        val task: TaskCompletionSource<Any?> = payload as TaskCompletionSource<Any?>
        val firebaseMessaging: FirebaseMessaging = target as FirebaseMessaging
        try {
            task.setResult(firebaseMessaging.a())
        } catch (e: Exception) {
            task.setException(e)
        }
    }
}
