package app.debug.click

import android.app.Activity

/**
 * A debug page that hosts the purchase test dialogs: it gives the activity to start pages from
 * and redraws its purchase state after a test choice.
 */
interface DialogHost {
    fun getDebugActivity(): Activity?
    fun getHostActivity(): Activity?
    fun refreshPurchaseState()
}
