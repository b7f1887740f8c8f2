package consent

import android.content.Context
import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/** Closes the consent form's round: reports the error, or the consent status the user gave. */
class ConsentDismissListener(
    private val manager: ConsentManager,
    private val context: Context,
) : ConsentForm.OnConsentFormDismissedListener {
    override fun onConsentFormDismissed(error: FormError?) {
        if (error != null) {
            manager.callback?.onError(error.message)
        } else {
            manager.callback?.onConsentObtained(UserMessagingPlatform.getConsentInformation(context).consentStatus)
        }
    }
}
