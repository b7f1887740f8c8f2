package consent

/** Told how the consent request goes: the form loaded or shown, an error, or the consent given. */
interface ConsentCallback {
    fun onShowForm()

    fun onFormLoaded()

    fun onError(message: String?)

    fun onConsentObtained(status: Int)
}
