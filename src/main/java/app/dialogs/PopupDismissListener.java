package app.dialogs;

import android.widget.PopupWindow;

import app.filedata.AppSettings;
import app.fileutil.PrefsManager;

/**
 * On dismiss of the tooltip popup, marks it as shown in the settings and
 * persists the flag.
 */
public final class PopupDismissListener implements PopupWindow.OnDismissListener {

    public final FilterTooltip host;

    public PopupDismissListener(FilterTooltip host) {
        this.host = host;
    }

    @Override
    public void onDismiss() {
        // Settings come from the tooltip's own host.
        AppSettings settings = AppSettings.Companion.getInstance(this.host.getHost());
        // Sets the in-memory flag and persists the same value, so both read true after the tooltip
        // is dismissed.
        settings.reservedFlag7 = Boolean.TRUE;
        PrefsManager.putBoolean2(
                PrefsManager.Companion.from(settings.getContext()),
                "pb_isdft_143",
                true);
    }
}
