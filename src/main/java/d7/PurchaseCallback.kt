package d7

import android.app.Activity

/** The confirm dialog's OK: runs [action] (the purchase) while [activity] is still open. */
class PurchaseCallback(private val activity: Activity, private val action: () -> Unit) : () -> Unit {
    override fun invoke() {
        if (!activity.isFinishing) action()
    }
}
