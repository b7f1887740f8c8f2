/*
 * Maps the checked button of a radio group to a short string and hands it to the IapRepo instance
 * for the owner activity. The mode chosen at construction decides which mapping runs: mode 0 uses
 * the acp buttons and every other mode uses the coss buttons.
 */
package app.debug.click;

import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import app.fileutil.PrefsManager;
import app.iap.IapRepo;
import zalrorio.scan.pdf.scanner.free.R;

public final class AcpRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final FragmentActivity owner;

    public AcpRadioListener(FragmentActivity activity, int mode) {
        this.mode = mode;
        this.owner = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (this.mode) {
            case 0:
                onAcpChanged(this.owner, radioGroup, checkedId);
                break;
            default:
                onCossChanged(this.owner, radioGroup, checkedId);
        }
    }

    /**
     * Starts from "A", so an id that matches none of the three acp buttons still yields a value;
     * this includes -1, which a group reports when its check is cleared. Checking acp_2 gives
     * "A2".
     */
    public static void onAcpChanged(FragmentActivity activity, RadioGroup radioGroup, int checkedId) {
        String value;
        value = "A";
        if (checkedId == R.id.test_fragment_radio_acp_1) {
            value = "A1";
        } else if (checkedId == R.id.test_fragment_radio_acp_2) {
            value = "A2";
        } else if (checkedId == R.id.test_fragment_radio_acp_3) {
            value = "A3";
        }
        IapRepo iapRepo = IapRepo.Companion.getInstance(activity);
        // The setter keeps memory and preferences in agreement.
        iapRepo.setStrAcp(value);
    }

    public static void onCossChanged(FragmentActivity activity, RadioGroup radioGroup, int checkedId) {
        // Only the coss_b button gives "B"; any other id, checked or cleared, gives "A".
        String value = checkedId == R.id.test_fragment_radio_coss_b ? "B" : "A";
        IapRepo iapRepo = IapRepo.Companion.getInstance(activity);
        iapRepo.setCossState(value);
    }
}
