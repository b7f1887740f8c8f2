/*
 * Handles a dialog dismissal in one of two ways chosen by kind. Kind 0 treats target as the main
 * activity, sets an OK result and goes back. Any other kind treats target as a storage filter
 * sheet and tells its capture listener that the dialog is no longer showing.
 */
package app.home;

import android.content.DialogInterface;

import app.storage.StorageFilterSheet;

import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity;
import zalrorio.scan.pdf.scanner.free.main.MainActivity;

public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public ActivityDismissListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Object host = this.target;
        switch (this.kind) {
            case 0:
                {
                    int state = MainActivity.companionState;
                    MainActivity activity = (MainActivity) host;
                    // -1 is Activity.RESULT_OK; it is set before onBackPressed so the result is
                    // already in place if going back finishes the activity.
                    activity.setResult(-1);
                    activity.onBackPressed();
                    return;
                }
            default:
                {
                    CaptureActivity.CaptureListener listener = (CaptureActivity.CaptureListener) ((StorageFilterSheet) host).getListener();
                    // The sheet may have no listener attached; in that case the dismissal is
                    // ignored.
                    if (listener != null) {
                        listener.setDialogShowing(false);
                    }
                    return;
                }
        }
    }
}
