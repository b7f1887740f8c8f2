/*
 * Loads and shows an app-open ad when the user returns to the app. Each activity resume starts an
 * ad load if the current activity is eligible, the ad is enabled, and no load is running or
 * finished. When it is time to show, showAdIfNeeded either opens ShowingAdAppOpenActivity or shows
 * the loaded ad directly, depending on the static showOnResume flag. skipNextShow clears that flag
 * only while forceShowAd is set, and every showAdIfNeeded call sets it back to true, so a skip
 * lasts for one show attempt only. Inherited state such as currentActivity, isLoading, showAllowed
 * and isForeground is shared between these paths.
 */
package zalrorio.scan.pdf.scanner.free.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import adlog.AdLogConfig;
import com.adcommon.core.consent.ConsentHelper;
import adlog.AdLogger;
import com.admanager.ads.admob.core.callback.AppOpenLoadCallback;
import com.android.billingclient.api.ProxyBillingActivity;
import app.iap.IapRepo;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import zalrorio.scan.pdf.scanner.free.ad.base.AppOpenAdHelper;
import zalrorio.scan.pdf.scanner.free.config.AppConfig;
import zalrorio.scan.pdf.scanner.free.feedback.FeedTransActivity;
import zalrorio.scan.pdf.scanner.free.feedback.FeedbackActivity;
import zalrorio.scan.pdf.scanner.free.splash.EntranceCrashHandleActivity;
import zalrorio.scan.pdf.scanner.free.splash.GuideActivity;
import zalrorio.scan.pdf.scanner.free.splash.LanSelectActivity;
import zalrorio.scan.pdf.scanner.free.splash.SplashActivity;
import zalrorio.scan.pdf.scanner.free.ui.NoAdActivity;
import zalrorio.scan.pdf.scanner.free.utils.remote.RemoteConfigHelper;

@SuppressLint("StaticFieldLeak")
public final class BackAppOpenAdHelper extends AppOpenAdHelper {
    /**
     * Only instance, since the constructor is private; the load callback gets this object.
     */
    public static final BackAppOpenAdHelper INSTANCE = new BackAppOpenAdHelper();
    /**
     * Read only by skipNextShow; while true, a skip request stops the next show from going through
     * ShowingAdAppOpenActivity.
     */
    public static boolean forceShowAd;
    public static boolean showOnResume = true;

    private BackAppOpenAdHelper() {
    }

    @Override
    public String getAdName() {
        return "BackAppOpenAd";
    }

    @Override
    public String getAdUnitId(Context context) {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    /**
     * Only loads here; showing happens in showAdIfNeeded.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (isCurrentActivityEligible(activity)) {
            if (isAdEnabled(activity)) {
                Context applicationContext = activity.getApplicationContext();
                // isLoading is set before the request, so resumes that come before the load
                // finishes do not start a second load.
                if (!isLoading && !isAdLoaded()) {
                    String msg = "BackAppOpenAd" + " start load .";
                    if (AdLogConfig.isDebug) {
                        Log.e("ad_log", msg);
                    }
                    Function2<Context, String, Unit> logListener = AdLogger.INSTANCE.logListener;
                    if (logListener != null) {
                        logListener.invoke(applicationContext, msg);
                    }
                    isLoading = true;
                    AdRequest.Builder builder = new AdRequest.Builder();
                    // Request non-personalized ads when the user has not consented to personalization
                    if (ConsentHelper.getConsentStatus(applicationContext) == ConsentStatus.NON_PERSONALIZED) {
                        Bundle bundle = new Bundle();
                        bundle.putString("npa", "1");
                        builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
                    }
                    AdRequest adRequest = builder.build();
                    String adUnitId = getAdUnitId(applicationContext);
                    AppOpenLoadCallback callback = new AppOpenLoadCallback(this, applicationContext);
                    AppOpenAd.load(applicationContext, adUnitId, adRequest, 1, callback);
                }
            }
        }
    }

    /**
     * Premium users never get the ad. Otherwise only the exact string "0" turns it off, and
     * Objects.equals makes a null switch count as enabled.
     */
    public boolean isAdEnabled(Activity activity) {
        AppConfig config = AppConfig.Companion.getInstance();
        if (config.isPremium(activity)) {
            return false;
        }
        RemoteConfigHelper.Companion.getInstance(activity);
        return !Objects.equals(config.backAdSwitch, "0");
    }

    public boolean isReadyToShow(Activity activity) {
        // Checks loading too, so a show will not be tried before an ad is loaded.
        return shouldShowAd(activity) && isAdLoaded();
    }

    @Override
    public boolean shouldShowAd(Context context) {
        // Every condition must pass: not premium, show allowed, app in foreground, flag enabled
        // and eligible activity. Any one failing gives false.
        return (AppConfig.Companion.getInstance().isPremium(context) || !showAllowed || !isForeground || !isEnabledFlag || !isCurrentActivityEligible(context)) ? false : true;
    }

    public final boolean isCurrentActivityEligible(Context context) {
        Activity currentActivity = this.currentActivity;
        // These screens never load or show the ad over themselves. A null currentActivity matches
        // no type, so it counts as eligible.
        if ((currentActivity instanceof SplashActivity) || (currentActivity instanceof AdActivity) || (currentActivity instanceof GuideActivity) || (currentActivity instanceof FeedbackActivity) || (currentActivity instanceof LanSelectActivity) || (currentActivity instanceof NoAdActivity) || (currentActivity instanceof EntranceCrashHandleActivity) || (currentActivity instanceof ShowingAdAppOpenActivity) || (currentActivity instanceof FeedTransActivity)) {
            return false;
        }
        IapRepo.Companion.getInstance(context);
        Activity currentActivity2 = this.currentActivity;
        // The billing screen is left out too, so the ad does not cover a purchase.
        return !(currentActivity2 instanceof ProxyBillingActivity);
    }

    @Override
    public void showAdIfNeeded(Activity activity) {
        if (!showOnResume) {
            if (canShowAppOpen(activity)) {
                showAppOpenAd(activity);
            }
        } else if (isAdEnabled(activity) && shouldShowAd(activity) && AppConfig.Companion.getInstance().getAppOpenAdInterval(activity) > 0) {
            activity.startActivity(new Intent(activity, ShowingAdAppOpenActivity.class));
        } else if (canShowAppOpen(activity)) {
            showAppOpenAd(activity);
        }
        // Reset after every call, so a skip from skipNextShow affects only this one attempt.
        showOnResume = true;
        showAllowed = true;
    }

    @Override
    public void skipNextShow() {
        if (forceShowAd) {
            showOnResume = false;
        }
    }
}
