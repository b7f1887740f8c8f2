package peldero

interface AdEventListener {
    fun onAdShown()
    fun onAdHidden()
    fun onAdClicked()
}
