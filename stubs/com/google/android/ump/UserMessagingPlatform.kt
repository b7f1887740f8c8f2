// A stand-in for Google's User Messaging Platform (the ad consent SDK), because there is no consent
// server here. Consent is never required: the update succeeds with NOT_REQUIRED and no form is
// available, so no form is ever loaded or shown. As with the SDK, answers come later on the main
// thread, never inside the request call.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

/** An error of the consent update or form. */
class FormError(val errorCode: Int, val message: String)

/** What a consent update request asks for. */
class ConsentRequestParameters private constructor() {
    class Builder {
        fun build(): ConsentRequestParameters = ConsentRequestParameters()
    }
}

/** The user's consent state for this app. */
interface ConsentInformation {
    val consentStatus: Int
    val isConsentFormAvailable: Boolean

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener,
    )

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }
}

/** A consent form ready to show. */
interface ConsentForm {
    fun show(activity: Activity, listener: OnConsentFormDismissedListener)

    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(error: FormError?)
    }
}

/** Entry point: the app's consent information and its form. */
object UserMessagingPlatform {
    private val mainHandler = Handler(Looper.getMainLooper())

    private val information = object : ConsentInformation {
        override val consentStatus: Int = ConsentInformation.ConsentStatus.NOT_REQUIRED
        override val isConsentFormAvailable: Boolean = false

        override fun requestConsentInfoUpdate(
            activity: Activity,
            params: ConsentRequestParameters,
            onSuccess: ConsentInformation.OnConsentInfoUpdateSuccessListener,
            onFailure: ConsentInformation.OnConsentInfoUpdateFailureListener,
        ) {
            mainHandler.post { onSuccess.onConsentInfoUpdateSuccess() }
        }
    }

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = information

    fun interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(form: ConsentForm)
    }

    fun interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure(error: FormError)
    }

    /** No form is available here, so loading always fails. */
    @JvmStatic
    fun loadConsentForm(
        context: Context,
        onSuccess: OnConsentFormLoadSuccessListener,
        onFailure: OnConsentFormLoadFailureListener,
    ) {
        mainHandler.post { onFailure.onConsentFormLoadFailure(FormError(3, "no consent form")) }
    }
}
