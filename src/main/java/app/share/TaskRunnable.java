/*
 * Runnable that dispatches on kind. Kind 0 shows a progress sheet on a subscription fragment, kind
 * 1 applies an audio focus change to an AudioFocusManager, and other kinds pass target and arg to
 * v6_2.a. The meaning of arg depends on kind: for kind 0 it goes to
 * ProgressCounterDialog.ProgressLauncher.showDefault, and for kind 1 it is the focus change code.
 */
package app.share;

import app.base2.BaseAppDialog;
import app.dialog.ProgressCounterDialog;
import app.task.AudioFocusManager;
import com.inmobi.media.v6_2;
import app.text.BuilderUtil;
import zalrorio.scan.pdf.scanner.free.R;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int arg;

    public TaskRunnable(Object target, int arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AudioFocusManager manager;
        int focusChange = this.arg;
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                BaseSubscriptionFragment fragment = (BaseSubscriptionFragment) obj;
                // The sheet is created only on the first run and stored on the fragment, so later
                // runs re-show the same dialog instead of stacking new ones.
                if (fragment.getSheetListener() == null) {
                    fragment.setSheetListener(ProgressCounterDialog.ProgressLauncher.showDefault(fragment, focusChange, R.string.checking_files));
                }
                BaseAppDialog baseAppDialog = fragment.getSheetListener();
                if (baseAppDialog != null) {
                    baseAppDialog.show();
                }
                fragment.setDelayCloseFlag(true);
                return;
            case 1:
                manager = ((AudioFocusManager.FocusChangeListener) obj).owner;
                switch (focusChange) {
                    // Codes follow Android's audio focus constants: -3 is a duckable transient
                    // loss, -2 a transient loss that also sends player command 0, and -1 a
                    // permanent loss that sends -1 and abandons focus. 1 is a gain, which sets the
                    // state before sending command 1; 0 and any other value are only logged.
                    case -3:
                        manager.setFocusState(3);
                        break;
                    case -2:
                        manager.sendPlayerCommand(0);
                        manager.setFocusState(2);
                        break;
                    case -1:
                        manager.sendPlayerCommand(-1);
                        manager.abandonFocus();
                        break;
                    case 0:
                    default:
                        BuilderUtil.logWarning(focusChange, "Unknown focus change type: ", "AudioFocusManager");
                        break;
                    case 1:
                        manager.setFocusState(1);
                        manager.sendPlayerCommand(1);
                        break;
                }
                break;
            default:
                v6_2.a((v6_2) obj, focusChange);
                return;
        }
    }
}
