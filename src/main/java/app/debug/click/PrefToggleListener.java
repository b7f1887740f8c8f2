/*
 * Stores debug and convenience flags from switch changes, with one handler per mode fixed at
 * construction. Mode 0 goes through IapRepo. Modes 1, 2 and the default set a field on
 * DebugChecks, and modes 3 and 4 set a field on ConvenientSettings; each then writes that field to
 * preferences through its holder's context.
 */
package app.debug.click;

import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import app.fileutil.PrefsManager;
import app.iap.IapRepo;
import app.settings.ConvenientSettings;
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks;
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugConvenientActivity;

public final class PrefToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final FragmentActivity owner;

    public PrefToggleListener(FragmentActivity activity, int mode) {
        this.mode = mode;
        this.owner = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.mode) {
            case 0:
                onSstChanged(this.owner, isChecked);
                break;
            case 1:
                onSuChanged(this.owner, isChecked);
                break;
            case 2:
                onSfatChanged(this.owner, isChecked);
                break;
            case 3:
                onAjsChanged(this.owner, isChecked);
                break;
            case 4:
                onSapaChanged(this.owner, isChecked);
                break;
            default:
                // Any mode outside 0 to 4 lands here and casts the owner, so those modes need a
                // DebugConvenientActivity as owner or the toggle throws ClassCastException.
                onIwChanged((DebugConvenientActivity) this.owner, isChecked);
                break;
        }
    }

    public static void onSstChanged(FragmentActivity activity, boolean isChecked) {
        IapRepo iapRepo = IapRepo.Companion.getInstance(activity);
        iapRepo.setPdbSst(isChecked);
    }

    /**
     * Assigns isSu first and then writes the field rather than isChecked, so the stored value is
     * whatever the field holds after assignment, which here equals the new state.
     */
    public static void onSuChanged(FragmentActivity activity, boolean isChecked) {
        DebugChecks debugChecks = DebugChecks.Companion.getInstance(activity);
        debugChecks.isSu = isChecked;
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(debugChecks.context), "debug_pdb_issu", debugChecks.isSu);
    }

    public static void onSfatChanged(FragmentActivity activity, boolean isChecked) {
        DebugChecks debugChecks = DebugChecks.Companion.getInstance(activity);
        debugChecks.isSfat = isChecked;
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(debugChecks.context), "debug_pdb_issfat", debugChecks.isSfat);
    }

    /**
     * Uses the key dpdb_isajs, which lacks the debug_ prefix that the other keys in this class
     * carry; any reader of this flag must use the same spelling.
     */
    public static void onAjsChanged(FragmentActivity activity, boolean isChecked) {
        ConvenientSettings convenientSettings = ConvenientSettings.Companion.getInstance(activity);
        convenientSettings.isAjs = isChecked;
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(convenientSettings.context), "dpdb_isajs", convenientSettings.isAjs);
    }

    public static void onSapaChanged(FragmentActivity activity, boolean isChecked) {
        ConvenientSettings convenientSettings = ConvenientSettings.Companion.getInstance(activity);
        convenientSettings.sapa = isChecked;
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(convenientSettings.context), "debug_b_sapa", convenientSettings.sapa);
    }

    /**
     * Sets rw on DebugChecks and stores it under debug_pbiw; mode 5, or any other unmatched mode,
     * reaches here.
     */
    public static void onIwChanged(DebugConvenientActivity activity, boolean isChecked) {
        DebugChecks debugChecks = DebugChecks.Companion.getInstance(activity);
        debugChecks.rw = isChecked;
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(debugChecks.context), "debug_pbiw", debugChecks.rw);
    }
}
