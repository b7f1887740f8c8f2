/*
 * Stores the choice from one of two radio groups in IapRepo, chosen by the mode at construction:
 * mode 0 maps the sgp group to a string and every other mode maps the subscription tab group to a
 * boolean.
 */
package app.debug.click;

import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import app.fileutil.PrefsManager;
import app.filedata.AppSettings;
import app.iap.IapRepo;
import zalrorio.scan.pdf.scanner.free.R;

public final class SettingsRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final FragmentActivity owner;

    public SettingsRadioListener(FragmentActivity activity, int mode) {
        this.mode = mode;
        this.owner = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (this.mode) {
            case 0:
                onSgpChanged(this.owner, radioGroup, checkedId);
                break;
            default:
                onStabChanged(this.owner, radioGroup, checkedId);
        }
    }

    public static void onSgpChanged(FragmentActivity activity, RadioGroup radioGroup, int checkedId) {
        // sgp_2 gives "O", sgp_3 gives "O1", and any other id keeps "N".
        String value = "N";
        if (checkedId == R.id.test_fragment_radio_sgp_2) {
            value = "O";
        } else if (checkedId == R.id.test_fragment_radio_sgp_3) {
            value = "O1";
        }
        IapRepo iapRepo = IapRepo.Companion.getInstance(activity);
        iapRepo.setSgp(value);
    }

    public static void onStabChanged(FragmentActivity activity, RadioGroup radioGroup, int checkedId) {
        // True only for the scheme button; any other id stores false. After the IapRepo write, the
        // guide flag is set to true on each change.
        boolean isScheme = checkedId == R.id.test_fragment_radio_subscription_tab_scheme;
        IapRepo iapRepo = IapRepo.Companion.getInstance(activity);
        iapRepo.setPdbStab(isScheme);
        AppSettings.Companion.getInstance(activity).setShowGuide(true);
    }
}
