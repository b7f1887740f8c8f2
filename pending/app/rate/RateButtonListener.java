/*
 * Handles the confirm tap on the rating dialog. It closes the dialog, reads the selected rating
 * and takes one of two branches. A rating of 5 opens RateConfig.storeUrl, logs analytics, sets the
 * five-star flag and turns off further rate prompts through AdController. Any lower rating only
 * records that a rating happened and clears the five-star flag. Both branches mark the feedback
 * model as rated and write a strictly increasing time from MonotonicClock under the same
 * preference keys. The delegate's target must be a FeedbackScreen.
 */
package app.rate;

import app.analytics.AnalyticsTracker;
import app.bridge.CallbackDelegate;
import app.filedata.AppSettings;
import app.fileutil.PrefsManager;
import app.pack.MonotonicClock;
import app.rateconfig.RateConfig;
import app.ui.dispatch.FeedbackScreen;
import zalrorio.scan.pdf.scanner.free.ad.AdController;
import zalrorio.scan.pdf.scanner.free.feedback.FeedbackHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

public final class RateButtonListener implements View.OnClickListener {
    public final Activity activity;
    public final RateConfig config;
    public final RateDialog dialog;
    public final CallbackDelegate owner;

    /**
     * Holds the dialog that supplies the rating, the config that supplies the store URL, the
     * activity used to launch it, and the delegate whose target is the feedback screen.
     */
    public RateButtonListener(RateDialog rateDialog, RateConfig rateConfig, Activity activity2, CallbackDelegate delegate) {
        this.dialog = rateDialog;
        this.config = rateConfig;
        this.activity = activity2;
        this.owner = delegate;
    }

    @Override
    public final void onClick(View view) {
        RateDialog rateDialog = this.dialog;
        // The dialog field must already be non-null here; dismissing first means both branches run
        // with the prompt closed.
        rateDialog.dialog.dismiss();
        int rating = rateDialog.rating;
        CallbackDelegate delegate = this.owner;
        // Ratings run from 0 to 5, so only a rating of 5 takes the store path, and 0 to 4 fall to
        // the else branch.
        if (rating > 4) {
            RateConfig rateConfig = this.config;
            Context context = this.activity;
            try {
                // The literal is non-empty, so isEmpty is false and the intent is always
                // restricted to that package.
                boolean isEmpty = TextUtils.isEmpty("com.android.vending");
                Uri parse = Uri.parse(rateConfig.storeUrl);
                Intent intent = new Intent("android.intent.action.VIEW", parse);
                if (!isEmpty) {
                    intent.setPackage("com.android.vending");
                }
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Uri parse2 = Uri.parse(rateConfig.storeUrl);
                    Intent intent2 = new Intent("android.intent.action.VIEW", parse2);
                    intent2.setFlags(268435456);
                    context.startActivity(intent2);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            FeedbackScreen feedbackScreen = (FeedbackScreen) delegate.target;
            Boolean bool = Boolean.TRUE;
            FeedbackHelper feedbackModel = feedbackScreen.feedbackModel;
            feedbackModel.rated = bool;
            PrefsManager.Factory factory = PrefsManager.factory;
            Context modelContext = feedbackModel.context;
            PrefsManager.putBoolean(factory.getInstance(modelContext), "rud_1", true);
            AnalyticsTracker.logAction("AppRate", "rateus_5star_ok");
            AnalyticsTracker.logFirstLevelEvent("android_five_star");
            feedbackScreen.binding.onPause();
            AppSettings.Companion provider = AppSettings.Companion;
            Activity screenActivity = feedbackScreen.activity;
            AppSettings appSettings = provider.getInstance(screenActivity);
            appSettings.setRateFiveDone(true);
            // Strictly increasing timestamp shared through MonotonicClock
            long now = System.currentTimeMillis();
            long last = MonotonicClock.lastTime;
            // Example: now 1000 and last 1000 gives 1001, so two ratings in the same millisecond
            // still get distinct, ordered times.
            if (now > last) {
                MonotonicClock.lastTime = now;
            } else {
                now = 1L + last;
                MonotonicClock.lastTime = now;
            }
            feedbackModel.rateTime = now;
            PrefsManager.putLong(factory.getInstance(modelContext), "rud_6", now);
            AdController.instance.get(screenActivity).setCanShowRate(false);
            Dialog dialog2 = rateDialog.dialog;
            // A second dismiss runs only when the dialog is non-null and still showing.
            if (dialog2 != null && dialog2.isShowing()) {
                rateDialog.dialog.dismiss();
            }
        } else {
            FeedbackScreen feedbackScreen2 = (FeedbackScreen) delegate.target;
            Boolean bool2 = Boolean.TRUE;
            FeedbackHelper feedbackModel2 = feedbackScreen2.feedbackModel;
            feedbackModel2.rated = bool2;
            PrefsManager.Factory factory2 = PrefsManager.factory;
            Context modelContext2 = feedbackModel2.context;
            PrefsManager.putBoolean(factory2.getInstance(modelContext2), "rud_1", true);
            Activity screenActivity2 = feedbackScreen2.activity;
            // Low ratings restore fullscreen mode on the screen instead of pausing the binding.
            // They store false for the five-star flag while still marking the model as rated.
            feedbackScreen2.binding.setFullscreenMode(screenActivity2);
            AppSettings appSettings2 = AppSettings.Companion.getInstance(screenActivity2);
            appSettings2.setRateFiveDone(false);
            long now2 = System.currentTimeMillis();
            long last2 = MonotonicClock.lastTime;
            if (now2 > last2) {
                MonotonicClock.lastTime = now2;
            } else {
                now2 = 1L + last2;
                MonotonicClock.lastTime = now2;
            }
            feedbackModel2.rateTime = now2;
            PrefsManager.putLong(factory2.getInstance(modelContext2), "rud_6", now2);
        }
    }
}
