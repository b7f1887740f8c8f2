package app.textedit

import android.view.View

/**
 * Shows both secondary buttons when visible is true (0 is VISIBLE) and removes them from layout
 * otherwise (8 is GONE).
 */
class ToggleSecondaryButtonsAction(val visible: Boolean) : Function1<View, Unit> {
    override fun invoke(view: View) {
        view.findViewById<View>(2131363701).setVisibility(if (visible) 0 else 8)
        view.findViewById<View>(2131362172).setVisibility(if (visible) 0 else 8)
    }
}
