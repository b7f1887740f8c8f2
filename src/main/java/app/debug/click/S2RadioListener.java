package app.debug.click;

import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import app.fileutil.PrefsManager;
import app.iap.IapRepo;
import zalrorio.scan.pdf.scanner.free.R;

/**
 * Mode 0 handles the nlusf group; every other mode handles the spa group.
 */
public final class S2RadioListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final FragmentActivity owner;

    public S2RadioListener(FragmentActivity activity, int mode) {
        this.mode = mode;
        this.owner = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (this.mode) {
            case 0:
                onNlusfChanged(this.owner, radioGroup, i);
                break;
            default:
                onSpaChanged(this.owner, radioGroup, i);
        }
    }

    /**
     * nlusf_2 stores "H1", nlusf_3 stores "H2"; any other id stores "G".
     */
    public static void onNlusfChanged(FragmentActivity activity, RadioGroup radioGroup, int i) {
        String s = "G";
        if (i == R.id.test_fragment_radio_s2_nlusf_2) {
            s = "H1";
        } else if (i == R.id.test_fragment_radio_s2_nlusf_3) {
            s = "H2";
        }
        IapRepo iapRepo = IapRepo.Companion.getInstance(activity);
        iapRepo.setS2Nlusf(s);
    }

    /**
     * spa_a stores "A", spa_b stores "B"; any other id, including -1 when the group is cleared,
     * stores "N".
     */
    public static void onSpaChanged(FragmentActivity activity, RadioGroup radioGroup, int i) {
        String s = "N";
        if (i == R.id.test_fragment_radio_spa_a) {
            s = "A";
        } else if (i == R.id.test_fragment_radio_spa_b) {
            s = "B";
        }
        IapRepo iapRepo = IapRepo.Companion.getInstance(activity);
        iapRepo.setSpaState(s);
    }
}
