/*
 * Keeps six views in step with one switch. Each change stores the checked state under
 * debug_pdbido, then enables or disables the inner switch, four text fields and one more view to
 * match.
 */
package app.debug.click;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import app.fileutil.PrefsManager;
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks;

public final class ViewEnableListener implements CompoundButton.OnCheckedChangeListener {
    public final FragmentActivity activity;
    public final SwitchCompat switchCompat;
    public final AppCompatEditText firstEdit;
    public final AppCompatEditText secondEdit;
    public final AppCompatEditText thirdEdit;
    public final AppCompatEditText fourthEdit;
    public final View view;

    /**
     * All six views are required; a null one throws NullPointerException on the first toggle,
     * after the preference has already been written.
     */
    public ViewEnableListener(FragmentActivity activity, SwitchCompat switchCompat, AppCompatEditText firstEdit, AppCompatEditText secondEdit, AppCompatEditText thirdEdit, AppCompatEditText fourthEdit, View view) {
        this.activity = activity;
        this.switchCompat = switchCompat;
        this.firstEdit = firstEdit;
        this.secondEdit = secondEdit;
        this.thirdEdit = thirdEdit;
        this.fourthEdit = fourthEdit;
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        DebugChecks debugChecks = DebugChecks.Companion.getInstance(this.activity);
        PrefsManager.putBoolean(PrefsManager.Companion.getInstance(debugChecks.context), "debug_pdbido", isChecked);
        // Every view gets the same enabled value, so checking enables all six and unchecking
        // disables all six; the text in the fields is left as it is.
        this.switchCompat.setEnabled(isChecked);
        this.firstEdit.setEnabled(isChecked);
        this.secondEdit.setEnabled(isChecked);
        this.thirdEdit.setEnabled(isChecked);
        this.fourthEdit.setEnabled(isChecked);
        this.view.setEnabled(isChecked);
    }
}
