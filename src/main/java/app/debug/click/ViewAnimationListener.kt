package app.debug.click

import android.view.View

/**
 * Set on the background of a bar of controls: it takes the taps that miss the controls, so that
 * they do not fall through to the page beneath. [kind] tells which bar set it.
 */
class ViewAnimationListener(val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {}
}
