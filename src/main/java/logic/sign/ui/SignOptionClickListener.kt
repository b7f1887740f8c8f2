package logic.sign.ui

import android.view.View

/**
 * Click listener of the signature option panel. Kind 0 is set on the bottom sheet itself: it takes
 * the click, so a tap on the sheet does not reach the page under it.
 */
class SignOptionClickListener(private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Kind 0 only consumes the click.
    }
}
