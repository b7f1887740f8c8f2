/*
 * When the rating dialog is dismissed, calls onStop on the binding of the FeedbackScreen held as
 * the delegate's target. It then sets the rate-dismissed flag on the AdController entry for that
 * screen's activity. A target of any other type makes the cast throw.
 */
package app.rate;

import app.bridge.CallbackDelegate;
import app.ui.dispatch.FeedbackScreen;
import zalrorio.scan.pdf.scanner.free.ad.AdController;

import android.content.DialogInterface;

public final class RateDismissListener implements DialogInterface.OnDismissListener {
    public final CallbackDelegate holder;

    public RateDismissListener(CallbackDelegate delegate) {
        this.holder = delegate;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        FeedbackScreen feedbackScreen = (FeedbackScreen) this.holder.target;
        feedbackScreen.binding.onStop();
        AdController.instance.get(feedbackScreen.activity).setRateDismissed(true);
    }
}
