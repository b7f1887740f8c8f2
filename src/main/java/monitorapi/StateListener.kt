package monitorapi

/** Told when the user's consent to monitoring changes. */
fun interface StateListener {
    fun onConsentChanged(granted: Boolean)
}
