/*
 * Applies switch changes to debug and convenience flags, with one action per mode fixed at
 * construction. Modes 0 and 1 go through IapRepo, and modes 2 to 5 write the checked state to
 * preferences using the DebugChecks context. Every other mode updates and stores the fsisl field
 * of ConvenientSettings.
 */
package app.debug.click;

import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import app.fileutil.PrefsManager;
import app.iap.IapRepo;
import app.settings.ConvenientSettings;
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks;

public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final FragmentActivity owner;

    public SettingsToggleListener(FragmentActivity activity, int mode) {
        this.mode = mode;
        this.owner = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.mode) {
            case 0: {
                IapRepo iapRepo;
                iapRepo = IapRepo.Companion.getInstance(this.owner);
                // The boolean becomes an int: checked stores 1 and unchecked stores -1, so this
                // switch never writes 0. Both paths return instead of breaking, which has the same
                // effect.
                if (isChecked) {
                    iapRepo.setSwitchState(1);
                    return;
                }
                iapRepo.setSwitchState(-1);
                return;
            }
            case 1:
                onSgsChanged(this.owner, isChecked);
                break;
            case 2:
                onSntChanged(this.owner, isChecked);
                break;
            case 3:
                onCvtErrorChanged(this.owner, isChecked);
                break;
            case 4:
                onSdpChanged(this.owner, isChecked);
                break;
            case 5:
                onSbdChanged(this.owner, isChecked);
                break;
            default:
                onFsislChanged(this.owner, isChecked);
        }
    }

    /**
     * Passes the state to IapRepo.setPdbSgs; no preference key is named here.
     */
    public static void onSgsChanged(FragmentActivity activity, boolean isChecked) {
        IapRepo iapRepo = IapRepo.Companion.getInstance(activity);
        iapRepo.setPdbSgs(isChecked);
    }

    /**
     * Sets isSnt on DebugChecks and stores isChecked under debug_pdb_issnt; the other DebugChecks
     * handlers here write the preference only.
     */
    public static void onSntChanged(FragmentActivity activity, boolean isChecked) {
        DebugChecks debugChecks = DebugChecks.Companion.getInstance(activity);
        debugChecks.isSnt = isChecked;
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(debugChecks.context), "debug_pdb_issnt", isChecked);
    }

    /**
     * Writes only the debug_pdb_iscvterror preference, using DebugChecks just for its context.
     */
    public static void onCvtErrorChanged(FragmentActivity activity, boolean isChecked) {
        DebugChecks debugChecks = DebugChecks.Companion.getInstance(activity);
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(debugChecks.context), "debug_pdb_iscvterror", isChecked);
    }

    public static void onSdpChanged(FragmentActivity activity, boolean isChecked) {
        DebugChecks debugChecks = DebugChecks.Companion.getInstance(activity);
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(debugChecks.context), "debug_pdb_issdp", isChecked);
    }

    public static void onSbdChanged(FragmentActivity activity, boolean isChecked) {
        DebugChecks debugChecks = DebugChecks.Companion.getInstance(activity);
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(debugChecks.context), "debug_pdb_issbd", isChecked);
    }

    /**
     * Reached by mode 6 and by any value not matched above; sets fsisl and then writes that field
     * under debug_b_fsisl, so memory and the stored flag agree.
     */
    public static void onFsislChanged(FragmentActivity activity, boolean isChecked) {
        ConvenientSettings convenientSettings = ConvenientSettings.Companion.getInstance(activity);
        convenientSettings.fsisl = isChecked;
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(convenientSettings.context), "debug_b_fsisl", convenientSettings.fsisl);
    }
}
