package app.compat;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public final class WindowInsetsCompat {
    public static void noop() {
    }

    public static Insets getSystemBarInsets(WindowInsets windowInsets) {
        return windowInsets.getInsets(WindowInsets.Type.systemBars());
    }

    public static void clearLightStatusBar(WindowInsetsController windowInsetsController) {
        // A value of 0 under the light status bar mask clears only those appearance bits and leaves the rest.
        windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }
}
