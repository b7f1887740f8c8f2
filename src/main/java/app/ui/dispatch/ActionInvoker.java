/*
 * Casts target according to kind and either returns a view found by id, builds a list of merge
 * file types, or performs one side effect and returns Unit. The kind given at construction must
 * match target's runtime class, or the cast in invoke() throws ClassCastException. Kinds 1 and 16
 * only schedule work (a coroutine launch and a delayed post) and return before that work runs.
 */
package app.ui.dispatch;

import android.content.Context;
import android.media.SoundPool;
import android.view.View;
import android.widget.EditText;

import app.base2.BaseBottomSheetDialog;
import app.bridge2.ErrorLogger;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.MainCoroutineDispatcher;
import app.referrer.AppLinkFetcher;
import app.referrer.ReferrerRecorder;
import app.referrer.ReferrerState;
import app.referrer.ReferrerUtils;
import app.share.SharePDFHelper;
import app.share.SharePdfProcessingCoroutine;
import collections.CollectionUtils;
import config.AdConfigStore;
import events.StateCallback;
import kotlin.jvm.functions.Function0;
import lists.ListUtils;
import kotlinx.coroutines.Dispatchers;
import paywall.SubscribeBaseActivity;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import app.ui.feedback.NullableIntHolder;
import app.logging.Logger2;
import viewer.PageController;

import java.util.List;

import zalrorio.scan.pdf.scanner.free.feedback.FeedTransActivity;
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCutAddActivity;
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity;
import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportFilesActivity;
import zalrorio.scan.pdf.scanner.free.logic.pdf.setting.PDFSettingActivity;
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsPagerActivity;
import zalrorio.scan.pdf.scanner.free.main.tools.compress.ToolsCompressPDFActivity;
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsWordEditSelectActivity;
import zalrorio.scan.pdf.scanner.free.main.tools.erase.ToolsSmartEraseActivity;
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergeFilesActivity;
import zalrorio.scan.pdf.scanner.free.main.tools.dratetro.ToolsDrateTroSelectActivity;
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsSharePDFActivity;
import zalrorio.scan.pdf.scanner.free.main.tools.word2pdf.ToolsWordSelectActivity;
import zalrorio.scan.pdf.scanner.free.subscribe.Page1PlanXNewSubscribeActivity;
import zalrorio.scan.pdf.scanner.free.view.DelayedFocusRunnable;
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewActivity;
import zalrorio.scan.pdf.scanner.free.R;

/* Runs one of several no-argument actions on the target, selected by kind; as a Runnable it runs
 * the action and drops its result (the background start of kind 2). */
public final class ActionInvoker implements Function0<Object>, Runnable {
    /**
     * Selects the branch of invoke(); values 0 through 18 each have their own branch, and any
     * other value runs the subscription page exit.
     */
    public final int kind;
    public final Object target;

    public ActionInvoker(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The value invoke() returns is lost here, so running a find-view kind this way only
        // performs the lookup.
        invoke();
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Object target = this.target;
        switch (kind) {
            case 0:
                {
                    // Kinds 0, 5 to 11, 13 to 15 and 17 only return findViewById on the activity,
                    // so the result is null when no view with that id is in its content.
                    return ((FeedTransActivity) target).findViewById(R.id.et_trans_wrong);
                }
            case 1:
                {
                    SharePDFHelper helper = (SharePDFHelper) target;
                    MainCoroutineDispatcher mainDispatcher = Dispatchers.getMain();
                    // The coroutine is launched in the helper's own scope on the main dispatcher
                    // with default start; invoke returns Unit at once without waiting, and
                    // cancelling helper.scope also cancels this work.
                    SharePdfProcessingCoroutine coroutine = new SharePdfProcessingCoroutine(helper, null);
                    BuildersKt.launch(helper.scope, mainDispatcher, CoroutineStart.DEFAULT, coroutine);
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    AppLinkFetcher fetcher = new AppLinkFetcher();
                    String key = ReferrerState.requestKey;
                    Context context = (Context) target;
                    String value = fetcher.fetch(context, key);
                    // A missing fetch result is stored as an empty string, so ReferrerState.value
                    // is never null after this branch.
                    if (value == null) {
                        value = "";
                    }
                    // ReferrerState.value is set first because the persist, validation and
                    // recording steps below all read it back from there.
                    ReferrerState.value = value;
                    // The value is persisted under the key returned by Logger2.format, and apply()
                    // writes it to storage asynchronously.
                    ReferrerState.editor(context).putString(Logger2.format("", ""), value).apply();
                    // Recording and the change notification with code 3 happen only when
                    // AdConfigStore accepts the value; ReferrerUtils.update below runs in every
                    // case, including for an empty value.
                    if (AdConfigStore.INSTANCE.isValid(ReferrerState.value)) {
                        ReferrerRecorder.record(ReferrerState.recorder.getValue(), 3, ReferrerState.value, 1, 24);
                        ReferrerState.notifyChanged(3, context);
                    }
                    ReferrerUtils.update(ReferrerState.eventName, ReferrerState.value);
                    return Unit.INSTANCE;
                }
            case 3:
                {
                    NullableIntHolder player = (NullableIntHolder) target;
                    Number streamId = player.value;
                    // When no stream id is held, the pool is neither stopped nor released.
                    if (streamId != null) {
                        int id = streamId.intValue();
                        SoundPool soundPool = player.getSoundPool();
                        if (soundPool != null) {
                            // Stop and release are wrapped separately, so a failure in stop() is
                            // logged and release() is still attempted.
                            try {
                                soundPool.stop(id);
                            } catch (Throwable e) {
                                ErrorLogger.log("", e);
                            }
                        }
                        if (soundPool != null) {
                            try {
                                soundPool.release();
                            } catch (Throwable e) {
                                ErrorLogger.log("", e);
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
            case 4:
                {
                    ((CaptureCutAddActivity) target).getCaptureController().setActive(false);
                    return Unit.INSTANCE;
                }
            case 5:
                {
                    return ((WPSPreviewActivity) target).findViewById(R.id.tool_preview_content);
                }
            case 6:
                {
                    return ((ViewDocActivity) target).findViewById(R.id.iv_doc_select_all);
                }
            case 7:
                {
                    return ((ToolsPagerActivity) target).findViewById(2131364230);
                }
            case 8:
                {
                    return ((ToolsCompressPDFActivity) target).findViewById(R.id.dialog_iv_close);
                }
            case 9:
                {
                    return ((ImportFilesActivity) target).findViewById(R.id.tool_preview_content);
                }
            case 10:
                {
                    return ((ToolsWordEditSelectActivity) target).findViewById(R.id.dialog_iv_close);
                }
            case 11:
                {
                    return ((ToolsSmartEraseActivity) target).findViewById(2131362803);
                }
            case 12:
                {
                    // Maps the merge mode by ordinal: 0 gives [SCAN], 1 gives [PDF] and 2 gives
                    // [SCAN, PDF]; any higher ordinal throws NoWhenBranchMatchedException at
                    // runtime.
                    int ordinal = ((ToolsMergeFilesActivity) target).mergeMode.ordinal();
                    List list;
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                throw new NoWhenBranchMatchedException();
                            }
                            list = CollectionUtils.asList(new ToolsMergeFilesActivity.FileType[]{ToolsMergeFilesActivity.FileType.SCAN,
                                    ToolsMergeFilesActivity.FileType.PDF});
                        } else {
                            list = ListUtils.listOf(ToolsMergeFilesActivity.FileType.PDF);
                        }
                    } else {
                        list = ListUtils.listOf(ToolsMergeFilesActivity.FileType.SCAN);
                    }
                    return list;
                }
            case 13:
                {
                    return ((ToolsDrateTroSelectActivity) target).findViewById(R.id.dialog_iv_close);
                }
            case 14:
                {
                    return ((ToolsSharePDFActivity) target).findViewById(R.id.merge_view_pager);
                }
            case 15:
                {
                    return ((ToolsWordSelectActivity) target).findViewById(R.id.dialog_iv_close);
                }
            case 16:
                {
                    BaseBottomSheetDialog dialog = (BaseBottomSheetDialog) target;
                    EditText view = dialog.getInputField();
                    if (view != null) {
                        // A DelayedFocusRunnable of kind 1 is posted on the input field to run 200
                        // ms later rather than now; if the dialog has no input field, nothing is
                        // scheduled.
                        view.postDelayed(new DelayedFocusRunnable(1, dialog, view), 200L);
                    }
                    return Unit.INSTANCE;
                }
            case 17:
                {
                    return ((PDFSettingActivity) target).findViewById(R.id.tv_pdf_page_size);
                }
            case 18:
                {
                    PageController controller = (PageController) target;
                    boolean finished = controller.finished;
                    Unit result;
                    // A finished controller reports nothing; otherwise the callback, if one is
                    // set, receives controller.current together with finished, which is always
                    // false on that path.
                    if (finished) {
                        result = Unit.INSTANCE;
                    } else {
                        StateCallback callback = controller.callback;
                        if (callback != null) {
                            callback.onStateChanged(controller.current, finished);
                        }
                        result = Unit.INSTANCE;
                    }
                    return result;
                }
            default:
                {
                    // Any kind outside 0 to 18 treats target as a Page1PlanXNewSubscribeActivity
                    // and calls SubscribeBaseActivity.exitPage with null, 0 and 7.
                    SubscribeBaseActivity.exitPage((Page1PlanXNewSubscribeActivity) target, null, 0, 7);
                    return Unit.INSTANCE;
                }
        }
    }
}
