package iaplistener

import iaperror.IapException

/**
 * Told how a purchase started from a screen ends: bought (tag names the product), restored,
 * failed or cancelled by the user.
 */
interface IapListener {
    fun onPurchased(tag: String)

    fun onRestored()

    fun onFailed(iapException: IapException)

    fun onCancelled()
}
