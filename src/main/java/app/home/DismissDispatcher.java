/*
 * Forwards a dialog's dismissal to whatever the dialog type chosen by kind reports to. Target is
 * cast to that type, which is the main activity, an info sheet, a capture dialog, a storage sheet,
 * a password dialog or a bottom sheet. Kind 4 and every kind above 5 take the default path, so
 * their target must be a BottomSheetDialogs.
 */
package app.home;

import android.content.DialogInterface;

import app.ai.dialog.InfoBottomSheetDialog;
import app.dialog.CaptureDialog;
import app.dialog6.PasswordDialog;
import app.sheet.BottomSheetDialogs;
import app.storage.StorageInfoSheet;

import zalrorio.scan.pdf.scanner.free.main.MainActivity;

public final class DismissDispatcher implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                // The launch dialog ends with the listener's defaults: the startup checks run again.
                ((MainActivity) this.target).getDialogListener().onDialogClosed(true, false);
                return;
            case 1:
                {
                    InfoBottomSheetDialog.SheetDismissListener listener = ((InfoBottomSheetDialog) this.target).getListener();
                    // An info sheet may have no listener set; in that case the dismissal is not
                    // reported.
                    if (listener != null) {
                        listener.onDismiss();
                    }
                    return;
                }
            case 2:
                ((CaptureDialog) this.target).getCallback().setDialogShowing(false);
                return;
            case 3:
                {
                    StorageInfoSheet.StorageSheetListener listener = ((StorageInfoSheet) this.target).getListener();
                    if (listener != null) {
                        listener.onDismiss();
                    }
                    return;
                }
            case 5:
                {
                    PasswordDialog dialog = (PasswordDialog) this.target;
                    // When dismissHandled is already true, this path does nothing further.
                    if (!dialog.dismissHandled) {
                        dialog.getListener().getClass();
                    }
                    return;
                }
            default:
                ((BottomSheetDialogs) this.target).getListener().onDismiss();
                return;
        }
    }
}
