/*
 * Routes a dialog cancel to one of five actions, chosen by an integer code fixed at construction.
 * The stored target is cast to the type that code expects when onCancel runs, and the constructor
 * does no checking, so a mismatched target and code only fails at cancel time with a
 * ClassCastException. Codes 0 and 2 forward to the host's listener, code 1 may close the
 * picture-picking activity, and code 3 calls the prompt listener's cancel. Any other value,
 * including negative ones, is handled as a DismissibleDialog.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import app.compat.PermissionUtils;
import ui.dialog2.BottomSheetPromptDialog;
import app.dialog8.PermissionRefuseGalleryDialog;
import app.dialog8.SettingGalleryWithListener;
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureBaseActivity;
import ui.dialog3.DismissibleDialog;

/**
 * Shared DialogInterface.OnCancelListener; {@link #kind} selects the host type
 * and the action taken on cancel.
 */
public final class CancelDispatcher implements DialogInterface.OnCancelListener {

    /** Selects which host and action onCancel handles. */
    public final int kind;

    /** The host; its type depends on kind and is cast in the handler. */
    public final Object target;

    public CancelDispatcher(Object target, int kind)
    {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Each case reads its host from the shared target and then breaks, so exactly one action
        // runs per cancel.
        switch (kind) {
            case 0: {
                PasswordSheet host = (PasswordSheet) target;
                host.getListener().onCancel();
                break;
            }
            case 1: {
                PermissionRefuseGalleryDialog host = (PermissionRefuseGalleryDialog) target;
                // If no listener is set, cancelling this dialog does nothing.
                if (host.getListener() != null) {
                    int requestCode = host.getMode();
                    String[] permissions = PermissionUtils.permissions;
                    // The dialog's activity must be a PickPictureBaseActivity, or this cast throws.
                    Activity pickPictureActivity = (PickPictureBaseActivity) host.getActivity();
                    int grantState = PermissionUtils.getPermissionState(pickPictureActivity);
                    // The activity is finished only when the permission state is 0. Any other
                    // state leaves the picker open behind the cancelled dialog.
                    if (0 == grantState) {
                        pickPictureActivity.finish();
                    }
                }
                break;
            }
            case 2: {
                SettingGalleryWithListener host = (SettingGalleryWithListener) target;
                host.getListener().onCancel();
                break;
            }
            case 3: {
                BottomSheetPromptDialog host = (BottomSheetPromptDialog) target;
                BottomSheetPromptDialog.BottomSheetPromptListener listener = host.getListener();
                if (listener != null) {
                    listener.cancel();
                    break;
                }
                break;
            }
            // The fallback covers every code above 3 as well as negatives. It calls the dismiss
            // callback only when one is set.
            default: {
                DismissibleDialog host = (DismissibleDialog) target;
                DismissibleDialog.OnDismissCallback listener = host.dismissCallback;
                if (listener != null) {
                    listener.onDismiss();
                    break;
                }
                break;
            }
        }
    }
}
