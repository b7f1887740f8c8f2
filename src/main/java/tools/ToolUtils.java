package tools;

import android.content.Context;

/**
 * Sizes the app's shared network and io thread pools from the device's processor count:
 * {core size, maximum size}.
 */
public final class ToolUtils {
    public static ToolUtils instance;
    public final int poolCount;

    /** [poolCount] is how many sized pools use these figures. */
    public ToolUtils(int poolCount) {
        this.poolCount = poolCount;
    }

    public static int[] getPoolSizes(Context context) {
        int processors = Runtime.getRuntime().availableProcessors();
        int core = Math.max(2, Math.min(processors - 1, 4));
        return new int[]{core, Math.max(core, processors * 2 + 1)};
    }
}
