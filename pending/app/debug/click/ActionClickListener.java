/*
 * Handles a view click by opening one of two debug screens through KotlinExtensionKt, picked by
 * the mode fixed at construction.
 */
package app.debug.click;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import zalrorio.scan.pdf.scanner.free.utils.KotlinExtensionKt;

public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final FragmentActivity owner;

    public ActionClickListener(FragmentActivity activity, int i) {
        this.mode = i;
        this.owner = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only mode 0 reaches onOpenClick; any other value, such as 1 or 7, calls openDebugOption
        // with 1 and the owner.
        switch (this.mode) {
            case 0:
                onOpenClick(this.owner, view);
                break;
            default:
                KotlinExtensionKt.openDebugOption(1, this.owner);
        }
    }

    public static void onOpenClick(FragmentActivity activity, View view) {
        KotlinExtensionKt.openDebugEntry(activity, 2, false);
    }
}
