/*
 * Handles three kinds of radio group, chosen by the mode at construction: a gs choice stored in
 * IapRepo, a convenient-mode choice stored in ConvenientSettings, and a debug settings choice that
 * opens an OptionDialog. The owner is held as Object and cast per mode. Modes 0 and 1 therefore
 * need a FragmentActivity and every other mode needs a DebugFragment, or the cast throws
 * ClassCastException.
 */
package app.debug.click;

import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import app.fileutil.PrefsManager;
import app.filedata.AppSettings;
import app.iap.IapRepo;
import app.settings.ConvenientSettings;
import app.ui2.OptionDialog;
import zalrorio.scan.pdf.scanner.free.R;
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment;

public final class MultiChoiceRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final int mode;
    public final Object owner;

    public MultiChoiceRadioListener(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (this.mode) {
            case 0:
                onGsChanged((FragmentActivity) this.owner, radioGroup, checkedId);
                break;
            case 1:
                onConvenientModeChanged((FragmentActivity) this.owner, radioGroup, checkedId);
                break;
            default:
                onSettingOptionChanged((DebugFragment) this.owner, radioGroup, checkedId);
        }
    }

    /**
     * Only gs_3 gives "B"; every other id, including -1 from a cleared group, gives "A2". The
     * guide flag in AppSettings is set to true after each change, whatever value was chosen.
     */
    public static void onGsChanged(FragmentActivity activity, RadioGroup radioGroup, int checkedId) {
        String value = "A2";
        if (checkedId == R.id.test_fragment_radio_gs_3) {
            value = "B";
        }
        IapRepo iapRepo = IapRepo.Companion.getInstance(activity);
        iapRepo.setGsState(value);
        AppSettings.Companion.getInstance(activity).setShowGuide(true);
    }

    /**
     * Each matched id writes "0", "1" or "2" and returns; an id matching none, such as -1, writes
     * nothing.
     */
    public static void onConvenientModeChanged(FragmentActivity activity, RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.settings_radio_none) {
            ConvenientSettings.Companion.getInstance(activity).setValue("0");
            return;
        }
        if (checkedId == R.id.settings_radio_with_set_toc) {
            ConvenientSettings.Companion.getInstance(activity).setValue("1");
            return;
        }
        if (checkedId == R.id.settings_radio_with_view) {
            ConvenientSettings.Companion.getInstance(activity).setValue("2");
            return;
        }
    }

    /**
     * The index runs 0 to 3 for the four buttons and stays -1 for any other id; the dialog is
     * still shown when it is -1. No dialog appears when the fragment has no activity, as when it
     * is detached.
     */
    public static void onSettingOptionChanged(DebugFragment debugFragment, RadioGroup radioGroup, int checkedId) {
        int index = -1;
        if (checkedId == R.id.debug_settings_radioBtn1) {
            index = 0;
        } else if (checkedId == R.id.debug_settings_radioBtn2) {
            index = 1;
        } else if (checkedId == R.id.debug_settings_radioBtn3) {
            index = 2;
        } else if (checkedId == R.id.debug_settings_radioBtn4) {
            index = 3;
        }
        FragmentActivity activity = debugFragment.getActivity();
        if (activity != null) {
            OptionDialog optionDialog = new OptionDialog(activity, "setting", null, Integer.valueOf(index));
            optionDialog.show();
        }
    }
}
