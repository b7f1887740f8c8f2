/*
 * Runs startup steps in a fixed order. It records the test-ads flag, migrates and rewrites the
 * remote config entries in preferences, and detects an app update. It then starts the download
 * service when due and finally decides from stored update info whether to show an update dialog.
 * State is shared through static fields and the config preferences. Failures in migration, update
 * detection, the service start and update parsing are printed or reported and do not stop the run,
 * but a zero build-time resource does.
 */
package app.init;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import app.ads.BaseAdsActivity;

import config.ConfigProvider;
import config.ConfigValues;

import app.migration.ConfigMigration;

import app.scan.ScanHelpers;

import app.update.UpdateDialog;

import industries.deepthought.core.service.DownloadService;

import org.json.JSONObject;

public final class AppInitializer {
    /**
     * Must already be set when test ads are on, or initialize throws before touching preferences.
     */
    public static ConfigProvider configHelper;
    public static boolean initDone;
    public static boolean testAdsEnabled;
    /** Set once the splash ad units are being chosen (SplashAdLoader). */
    public static boolean splashPending;

    public static void initialize(final BaseAdsActivity activity, InitOptions options) {
        Context context = activity.getApplicationContext();
        // The flag is assigned and tested in one step, so testAdsEnabled always matches the latest
        // options, false included.
        if (testAdsEnabled = options.testAds) {
            Toast.makeText(activity, "Test Ads Version", 0).show();
        }
        if (configHelper == null && testAdsEnabled) {
            throw new IllegalStateException("Please call initData(Application)/initData(Application, FetchCallback) in your App class");
        }
        try {
            // Migration runs only while server_url is absent; it is written just below, so later
            // runs skip it.
            if (!ConfigValues.getPreferences(context).contains("server_url")) {
                ConfigMigration.migrate(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These three entries are rewritten on every run, and storing null clears
        // extends_request_data.
        ConfigValues.getPreferences(context).edit().putString("server_url", "https://config.scanner-app.example/pdf_scanner2").apply();
        ConfigValues.getPreferences(context).edit().putInt("request_version", 2).apply();
        ConfigValues.getPreferences(context).edit().putString("extends_request_data", null).apply();
        boolean isUpdate = false;
        try {
            // A nonzero app_version_code counts as an update and is reset to 0, so the next run
            // does not count it again.
            int version = ConfigValues.getPreferences(context).getInt("app_version_code", 0);
            if (version != 0) {
                ConfigValues.getPreferences(context).edit().putInt("app_version_code", 0).apply();
                isUpdate = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            long currentTimestamp = System.currentTimeMillis();
            // update_interval is in days, default 5: 5 × 86,400,000 = 432,000,000 ms after
            // last_post_time, the service starts. Test ads or a detected update start it at once.
            if (currentTimestamp - (ConfigValues.getPreferences(context).getLong("last_post_time", 0) + ((long) ConfigValues.getPreferences(context).getInt("update_interval", 5)) * 86400000) > 0 || options.testAds || isUpdate) {
                context.startService(new Intent(context, DownloadService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If this integer resource is 0, initialization stops with this exception and nothing
        // after it runs.
        if (context.getResources().getInteger(2131427333) == 0) {
            throw new IllegalArgumentException("Please set build_time in app build.gradle.");
        }
        // Counts postponed update prompts; the stored prompt is only evaluated at counts 0 and 6
        int updateCount = ConfigValues.getPreferences(activity).getInt("update_later_count", 0);
        // Counts below 7, other than 0 and 6, go up by one and end the run; 7 and above end it
        // unchanged. For example, 5 becomes 6, so the next run reaches the check.
        if (updateCount != 0 && updateCount != 6) {
            if (updateCount < 7) {
                ConfigValues.getPreferences(activity).edit().putInt("update_later_count", updateCount + 1).apply();
                return;
            }
            return;
        }
        String updateInfoString = ConfigValues.getPreferences(activity).getString("updateinfoCode", "");
        if (updateInfoString != null && !updateInfoString.equals("")) {
            try {
                JSONObject updateInfo = new JSONObject(updateInfoString);
                // Below API 30, an installed target package skips the prompt; a missing one is
                // logged and the check goes on.
                if (Build.VERSION.SDK_INT < 30) {
                    String packageName = updateInfo.getString("package");
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = activity.getPackageManager().getPackageInfo(packageName, 8192);
                    } catch (Throwable t) {
                        // Package not installed
                    }
                    if (packageInfo != null) {
                        return;
                    } else {
                        Log.e("AppUtils", "No:" + packageName);
                    }
                }
                int type = updateInfo.getInt("type");
                // Only types 1 and 3 can show a dialog, and only if update_ver beats the stored
                // update_version: 4 against 3 shows it, while 3 against 3 does not.
                if (type == 1 || type == 3) {
                    int sysVer = updateInfo.getInt("update_ver");
                    if (sysVer > ConfigValues.getPreferences(activity).getInt("update_version", 0)) {
                        String url_market = updateInfo.optString("url_market");
                        String info = updateInfo.optString("info");
                        UpdateDialog.show(activity, url_market, updateInfo.optString("title"), info, sysVer);
                    }
                }
            } catch (Throwable t) {
                // A missing or malformed key, such as package, type or update_ver, lands here; the
                // failure is reported and no dialog is shown.
                ScanHelpers.getInstance().getClass();
                ScanHelpers.logException(t);
            }
        }
    }

    public static final class InitOptions {
        public boolean testAds;
    }
}
