package listener

/** Told what happens to the native ad of a language screen presenter. */
interface SelectListener {
    fun onAdClicked(adId: String)
    fun onAdLoaded(didLoad: Boolean)
    fun onAdOpened()
    fun onAdClosed()
}
