/*
 * When the rating dialog is cancelled, calls onStart on the binding of the FeedbackScreen held as
 * the delegate's target, then dismisses the dialog. A target of any other type makes the cast
 * throw.
 */
package app.rate;

import app.bridge.CallbackDelegate;
import app.ui.dispatch.FeedbackScreen;

import android.content.DialogInterface;

public final class RateCancelListener implements DialogInterface.OnCancelListener {
    public final CallbackDelegate holder;

    public RateCancelListener(CallbackDelegate delegate) {
        this.holder = delegate;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        FeedbackScreen feedbackScreen = (FeedbackScreen) this.holder.target;
        feedbackScreen.binding.onStart();
        dialogInterface.dismiss();
    }
}
