package gdpr

import android.content.Context
import com.google.android.ump.UserMessagingPlatform

/** The user's consent state as the ad and engine code receive it. */
object GdprHelper {
    @JvmStatic
    fun getConsentState(context: Context): Int =
        UserMessagingPlatform.getConsentInformation(context).consentStatus
}
