/*
 * Runs one result-screen debug preview per action code. Code 0 opens `ResultActivity` for a
 * matching AI document. If none matches, it launches `DebugResultSuspendLambda` on `GlobalScope`
 * for the first AI document. Code 1 opens a prompt dialog, codes 2 to 6 show fixed messages, and
 * every other code shows an `ErrorDialog` whose dismiss listener gets a `Ref` filled before
 * `show()`. A second constructor fixes the action at 1.
 */
package app.debug.click

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.enums.DocumentType
import app.filedata.FileDataRepo
import app.filter.FilterType
import kotlin.jvm.internal.Ref
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.logic.result.ResultActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment
import zalrorio.scan.pdf.scanner.free.utils.showInfoMessage
import zalrorio.scan.pdf.scanner.free.utils.showMessage
import ui.dialog2.BottomSheetPromptDialog
import kotlinx.coroutines.GlobalScope as ApplicationScope
import zalrorio.scan.pdf.scanner.free.utils.debug.EmptyCancelCallbackC as ResultPromptCancelCallback
import app.scan.ScanHelpers
import app.sheet.ErrorDialog

class DebugResultClickListener(
    val activity: FragmentActivity,
    val debugMenu: DebugFragment,
    val action: Int
) : View.OnClickListener {

    /**
     * Fixes the action at 1, so listeners built this way open the prompt dialog.
     */
    constructor(debugMenu: DebugFragment, activity: FragmentActivity) : this(activity, debugMenu, 1)

    override fun onClick(view: View?) {
        val debugChecks = DebugChecks
        val menu = debugMenu
        val host = activity
        when (action) {
            0 -> {
                val aiDocuments = FileDataRepo.getInstance(host).aiDocuments
                // Same test as the OCR listener: the name "Test_Single" or exactly one file. For
                // example, [A with 2 files, B with 1] picks B.
                val aiDocument = aiDocuments.firstOrNull {
                    it.displayName == "Test_Single" || it.fileList.size == 1
                }
                if (aiDocument != null) {
                    menu.activity?.let {
                        ResultActivity.start(
                            activity = it,
                            documentId = aiDocument.documentId,
                            documentType = DocumentType.TYPE_CREATE_NEW
                        )
                    }
                } else {
                    // Fallback when nothing matches: the first AI document of any size is used.
                    // For example, [A with 3 files, B with 2] passes A. An empty list does
                    // nothing.
                    aiDocuments.firstOrNull()?.let { document ->
                        menu.activity?.let {
                            // `ApplicationScope` is an alias of `GlobalScope`, so the coroutine is
                            // not cancelled with the fragment or activity. The lambda gets both
                            // the constructor's activity and the fragment's activity.
                            ScanHelpers.launchCoroutine(
                                ApplicationScope,
                                null,
                                DebugFragment.DebugResultSuspendLambda(host, document, it, null),
                                3
                            )
                        }
                    }
                }
            }

            1 -> {
                menu.activity?.let {
                    // Inside `let`, so the check is skipped when the fragment has no activity,
                    // unlike the `else` branch.
                    debugChecks.check(host)
                    BottomSheetPromptDialog.BottomSheetPromptFactory.show(
                        it,
                        8081,
                        false,
                        false,
                        ResultPromptCancelCallback()
                    ).show()
                }
            }

            2 -> {
                showMessage(
                    context = host,
                    message = menu.getString(R.string.upload_need_to_fix_is_error)
                )
            }

            3 -> {
                // Uses `showInfoMessage` instead of `showMessage` like the other message branches.
                showInfoMessage(context = host, info = menu.getString(R.string.all_pages_are_empty))
            }

            4 -> {
                showMessage(
                    context = host,
                    message = menu.getString(R.string.need_to_tag_upload_not_have_text)
                )
            }

            5 -> {
                showMessage(context = host, message = menu.getString(R.string.extract_text_is_error))
            }

            6 -> {
                showMessage(context = host, message = menu.getString(R.string.title_result_is_empty))
            }

            else -> {
                // Runs before the activity lookup, so it happens even when no dialog can be shown.
                debugChecks.check(host)
                // Shared holder so the dismiss listener can reach the dialog once it exists
                val dialog = Ref.ObjectRef<BaseAppBottomSheetDialog>()
                menu.activity?.let {
                    val errorDialog = ErrorDialog.ErrorDialogFactory.create(
                        it,
                        FilterType.AI,
                        8081,
                        DebugFragment.ResultErrorDismissListener(dialog)
                    )
                    // Set before `show()` so the listener's holder already points at this dialog.
                    dialog.element = errorDialog
                    errorDialog.show()
                }
            }
        }
    }
}
