/*
 * Routes a dialog dismissal to one action, chosen by an integer code fixed at construction, after
 * casting the stored target to the matching host type. Code 0 notifies a password sheet's listener
 * and code 1 reports false to the quit dialog's listener. Code 2 sets the tools activity's result,
 * and any other value hides the paywall's loading UI.
 */
package app.dialogs;

import android.content.DialogInterface;

import paywall.BasePaywallActivity;
import app.quitdialog.ScanQuitDialog;
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsActivity;

/**
 * Shared DialogInterface.OnDismissListener; {@link #kind} selects the host type
 * and the action taken on dismiss.
 */
public final class DismissDispatcher implements DialogInterface.OnDismissListener {

    public final int kind;
    public final Object target;

    public DismissDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0: {
                PasswordSheet host = (PasswordSheet) target;
                host.getListener().onDismiss();
                break;
            }
            case 1: {
                ScanQuitDialog host = (ScanQuitDialog) target;
                host.getListener().onStateChanged(false);
                break;
            }
            case 2: {
                int requestCode = ToolsActivity.requestCode;
                ToolsActivity host = (ToolsActivity) target;
                // -1 is the value of Activity.RESULT_OK.
                host.setResult(-1);
                break;
            }
            default: {
                int requestCode = BasePaywallActivity.requestCode;
                BasePaywallActivity host = (BasePaywallActivity) target;
                host.dismissLoading();
                break;
            }
        }
    }
}
