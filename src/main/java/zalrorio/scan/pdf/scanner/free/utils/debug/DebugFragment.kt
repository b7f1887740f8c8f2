package zalrorio.scan.pdf.scanner.free.utils.debug

import ai.folder.AiDocument
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.sheet.ErrorDialog
import kotlinx.coroutines.CoroutineScope
import app.sheet.BottomSheetDialogs
import app.sheet.ListSummaryDialog
import kotlin.jvm.internal.Ref
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

/**
 * The debug menu page: its buttons preview the app's dialogs, toasts and screens, either directly
 * or by handing a [DebugEvent] to the hosting [DebugActivity].
 */
class DebugFragment : Fragment() {

    /** The hosting debug screen, or null while detached or hosted elsewhere. */
    val debugActivity: DebugActivity?
        get() = activity as? DebugActivity

    /** The previews the debug screen can show. */
    enum class DebugEvent {
        COMPRESS_OPTIMAL, COMPRESS_SUCCESS, OCR_ERROR_WHITE, OCR_FREE_SURPRISE_BLACK,
        OCR_FREE_SURPRISE_WHITE, SHOW_ADJUST_ALL_DIALOG, SHOW_APP_OPEN_AD_SHOWING_DIALOG,
        SHOW_CONVENIENT_ACTIVITY, SHOW_DEBUG_AB_TEST_ACTIVITY, SHOW_ENOSPC, SHOW_ENTRANCE_CRASH_PAGE,
        SHOW_FAILED_OCR_TIP, SHOW_FILE_CORRUPTED, SHOW_FILE_SHARE_TOO_MUCH, SHOW_GUIDE_ACTIVITY,
        SHOW_ID_TYPE_CHOICE_GUIDE, SHOW_IMPORT_FAILED_TOAST, SHOW_IMPORT_IMPORTING, SHOW_LAN_SELECT_PAGE,
        SHOW_LOADING_AD, SHOW_LOAD_RATIONALE_DIALOG, SHOW_LOAD_SETTING_DIALOG, SHOW_LONG_PRESS_TO_REORDER,
        SHOW_NOTIFICATION_ACCESS, SHOW_ONCE_VIEW, SHOW_RATE_US, SHOW_REMINDER_DISCLAIMER,
        SHOW_RESET_UPDATE_FLAG, SHOW_RESULT_ASK, SHOW_RESULT_ASK_SUCCESS, SHOW_SELECT_PHOTO_GUIDE_TOUCH,
        SHOW_SHARE_CONFIRM, SHOW_SHOWING_AD, SHOW_STORAGE_PERMISSION, SHOW_UNSUPPORTED_FILE,
        SHOW_UPDATE_NOTIFY, SHOW_UPDATE_PLAN_A_1, SHOW_UPDATE_PLAN_A_2, SHOW_UPDATE_PLAN_B,
        WORD_CONVERT_FAILED, WORD_ENCRYPTED, WORD_PARSE_ERROR, WORD_QUIT, WORD_SYSTEM_ERROR
    }

    /**
     * Listens to a previewed single-tip sheet: any of its answers closes the sheet held in [dialog]
     * (the holder is filled after the listener is built, before the sheet shows).
     */
    class SingleTipDismissListener(private val dialog: Ref.ObjectRef<BaseAppBottomSheetDialog>) :
        BottomSheetDialogs.BottomSheetListener {
        override fun onKeep() { dialog.element?.dismiss() }
        override fun onRemove() { dialog.element?.dismiss() }
        override fun onCancel() { dialog.element?.dismiss() }
    }

    /** Answers the previewed reminder list summary: the preview has nothing to apply either way. */
    class ReminderListSummaryCallback : ListSummaryDialog.ListSummaryListener {
        override fun onCancel() {}
        override fun onConfirm() {}
    }

    /** Listens to a previewed error sheet: retry, skip and close each close the sheet held in [dialog]. */
    class ResultErrorDismissListener(private val dialog: Ref.ObjectRef<BaseAppBottomSheetDialog>) :
        ErrorDialog.ErrorDialogListener {
        override fun onClose() { dialog.element?.dismiss() }
        override fun onSkip() { dialog.element?.dismiss() }
        override fun onRetry() { dialog.element?.dismiss() }
    }

    /**
     * The result preview's background step: makes the "Test_Single" document from [document]'s
     * first file and opens it (see [createTestSingleDocument]); [completion] is not used.
     */
    class DebugResultSuspendLambda(
        private val activity: FragmentActivity,
        private val document: AiDocument,
        private val host: FragmentActivity,
        completion: Any?
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) = createTestSingleDocument(activity, document, host)
    }
}
