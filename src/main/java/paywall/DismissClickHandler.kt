package paywall

import android.view.View

/** The close icon of a scan-limit page (kind 1 newer, 2 older): as back, the offer first. */
class DismissClickHandler(private val target: Any, private val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        (target as SubscribeBaseActivity).onBackPressed()
    }
}
