/*
 * Lazily reads the app's own version code from the package manager and caches it. The method is
 * synchronized, so concurrent callers share a single lookup.
 */
package app.pack;

import android.content.Context;
import android.content.pm.PackageManager;
import playcore.PlayCoreLogger;

public final class VersionCache {
    public static final PlayCoreLogger logger = new PlayCoreLogger("PackageStateCache");

    public final Context context;
    /**
     * -1 means "not loaded yet". If the lookup fails, the field stays -1, so the caller receives
     * -1 and the next call tries the lookup again.
     */
    public int cachedVersionCode = -1;

    public VersionCache(Context context) {
        this.context = context;
    }

    public synchronized int getVersionCode() {
        if (cachedVersionCode == -1) {
            try {
                String packageName = context.getPackageName();
                cachedVersionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                logger.error("The current version of the app could not be retrieved");
            }
        }
        return cachedVersionCode;
    }
}
