package app.compat;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public final class WindowInsetsCompat {
    public static void noop() {
    }

    public static Insets getSystemBarInsets(WindowInsets windowInsets) {
        return windowInsets.getInsets(16);
    }

    public static void clearLightStatusBar(WindowInsetsController windowInsetsController) {
        // A value of 0 under mask 16 clears only those appearance bits and leaves the rest.
        windowInsetsController.setSystemBarsAppearance(0, 16);
    }
}
