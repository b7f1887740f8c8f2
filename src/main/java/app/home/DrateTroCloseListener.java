/*
 * Logs the satisfy_dratetro close event when a dialog is dismissed. Kind 0 and every other kind
 * record the same category and action, so the kind does not change what is logged.
 */
package app.home;

import android.content.DialogInterface;

import app.analytics.AnalyticsTracker;

import zalrorio.scan.pdf.scanner.free.main.MainActivity;
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsActivity;

public final class DrateTroCloseListener implements DialogInterface.OnDismissListener {
    public final int kind;

    /**
     * The kind only selects a branch and carries no other data.
     */
    public DrateTroCloseListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                {
                    int state = MainActivity.companionState;
                    AnalyticsTracker.logAction("satisfy_dratetro", "satisfy_dratetro_close");
                    return;
                }
            default:
                {
                    int state = ToolsActivity.companionState;
                    AnalyticsTracker.logAction("satisfy_dratetro", "satisfy_dratetro_close");
                    return;
                }
        }
    }
}
