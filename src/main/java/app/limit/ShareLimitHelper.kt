package app.limit

import android.content.Context
import app.iap.IapRepo

/**
 * Keeps the share limit current. The limit follows the purchase state, so refreshing it asks
 * IapRepo to reload that state; an unpaid user stays limited.
 */
object ShareLimitHelper {
    fun refresh(context: Context) {
        IapRepo.factory.getInstance(context).refresh()
    }
}
