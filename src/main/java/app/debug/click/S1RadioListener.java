/*
 * Turns the checked s1_iie radio button into a string and passes it to IapRepo.setS1Iie for the
 * owner activity.
 */
package app.debug.click;

import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import app.fileutil.PrefsManager;
import app.iap.IapRepo;
import zalrorio.scan.pdf.scanner.free.R;

public final class S1RadioListener implements RadioGroup.OnCheckedChangeListener {
    public final FragmentActivity owner;

    public S1RadioListener(FragmentActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // s1_iie_2 gives "F1", s1_iie_3 gives "F2", and any other id, including -1 on a cleared
        // group, gives "E".
        String value = checkedId == R.id.test_fragment_radio_s1_iie_2 ? "F1" : checkedId == R.id.test_fragment_radio_s1_iie_3 ? "F2" : "E";
        IapRepo iapRepo = IapRepo.Companion.getInstance(this.owner);
        iapRepo.setS1Iie(value);
    }
}
