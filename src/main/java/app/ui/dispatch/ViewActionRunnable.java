/*
 * Runnable that performs one of two actions on its view, chosen by kind.
 */
package app.ui.dispatch;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ViewActionRunnable implements Runnable {
    public final int kind;
    public final View view;

    public ViewActionRunnable(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        View view = this.view;
        switch (kind) {
            case 0:
                // Hide the view and reset its animated properties
                view.setVisibility(8);
                // Restoring these after setting GONE (8) means a later show starts from full
                // opacity and rest position instead of the last animated values.
                view.setAlpha(1.0f);
                view.setScaleY(1.0f);
                view.setTranslationY(0.0f);
                return;
            default:
                // Requests the keyboard for this view with flags 0; the cast relies on the
                // input_method service being an InputMethodManager.
                Object systemService = view.getContext().getSystemService("input_method");
                ((InputMethodManager) systemService).showSoftInput(view, 0);
                return;
        }
    }
}
