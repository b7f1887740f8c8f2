/*
 * Dismiss listener that, by kind, either closes a feedback screen or forwards the dismissal to a
 * reader dialog's listener.
 */
package app.ui.dispatch;

import android.app.Activity;
import android.content.DialogInterface;

import app.dialog8.ReaderDialog;
import zalrorio.scan.pdf.scanner.free.feedback.FeedbackActivity;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                Activity activity = (FeedbackActivity) this.target;
                // Kind 0 reports Activity.RESULT_OK (-1) before finishing, so dismissing the
                // dialog always ends the feedback activity with a success result.
                activity.setResult(-1);
                activity.finish();
                return;
            default:
                ReaderDialog dialog = (ReaderDialog) this.target;
                // The listener is read at dismissal time, so one set after this object was
                // attached is still called; with none set, the dismissal is ignored.
                ReaderDialog.ReaderDialogListener listener = dialog.getListener();
                if (listener != null) {
                    listener.onDismiss();
                }
                return;
        }
    }
}
