package popup

import android.view.View

/** Owner of an arrow that an animator rotates to show an expanding or collapsing state. */
interface ExpandArrowHolder {
    val arrowView: View?
}
