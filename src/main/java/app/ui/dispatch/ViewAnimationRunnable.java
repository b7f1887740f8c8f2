/*
 * Runnable that, by kind, either animates its view back to its resting appearance or requests a
 * new layout pass.
 */
package app.ui.dispatch;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

public final class ViewAnimationRunnable implements Runnable {
    public final int kind;
    public final View view;

    public ViewAnimationRunnable(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        View view = this.view;
        switch (kind) {
            case 0:
                // Only a VISIBLE (0) view is animated: alpha and vertical scale go to 1 and
                // translation to 0 over 220 ms with deceleration; a hidden view is left unchanged.
                if (view.getVisibility() == 0) {
                    float fullScale = 1.0f;
                    view.animate().alpha(fullScale).scaleY(fullScale).translationY(0.0f).setDuration(220L).setInterpolator(new DecelerateInterpolator()).start();
                    return;
                }
                return;
            default:
                view.requestLayout();
                return;
        }
    }
}
