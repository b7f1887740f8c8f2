// A stand-in for the ad library's consent helper, because neither that library nor the consent
// SDK is part of this build: no consent form ever ran, so the user's choice is unknown.
package com.adcommon.core.consent

import android.content.Context
import com.google.ads.consent.ConsentStatus

object ConsentHelper {
    @JvmStatic
    fun getConsentStatus(context: Context): ConsentStatus = ConsentStatus.UNKNOWN
}
