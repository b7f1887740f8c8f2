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
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (this.mode) {
            case 0:
                onAcpChanged(this.owner, radioGroup, i);
                break;
            default:
                onCossChanged(this.owner, radioGroup, i);
        }
    }

    /**
     * acp_1, acp_2 and acp_3 store "A1", "A2" and "A3"; any other id, including -1 on a cleared
     * group, keeps "A".
     */
    public static void onAcpChanged(FragmentActivity activity, RadioGroup radioGroup, int i) {
        String s;
        s = "A";
        if (i == R.id.test_fragment_radio_acp_1) {
            s = "A1";
        } else if (i == R.id.test_fragment_radio_acp_2) {
            s = "A2";
        } else if (i == R.id.test_fragment_radio_acp_3) {
            s = "A3";
        }
        IapRepo iapRepo = IapRepo.Companion.getInstance(activity);
        // The setter keeps memory and preferences in agreement.
        iapRepo.setStrAcp(s);
    }

    /**
     * Only coss_b gives "B"; every other id, including a cleared group, stores "A".
     */
    public static void onCossChanged(FragmentActivity activity, RadioGroup radioGroup, int i) {
        String s = i == R.id.test_fragment_radio_coss_b ? "B" : "A";
        IapRepo iapRepo = IapRepo.Companion.getInstance(activity);
        iapRepo.setCossState(s);
    }
}
