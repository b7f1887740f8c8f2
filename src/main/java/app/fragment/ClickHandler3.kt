/*
 * Dispatches one click callback to one of four actions, chosen by the kind passed in, using owner
 * and arg as that action's context. Kind 0 opens the rename dialog for the share sheet's single
 * document, kind 1 hands a finish callback back to its capture activity, kind 2 opens the sort
 * dialog for the PDF files list, and any other kind toggles password visibility on a password
 * sheet. The parameter p1 is read only by that last branch, which expects the clicked view.
 */
package app.fragment

import ai.folder.AiDocument
import android.graphics.Typeface
import android.text.InputType
import android.view.View
import app.ai.dialog.RenameAiDocumentDialog
import app.ai.dialog.SortDialog
import app.analytics.AnalyticsTracker
import app.bridge2.ErrorLogger
import app.capture.cut.FinishCallbackHolder
import app.dialogs.PasswordSheet
import app.files.adapter.SortTypeListener
import app.filedata.FileDataRepo
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCutAddActivity
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment

/**
 * The runtime types of owner and arg depend on kind, and each branch casts them directly. A
 * mismatched pair throws ClassCastException when the callback fires.
 */
class ClickHandler3(
    val kind: Int,
    val owner: Any,
    val arg: Any
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val sheet = owner as SharePdfPreviewBottomDialog
                // The rename container is hidden before the folder lookup. If no folder matches
                // the document's dirPath, no dialog is shown.
                sheet.renameContainer?.visibility = View.INVISIBLE
                AnalyticsTracker.logAction("share", "share_rename_click")
                val activity = sheet.activity2
                val document = arg as AiDocument
                val storage = FileDataRepo
                    .getInstance(activity)
                    .findAiFolderByPath(document.dirPath)
                if (storage != null) {
                    val callback = FeedbackLogUploadTask(sheet, document)
                    RenameAiDocumentDialog(activity, storage, document, callback).show()
                }
            }
            1 -> {
                val holder = arg as FinishCallbackHolder
                (owner as CaptureCutAddActivity).handleFinishCallback(holder, false)
            }
            2 -> {
                val fragment = owner as PDFFilesFragment
                val context = fragment.getBaseActivity()
                // The dialog opens only when the fragment has a base activity, but the sort click
                // is logged in either case.
                if (context != null) {
                    SortDialog.Factory.create(
                        context,
                        SortTypeListener(arg as androidx.fragment.app.FragmentActivity, fragment, context)
                    ).show()
                }
                AnalyticsTracker.logAction("files_home", "files_sort_click")
            }
            else -> {
                // Toggles the password field between visible and hidden text
                val toggleView = p1 as View
                // The selected state is flipped and then read back. If either step throws, the
                // error is logged and the method returns before touching the sheet.
                val selected = try {
                    toggleView.isSelected = !toggleView.isSelected
                    toggleView.isSelected
                } catch (e: Exception) {
                    ErrorLogger.logError("eppdivitcwt", e)
                    return
                }
                val sheet = owner as PasswordSheet
                val customTypeface = arg as Typeface
                try {
                    val field = sheet.passwordField ?: return
                    // Selected shows the text as a visible password and unselected hides it. The
                    // custom typeface is reassigned after each inputType change because setting a
                    // password variation can switch the field's typeface.
                    if (selected) {
                        field.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        field.typeface = customTypeface
                    } else {
                        field.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                        field.typeface = customTypeface
                    }
                    // Changing inputType can move the caret, so it is put back after the last
                    // character. Null or empty text skips this.
                    val text = field.text?.toString()
                    val seq = text ?: return
                    if (seq.length > 0) {
                        field.setSelection(seq.length)
                    }
                } catch (e: Exception) {
                    ErrorLogger.logError("eppdivitcwt", e)
                }
            }
        }
    }
}
