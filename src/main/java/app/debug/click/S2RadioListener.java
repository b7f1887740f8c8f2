/*
 * Maps a checked radio button to a string for one of two IapRepo setters, picked by the mode fixed
 * at construction: mode 0 handles the nlusf group and every other mode the spa group.
 */
package app.debug.click;

import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import app.fileutil.PrefsManager;
import app.iap.IapRepo;
import zalrorio.scan.pdf.scanner.free.R;

public final class S2RadioListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final FragmentActivity owner;

    public S2RadioListener(FragmentActivity activity, int mode) {
        this.mode = mode;
        this.owner = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (this.mode) {
            case 0:
                onNlusfChanged(this.owner, radioGroup, checkedId);
                break;
            default:
                onSpaChanged(this.owner, radioGroup, checkedId);
        }
    }

    /**
     * Defaults to "G"; nlusf_2 gives "H1" and nlusf_3 gives "H2", so the first button and any
     * unmatched id both store "G".
     */
    public static void onNlusfChanged(FragmentActivity activity, RadioGroup radioGroup, int checkedId) {
        String value = "G";
        if (checkedId == R.id.test_fragment_radio_s2_nlusf_2) {
            value = "H1";
        } else if (checkedId == R.id.test_fragment_radio_s2_nlusf_3) {
            value = "H2";
        }
        IapRepo iapRepo = IapRepo.Companion.getInstance(activity);
        iapRepo.setS2Nlusf(value);
    }

    /**
     * Defaults to "N" when neither spa_a nor spa_b is checked, for example when the group is
     * cleared and reports -1.
     */
    public static void onSpaChanged(FragmentActivity activity, RadioGroup radioGroup, int checkedId) {
        String value = "N";
        if (checkedId == R.id.test_fragment_radio_spa_a) {
            value = "A";
        } else if (checkedId == R.id.test_fragment_radio_spa_b) {
            value = "B";
        }
        IapRepo iapRepo = IapRepo.Companion.getInstance(activity);
        iapRepo.setSpaState(value);
    }
}
