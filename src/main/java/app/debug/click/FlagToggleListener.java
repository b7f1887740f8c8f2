/*
 * Maps six switch modes to debug flags: modes 0 and 1 go through IapRepo setters, and the rest
 * write the checked state straight to preferences with the context taken from DebugChecks. The
 * mode is fixed at construction, and any value other than 0 to 4 falls to onRdChanged.
 */
package app.debug.click;

import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import app.fileutil.PrefsManager;
import app.iap.IapRepo;
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks;

public final class FlagToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final FragmentActivity owner;

    public FlagToggleListener(FragmentActivity activity, int mode) {
        this.mode = mode;
        this.owner = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.mode) {
            case 0:
                onPlaChanged(this.owner, isChecked);
                break;
            case 1:
                onNuChanged(this.owner, isChecked);
                break;
            case 2:
                onSfrChanged(this.owner, isChecked);
                break;
            case 3:
                onSfeChanged(this.owner, isChecked);
                break;
            case 4:
                onSfueChanged(this.owner, isChecked);
                break;
            default:
                onRdChanged(this.owner, isChecked);
        }
    }

    /**
     * Passes the state to an IapRepo setter; no preference key is named in this class for this
     * flag.
     */
    public static void onPlaChanged(FragmentActivity activity, boolean isChecked) {
        IapRepo iapRepo = IapRepo.Companion.getInstance(activity);
        iapRepo.setPdsIspla(isChecked);
    }

    /**
     * Same path as onPlaChanged, through setNewUser.
     */
    public static void onNuChanged(FragmentActivity activity, boolean isChecked) {
        IapRepo iapRepo = IapRepo.Companion.getInstance(activity);
        iapRepo.setNewUser(isChecked);
    }

    /**
     * Writes only the debug_pdb_issfr preference; DebugChecks is fetched just for its context, and
     * none of its fields change.
     */
    public static void onSfrChanged(FragmentActivity activity, boolean isChecked) {
        DebugChecks debugChecks = DebugChecks.Companion.getInstance(activity);
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(debugChecks.context), "debug_pdb_issfr", isChecked);
    }

    public static void onSfeChanged(FragmentActivity activity, boolean isChecked) {
        DebugChecks debugChecks = DebugChecks.Companion.getInstance(activity);
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(debugChecks.context), "debug_pdb_issfe", isChecked);
    }

    /**
     * Each of these preference-only handlers takes the checked state once, so toggling back writes
     * false under the same key.
     */
    public static void onSfueChanged(FragmentActivity activity, boolean isChecked) {
        DebugChecks debugChecks = DebugChecks.Companion.getInstance(activity);
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(debugChecks.context), "debug_pdb_issfue", isChecked);
    }

    /**
     * Default target: an unrecognized mode, say 9, lands here and writes debug_pdb_isrd_143.
     */
    public static void onRdChanged(FragmentActivity activity, boolean isChecked) {
        DebugChecks debugChecks = DebugChecks.Companion.getInstance(activity);
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(debugChecks.context), "debug_pdb_isrd_143", isChecked);
    }
}
