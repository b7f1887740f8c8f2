/*
 * Maps the checked s4 radio button to a one-letter string and stores it through IapRepo.setS4Pd.
 */
package app.debug.click;

import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import app.fileutil.PrefsManager;
import app.iap.IapRepo;
import zalrorio.scan.pdf.scanner.free.R;

public final class S4RadioListener implements RadioGroup.OnCheckedChangeListener {
    public final FragmentActivity owner;

    public S4RadioListener(FragmentActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // s4_pa gives "A", s4_pe gives "E" and s4_pc gives "O"; any other id, including -1 when
        // the group is cleared, keeps "N".
        String value = "N";
        if (checkedId == R.id.test_fragment_radio_s4_pa) {
            value = "A";
        } else if (checkedId == R.id.test_fragment_radio_s4_pe) {
            value = "E";
        } else if (checkedId == R.id.test_fragment_radio_s4_pc) {
            value = "O";
        }
        IapRepo iapRepo = IapRepo.Companion.getInstance(this.owner);
        iapRepo.setS4Pd(value);
    }
}
