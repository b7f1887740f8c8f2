/*
 * Runs one small UI action on the stored target, chosen by the integer kind given at construction.
 * Each call to invoke re-evaluates the branch, so an instance can be kept and run again, and it
 * holds no mutable state of its own. Each branch casts the target to the one type it expects and
 * then does one of three things: returns a view found by id, returns a newly built object, or
 * performs side effects and returns Unit. Kinds 0 through 17 have their own branches, and every
 * other value falls through to the PdfToImageTask branch.
 */
package app.ui.dispatch

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import actions.ScrollAction
import app.ai.AiDocumentStore
import analytics.EventLogger
import callback.Callback
import app.enums.FilterOperation
import progress.ConvertProgressDialog
import app.merge.sort.MergeFileAdapter
import pdf.image.PdfToImageTask
import app.share.BaseSubscriptionFragment
import app.share.SharePDFHelper
import app.textedit.PopupController
import textedit.PopupItem
import app.textedit.PopupHelper
import app.textedit.ScrollHolder
import zalrorio.scan.pdf.scanner.free.feedback.FeedTransActivity
import zalrorio.scan.pdf.scanner.free.logic.ca.CameraActivityLogic
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.logic.file.batch.BatchEditAiDocumentActivity
import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportFilesActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgPagesActivity
import zalrorio.scan.pdf.scanner.free.main.tools.compress.ToolsCompressPDFActivity
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsEditMergeActivity
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergeFilesActivity
import zalrorio.scan.pdf.scanner.free.reader.ToolDrateTroPreviewActivity
import zalrorio.scan.pdf.scanner.free.utils.showToast
import zalrorio.scan.pdf.scanner.free.view.zoomlayout.ZoomLayout
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewActivity
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity
import zalrorio.scan.pdf.scanner.free.R

/** Runs one of several small UI actions on [target], chosen by [kind]. */
class UiActionDispatcher(val target: Any?, val kind: Int) : () -> Any? {
    /**
     * Every cast is to a non-null type, so a null target or a target of the wrong type throws
     * rather than returning. View lookups can still return null when the id is absent from the
     * current layout.
     */
    override fun invoke(): Any? {
        val obj = target
        return when (kind) {
            0 -> {
                (obj as FeedTransActivity).findViewById<AppCompatEditText>(R.id.et_trans_correct)
            }

            // The same fragment is passed for both constructor parameters. The new helper is
            // returned without running anything.
            1 -> {
                val fragment = obj as BaseSubscriptionFragment
                SharePDFHelper(fragment, fragment)
            }

            2 -> {
                // A null pendingAction is skipped, and the branch returns Unit either way.
                val action = (obj as SharePDFHelper).pendingAction
                action?.run()
                Unit
            }

            3 -> {
                val logic = obj as CameraActivityLogic
                // The second argument is "t" only when the logic reports it came from the gallery.
                EventLogger.log("erase_click_from_", if (logic.isFromGallery()) "t" else "", "camera", "log", "erase")
                val createType = logic.docType.operation
                val activity = logic.activity
                // A CREATE_NEW document marks the current AI document as edited and opens
                // RemoveBgPagesActivity for a result. Any other operation starts the same screen
                // through its static start with an existing document id.
                if (createType == FilterOperation.CREATE_NEW) {
                    // A missing "yytui" extra yields 0L, which is forwarded unchanged to the next
                    // screen.
                    val folderId = activity.intent.getLongExtra("yytui", 0L)
                    val current = AiDocumentStore.getInstance(activity).currentDocument
                    // When the store has no current document, only the edited flag is skipped and
                    // the launch still happens.
                    if (current != null) {
                        current.isEdited = true
                    }
                    val documentType = logic.docType
                    val fromTools = logic.isFromGallery()
                    val intent = Intent(activity, RemoveBgPagesActivity::class.java)
                    intent.putExtra("mvchf", documentType.id)
                    intent.putExtra("yytui", folderId)
                    // The JSON is built by string interpolation, so fromTools true gives
                    // {"isFromTools":true,"isFromCamera":true}. isFromCamera is fixed to true on
                    // this path.
                    intent.putExtra("c", "{\"isFromTools\":$fromTools,\"isFromCamera\":true}")
                    // The result comes back to this activity under request code 5473.
                    activity.startActivityForResult(intent, 5473)
                } else {
                    // A missing "sd" extra gives document id 0L.
                    val docId = activity.intent.getLongExtra("sd", 0L)
                    RemoveBgPagesActivity.start(activity, docId, logic.docType)
                }
                Unit
            }

            4 -> {
                (obj as WPSPreviewActivity).findViewById<AppCompatTextView>(R.id.tool_preview_title)
            }

            5 -> {
                (obj as Callback).invoke()
                Unit
            }

            6 -> {
                // The popup is dismissed first, even when confirmation is refused. canConfirm is
                // evaluated at click time, and onConfirm runs only when it returns true.
                PopupHelper.dismissPopup()
                val controller = obj as PopupController
                if (controller.canConfirm.invoke()) {
                    controller.onConfirm.invoke()
                }
                Unit
            }

            // This branch only constructs and returns the item; nothing on the holder runs until
            // the item is used.
            7 -> {
                // Selecting this item runs UiActionFunction kind 8 on the same holder.
                PopupItem(UiActionFunction(obj as ScrollHolder, 8), ScrollAction(3))
            }

            8 -> {
                (obj as ViewDocActivity).findViewById<View>(R.id.tv_doc_selected_title)
            }

            9 -> {
                (obj as BatchEditAiDocumentActivity).findViewById<AppCompatTextView>(R.id.tv_batch_title)
            }

            10 -> {
                (obj as ToolsCompressPDFActivity).findViewById<View>(R.id.compress_bottom_bar)
            }

            11 -> {
                (obj as ImportFilesActivity).findViewById<View>(2131362823)
            }

            12 -> {
                (obj as ToolsEditMergeActivity).findViewById<View>(R.id.merge_view_pager)
            }

            13 -> {
                (obj as ToolsMergeFilesActivity).findViewById<View>(R.id.merge_view_pager)
            }

            14 -> {
                val context = (obj as MergeFileAdapter).context
                // The message comes from a string resource looked up by numeric id in the
                // adapter's context.
                val string = context.getString(2131886706)
                context.showToast(string)
                Unit
            }

            15 -> {
                (obj as (Boolean) -> Any?).invoke(true)
                Unit
            }

            16 -> {
                (obj as ToolDrateTroPreviewActivity).findViewById<View>(R.id.tool_preview_content)
            }

            17 -> {
                (obj as PDFPreviewActivity).findViewById<ZoomLayout>(2131364252)
            }

            else -> {
                // This covers every kind outside 0 to 17, including negatives; for example, kind
                // 18 or -1 lands here.
                val task = obj as PdfToImageTask
                // Running and cancelled returns immediately with no toast. Running and not
                // cancelled shows a toast. Not running cancels the progress dialog if one is
                // attached.
                if (task.isRunning) {
                    if (task.isCancelled) {
                        return Unit
                    }
                    val context = task.context
                    val string = context.getString(2131886189)
                    context.showToast(string)
                } else {
                    val callback: ConvertProgressDialog? = task.progressCallback
                    // A null progressCallback means nothing is cancelled.
                    callback?.cancel()
                }
                Unit
            }
        }
    }
}
