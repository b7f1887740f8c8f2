package app.textedit

import android.view.View

/**
 * Shows the paste controls when visible is true (0 is VISIBLE) and removes them otherwise (8 is
 * GONE).
 */
class ToggleEditButtonsAction(val visible: Boolean) : Function1<View, Unit> {
    override fun invoke(view: View) {
        view.findViewById<View>(2131363960).setVisibility(if (visible) 0 else 8)
        view.findViewById<View>(2131363116).setVisibility(if (visible) 0 else 8)
    }
}
