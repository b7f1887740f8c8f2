/*
 * Turns switch changes into debug flags, picking one of six handlers by the mode fixed at
 * construction. Most handlers write the checked state straight to preferences through
 * PrefsManager, using the context held by DebugChecks. onSpiChanged also sets a DebugChecks field,
 * and onLpChanged goes through IapRepo instead. Any mode above 4 or below 0 falls to
 * onScldChanged.
 */
package app.debug.click;

import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import app.fileutil.PrefsManager;
import app.iap.IapRepo;
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks;

public final class DebugSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final FragmentActivity owner;

    public DebugSwitchListener(FragmentActivity activity, int mode) {
        this.mode = mode;
        this.owner = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.mode) {
            case 0:
                onSaatChanged(this.owner, isChecked);
                break;
            case 1:
                onLpChanged(this.owner, isChecked);
                break;
            case 2:
                onSpiChanged(this.owner, isChecked);
                break;
            case 3:
                onScsgChanged(this.owner, isChecked);
                break;
            case 4:
                onSdraChanged(this.owner, isChecked);
                break;
            default:
                onScldChanged(this.owner, isChecked);
        }
    }

    /**
     * Writes only the preference; unlike onSpiChanged, it sets no field on DebugChecks.
     */
    public static void onScldChanged(FragmentActivity activity, boolean isChecked) {
        DebugChecks debugChecks = DebugChecks.Companion.getInstance(activity);
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(debugChecks.context), "debug_pdb_isscld", isChecked);
    }

    /**
     * Writes the checked state under debug_pdb_is_saat_148 without touching any DebugChecks field.
     */
    public static void onSaatChanged(FragmentActivity activity, boolean isChecked) {
        DebugChecks debugChecks = DebugChecks.Companion.getInstance(activity);
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(debugChecks.context), "debug_pdb_is_saat_148", isChecked);
    }

    /**
     * Delegates to IapRepo rather than DebugChecks, so no preference key is named here.
     */
    public static void onLpChanged(FragmentActivity activity, boolean isChecked) {
        IapRepo iapRepo = IapRepo.Companion.getInstance(activity);
        iapRepo.setPdbLp(isChecked);
    }

    /**
     * Sets isSpi on DebugChecks before writing the same value under debug_pdb_isspi, so the
     * in-memory flag and the stored one agree after each toggle.
     */
    public static void onSpiChanged(FragmentActivity activity, boolean isChecked) {
        DebugChecks debugChecks = DebugChecks.Companion.getInstance(activity);
        debugChecks.isSpi = isChecked;
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(debugChecks.context), "debug_pdb_isspi", isChecked);
    }

    public static void onScsgChanged(FragmentActivity activity, boolean isChecked) {
        DebugChecks debugChecks = DebugChecks.Companion.getInstance(activity);
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(debugChecks.context), "debug_pdb_isscsg", isChecked);
    }

    public static void onSdraChanged(FragmentActivity activity, boolean isChecked) {
        DebugChecks debugChecks = DebugChecks.Companion.getInstance(activity);
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(debugChecks.context), "debug_pdb_issdra_143", isChecked);
    }
}
