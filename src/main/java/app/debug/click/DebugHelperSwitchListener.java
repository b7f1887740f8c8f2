/*
 * Reacts to a switch change by updating the ihfastil flag on ConvenientSettings and writing it to
 * preferences, but only when the listener is built with mode 0.
 */
package app.debug.click;

import android.widget.CompoundButton;

import app.fileutil.PrefsManager;
import app.settings.ConvenientSettings;
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugConvenientActivity;

public final class DebugHelperSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final Object owner;

    public DebugHelperSwitchListener(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.mode) {
            case 0:
                // The owner is cast here, so a mode-0 listener built with anything other than a
                // DebugConvenientActivity throws ClassCastException on the first toggle.
                onIhfastilChanged((DebugConvenientActivity) this.owner, isChecked);
                break;
            default:
                // Nothing is stored for this mode.
                break;
        }
    }

    /**
     * Sets the in-memory field first and then writes that same field under debug_b_ihfastil, so
     * both hold the new switch state.
     */
    public static void onIhfastilChanged(DebugConvenientActivity debugConvenientActivity, boolean isChecked) {
        ConvenientSettings convenientSettings = ConvenientSettings.Companion.getInstance(debugConvenientActivity);
        convenientSettings.ihfastil = isChecked;
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(convenientSettings.context), "debug_b_ihfastil", convenientSettings.ihfastil);
    }
}
