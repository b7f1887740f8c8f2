// A stand-in for the Google Mobile Ads SDK initialisation types (see ../AdRequest.kt).
package com.google.android.gms.ads.initialization

/** The readiness of each mediation adapter: none here. */
class InitializationStatus(val adapterStatusMap: Map<String, Any>)

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
