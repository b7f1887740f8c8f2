// A stand-in for the Google consent SDK's status, because the consent SDK is not shipped here.
package com.google.ads.consent

/** Which ads the user agreed to. */
enum class ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
