package consent

import android.app.Activity
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

/**
 * Asks the consent platform whether the user must give consent for ads. When a form is needed it
 * is loaded and kept here for the main screen to show between its start prompts; when none is
 * needed the callback hears the status at once.
 */
class ConsentManager {
    var consentInformation: ConsentInformation? = null
    var consentForm: ConsentForm? = null
    var callback: ConsentCallback? = null

    fun requestConsent(activity: Activity, callback: ConsentCallback) {
        this.callback = callback
        val information = UserMessagingPlatform.getConsentInformation(activity)
        consentInformation = information
        information.requestConsentInfoUpdate(activity, ConsentRequestParameters.Builder().build(), {
            if (information.isConsentFormAvailable) {
                UserMessagingPlatform.loadConsentForm(activity, { form ->
                    consentForm = form
                    this.callback?.onFormLoaded()
                }, { error -> this.callback?.onError(error.message) })
            } else {
                this.callback?.onConsentObtained(information.consentStatus)
            }
        }, { error -> this.callback?.onError(error.message) })
    }

    companion object {
        /** The manager of the current request; cleared once the consent round is over. */
        @get:JvmName("currentInstance")
        var instance: ConsentManager? = null

        @JvmStatic
        fun getInstance(): ConsentManager = instance ?: ConsentManager().also { instance = it }
    }
}
