package app.debug.click;

import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import app.fileutil.PrefsManager;
import app.iap.IapRepo;
import app.settings.ConvenientSettings;
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks;
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugConvenientActivity;

/**
 * Modes 0 to 4 are fixed; every other mode is handled as iw and needs owner to be a
 * DebugConvenientActivity.
 */
public final class PrefToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final FragmentActivity owner;

    public PrefToggleListener(FragmentActivity activity, int mode) {
        this.mode = mode;
        this.owner = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.mode) {
            case 0:
                onSstChanged(this.owner, z);
                break;
            case 1:
                onSuChanged(this.owner, z);
                break;
            case 2:
                onSfatChanged(this.owner, z);
                break;
            case 3:
                onAjsChanged(this.owner, z);
                break;
            case 4:
                onSapaChanged(this.owner, z);
                break;
            default:
                // Throws ClassCastException if the owner is any other FragmentActivity.
                onIwChanged((DebugConvenientActivity) this.owner, z);
                break;
        }
    }

    /**
     * Each handler below sets its field first and stores the value read back from it.
     */
    public static void onSstChanged(FragmentActivity activity, boolean bl) {
        IapRepo iapRepo = IapRepo.Companion.getInstance(activity);
        iapRepo.setPdbSst(bl);
    }

    /**
     * su and sfat live on DebugChecks; ajs and sapa live on ConvenientSettings.
     */
    public static void onSuChanged(FragmentActivity activity, boolean bl) {
        DebugChecks debugChecks = DebugChecks.Companion.getInstance(activity);
        debugChecks.isSu = bl;
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(debugChecks.context), "debug_pdb_issu", debugChecks.isSu);
    }

    public static void onSfatChanged(FragmentActivity activity, boolean bl) {
        DebugChecks debugChecks = DebugChecks.Companion.getInstance(activity);
        debugChecks.isSfat = bl;
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(debugChecks.context), "debug_pdb_issfat", debugChecks.isSfat);
    }

    public static void onAjsChanged(FragmentActivity activity, boolean bl) {
        ConvenientSettings convenientSettings = ConvenientSettings.Companion.getInstance(activity);
        convenientSettings.isAjs = bl;
        // The key is dpdb_isajs as written; readers must use the same string.
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(convenientSettings.context), "dpdb_isajs", convenientSettings.isAjs);
    }

    public static void onSapaChanged(FragmentActivity activity, boolean bl) {
        ConvenientSettings convenientSettings = ConvenientSettings.Companion.getInstance(activity);
        convenientSettings.sapa = bl;
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(convenientSettings.context), "debug_b_sapa", convenientSettings.sapa);
    }

    /**
     * Sets the rw field, and the stored debug_pbiw value is read back from it.
     */
    public static void onIwChanged(DebugConvenientActivity activity, boolean bl) {
        DebugChecks debugChecks = DebugChecks.Companion.getInstance(activity);
        debugChecks.rw = bl;
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(debugChecks.context), "debug_pbiw", debugChecks.rw);
    }
}
